/*
 * Provides one shared Gson that writes Parse objects to JSON and reads them back. The adapter
 * covers ParseObject and every subclass. Untyped numbers are read as Long when they are whole and
 * as Double otherwise. serialize flattens an object into its objectId plus each field, turning
 * dates and nested objects into typed JSON objects. deserialize reverses this, using decode to
 * recognise those typed objects by their keys.
 */
package com.syrivia.apps.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class GsonUtils {

  /**
   * A hierarchy adapter is needed so subclasses such as Games use it too. With LONG_OR_DOUBLE, a
   * stored 30 comes back as Long 30 rather than Double 30.0.
   */
  private static final Gson GSON = new GsonBuilder()
      .registerTypeHierarchyAdapter(ParseObject.class, new ParseObjectAdapter())
      .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
      .create();

  private GsonUtils() {
  }

  public static Gson getGson() {
    return GSON;
  }

  /**
   * Writes a ParseObject as its objectId and the keys and values that get(...) reads,
   * and rebuilds an instance of the declared subclass from them; dates and pointers are written as the
   * Parse REST API writes them, so that they come back with their type
   */
  static final class ParseObjectAdapter implements JsonSerializer<ParseObject>, JsonDeserializer<ParseObject> {

    private static final String OBJECT_ID = "objectId";
    private static final String TYPE = "__type";
    private static final String CLASS_NAME = "className";
    private static final String ISO = "iso";

    @Override
    public JsonElement serialize(ParseObject object, Type type, JsonSerializationContext context) {
      JsonObject json = new JsonObject();
      json.addProperty(OBJECT_ID, object.getObjectId());
      for (String key : object.keySet()) {
        Object value = object.get(key);
        // org.json values are re-parsed from their text, so they land as JSON trees rather than
        // being reflected on by Gson; all other values go through normal Gson serialization.
        json.add(key, value instanceof Date || value instanceof ParseObject ? encode(value)
            : value instanceof JSONArray || value instanceof JSONObject
            ? JsonParser.parseString(value.toString()) : context.serialize(value));
      }
      return json;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ParseObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
      Class<ParseObject> subclass = (Class<ParseObject>) type;
      JsonObject data = json.getAsJsonObject();
      // Removing objectId keeps it out of the field loop below; note that this alters the
      // passed-in JSON tree.
      JsonElement objectId = data.remove(OBJECT_ID);
      // With the local datastore on, Parse hands back the instance it already holds for this objectId
      ParseObject object = objectId == null || objectId.isJsonNull()
          ? ParseObject.create(subclass) : ParseObject.createWithoutData(subclass, objectId.getAsString());
      for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
        // Null fields are skipped, so a key written as null stays unset on the rebuilt object.
        if (!entry.getValue().isJsonNull()) {
          object.put(entry.getKey(), decode(entry.getValue(), context));
        }
      }
      return object;
    }

    private static JsonObject encode(Object value) {
      JsonObject json = new JsonObject();
      if (value instanceof Date) {
        json.addProperty(TYPE, "Date");
        json.addProperty(ISO, isoFormat().format((Date) value));
      } else {
        json.addProperty(TYPE, "Pointer");
        json.addProperty(CLASS_NAME, ((ParseObject) value).getClassName());
        json.addProperty(OBJECT_ID, ((ParseObject) value).getObjectId());
      }
      return json;
    }

    private static Object decode(JsonElement json, JsonDeserializationContext context) {
      JsonObject typed = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
      // A pointer is recognised by __type together with className, and a date by __type together
      // with iso. Anything that is not an object is checked against an empty placeholder, so
      // primitives and arrays fall through to the generic case.
      if (typed.has(TYPE) && typed.has(CLASS_NAME)) {
        return ParseObject.createWithoutData(typed.get(CLASS_NAME).getAsString(), typed.get(OBJECT_ID).getAsString());
      }
      if (typed.has(TYPE) && typed.has(ISO)) {
        try {
          return isoFormat().parse(typed.get(ISO).getAsString());
        } catch (ParseException e) {
          throw new JsonParseException(e);
        }
      }
      // Generic case: numbers follow LONG_OR_DOUBLE, arrays become lists, and untyped objects
      // become maps.
      return context.deserialize(json, Object.class);
    }

    /**
     * A fresh formatter is made on each call because SimpleDateFormat keeps mutable state. The
     * pattern gives UTC time with milliseconds and a literal Z, the shape the Parse REST API uses
     * for iso strings.
     */
    private static SimpleDateFormat isoFormat() {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      return format;
    }
  }
}
