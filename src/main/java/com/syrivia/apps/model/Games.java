/*
 * Maps the Parse class named Games to a typed object whose getters read server fields by key,
 * while amount and others are plain Java fields kept outside Parse's key-value storage. Static
 * helpers convert single objects and lists to and from JSON through the shared Gson instance,
 * logging failures instead of throwing them.
 */
package com.syrivia.apps.model;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syrivia.apps.utils.GsonUtils;
import com.syrivia.apps.utils.Logger;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@ParseClassName("Games")
public class Games extends ParseObject {

  /**
   * Held as ordinary fields rather than set with put, so a Parse save or fetch does not carry
   * these values.
   */
  boolean others = false;
  int amount = 0;

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public String getGameName() {
    return getString("gameName");
  }

  public String getSlotUrl() {
    return getString("slotUrl");
  }


  public String getLiveUrl() {
    return getString("liveUrl");
  }

  public String getDesktopUrl() {
    return getString("desktopUrl");
  }

  public String getIconsUrl() {
    return getString("iconUrl");
  }

  public String getLoginPrefix() {
    return getString("loginPrefix");
  }

  public boolean isOthers() {
    return others;
  }

  public void setOthers(boolean others) {
    this.others = others;
  }

  public static ParseQuery<Games> getQuery() {
    return ParseQuery.getQuery(Games.class);
  }

  /**
   * Null or empty input returns null without parsing; malformed JSON is logged and also yields
   * null, so callers must check the result.
   */
  public static Games fromJson(String json) {
    Games games = null;
    if (TextUtils.isEmpty(json)) {

    } else {
      try {
        games = GsonUtils.getGson().fromJson(json, Games.class);
      } catch (JsonSyntaxException exception) {
        Logger.error(Games.class.getSimpleName(), exception.getMessage(), exception);
      }
    }
    return games;
  }

  public static List<Games> fromJsonList(String json) {
    List<Games> gameList;
    try {
      Type listType = new TypeToken<List<Games>>() {}.getType();
      gameList = GsonUtils.getGson().fromJson(json, listType);
    } catch (Exception exception) {
      Logger.error(Games.class.getSimpleName(), exception.getMessage(), exception);
      gameList = new ArrayList<>();
    }
    return gameList;
  }

  public static String toJsonList(List<Games> gameList) {
    String json;
    try {
      Type listType = new TypeToken<List<Games>>() {}.getType();
      json = GsonUtils.getGson().toJson(gameList, listType);
    } catch (Exception exception) {
      Logger.error(Games.class.getSimpleName(), exception.getMessage(), exception);
      json = null;
    }
    return json;
  }

  @Override
  public String toString() {
    return GsonUtils.getGson().toJson(this);
  }
}
