/*
 * Converts between JSON strings and java.util.Date for Gson. It reads two layouts, a full
 * timestamp and a date-only string, and chooses one per value. It always writes the full timestamp
 * layout.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    private final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public DateTypeAdapter() {
        // Only the timestamp format is pinned to UTC, so date-only values are read as midnight in
        // the device's default time zone.
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            String dateString = json.getAsString();
            // The literal 'T' marks the timestamp layout; anything else goes to the yyyy-MM-dd
            // parser, and a parse failure becomes a JsonParseException.
            if (dateString.contains("T")) {
                return iso8601Format.parse(dateString);
            }
            return simpleFormat.parse(dateString);
        } catch (ParseException e) {
            throw new JsonParseException("Failed to parse Date: " + json.getAsString(), e);
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // Date-only input therefore comes back out as a full UTC timestamp with milliseconds.
        return new JsonPrimitive(iso8601Format.format(src));
    }
}
