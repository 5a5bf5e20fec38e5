package com.syrivia.apps.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;

public final class GsonUtils {

  private static final Gson GSON = new GsonBuilder()
      .registerTypeHierarchyAdapter(ParseObject.class, new ParseObjectAdapter())
      .create();

  private GsonUtils() {
  }

  public static Gson getGson() {
    return GSON;
  }

  /**
   * Writes a ParseObject as its objectId and the keys and values that get(...) reads,
   * and rebuilds an instance of the declared subclass from them
   */
  static final class ParseObjectAdapter implements JsonSerializer<ParseObject>, JsonDeserializer<ParseObject> {

    private static final String OBJECT_ID = "objectId";

    @Override
    public JsonElement serialize(ParseObject object, Type type, JsonSerializationContext context) {
      JsonObject json = new JsonObject();
      json.addProperty(OBJECT_ID, object.getObjectId());
      for (String key : object.keySet()) {
        Object value = object.get(key);
        json.add(key, value instanceof JSONArray || value instanceof JSONObject
            ? JsonParser.parseString(value.toString()) : context.serialize(value));
      }
      return json;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ParseObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
      Class<ParseObject> subclass = (Class<ParseObject>) type;
      JsonObject data = json.getAsJsonObject();
      JsonElement objectId = data.remove(OBJECT_ID);
      // With the local datastore on, Parse hands back the instance it already holds for this objectId
      ParseObject object = objectId == null || objectId.isJsonNull()
          ? ParseObject.create(subclass) : ParseObject.createWithoutData(subclass, objectId.getAsString());
      for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
        if (!entry.getValue().isJsonNull()) {
          object.put(entry.getKey(), context.<Object>deserialize(entry.getValue(), Object.class));
        }
      }
      return object;
    }
  }
}
