/*
 * Parse object for the "UserTable2" class, with getters for user fields and a linked Support
 * record. The class also converts to and from JSON with the shared Gson instance.
 */
package com.syrivia.apps.model;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.syrivia.apps.utils.GsonUtils;
import com.syrivia.apps.utils.Logger;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;

@ParseClassName("UserTable2")
public class UserTable2 extends ParseObject {

  public String getPhoneNumber() {
    return getString("phoneNumber");
  }

  public String getUserName() {
    return getString("username");
  }

  public String getPassword() {
    return getString("password");
  }

  public String getMessage() {
    return getString("message");
  }

  public JSONArray getGames() {
    return getJSONArray("games");
  }

  /**
   * Returns null, after logging the error, when the "support" field holds something other than a
   * Support.
   */
  public Support getSupport() {
    Support support = null;
    try {
      support = (Support) get("support");
    } catch (NullPointerException | ClassCastException exception) {
      Logger.error(UserTable2.class.getSimpleName(), exception.getMessage(), exception);
    }
    return support;
  }

  public static ParseQuery<UserTable2> getQuery() {
    return ParseQuery.getQuery(UserTable2.class);
  }

  public static UserTable2 fromJson(String json) {
    UserTable2 user = null;
    // Null or empty JSON returns null without parsing. Malformed JSON is logged and also gives
    // null.
    if (TextUtils.isEmpty(json)) {

    } else {
      try {
        user = GsonUtils.getGson().fromJson(json, UserTable2.class);
      } catch (JsonSyntaxException exception) {
        Logger.error(UserTable2.class.getSimpleName(), exception.getMessage(), exception);
      }
    }
    return user;
  }

  @Override
  public String toString() {
    // Serializes the object with the shared Gson instance instead of using ParseObject's default
    // text.
    return GsonUtils.getGson().toJson(this);
  }

}
