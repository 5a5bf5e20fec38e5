/*
 * Checks that Games lists survive conversion to a JSON string and back. toJsonList writes each
 * object with its objectId and fields, and fromJsonList builds Games objects from such text. The
 * second test covers values that JSON has no plain type for: dates, pointers to other objects and
 * longs.
 */
package com.syrivia.apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.parse.ParseObject;
import com.syrivia.apps.AppTest;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.model.Support;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Games lists travel between screens as JSON */
public class GsonUtilsTest extends AppTest {

  @Test
  public void aGamesListKeepsItsIdsAndDataThroughJson() throws Exception {
    Games game = ParseObject.create(Games.class);
    game.setObjectId("g" + run);
    game.put("gameName", "Slots");
    game.put("loginPrefix", "sl");
    // The result is a JSON array string, and its first element carries the objectId set above
    // alongside the fields.
    JSONObject json = new JSONArray(Games.toJsonList(Collections.singletonList(game))).getJSONObject(0);
    assertEquals("g" + run, json.getString("objectId"));
    assertEquals("sl", json.getString("loginPrefix"));

    List<Games> games = Games.fromJsonList("[{\"objectId\":\"h" + run + "\",\"gameName\":\"Live\",\"loginPrefix\":\"lv\"}]");
    assertEquals("h" + run, games.get(0).getObjectId());
    assertEquals("Live", games.get(0).getGameName());
    assertEquals("lv", games.get(0).getLoginPrefix());
    assertEquals("sl", Games.fromJsonList(Games.toJsonList(Collections.singletonList(game))).get(0).getLoginPrefix());
  }

  @Test
  public void datesPointersAndWholeNumbersComeBackWithTheirTypes() throws Exception {
    Games game = ParseObject.create(Games.class);
    game.setObjectId("t" + run);
    game.put("start", new Date(1700000000123L));
    game.put("support", ParseObject.createWithoutData(Support.class, "s" + run));
    // This value is 2^53 + 1, which a double can't hold exactly, so it comes back equal only if it
    // is kept as a whole number.
    game.put("order", 9007199254740993L);
    Games back = Games.fromJsonList(Games.toJsonList(Collections.singletonList(game))).get(0);
    // The millisecond part of the date must survive as well.
    assertEquals(new Date(1700000000123L), back.getDate("start"));
    assertEquals("s" + run, ((Support) back.getParseObject("support")).getObjectId());
    assertEquals(9007199254740993L, back.getLong("order"));
  }
}
