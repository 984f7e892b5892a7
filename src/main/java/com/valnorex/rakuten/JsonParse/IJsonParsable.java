/*
 * Offers a static helper that parses a JSON string into the given class with a default Gson.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.gson.Gson;

public interface IJsonParsable<T> {

    static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T ret = gson.fromJson(json, clazz);
        return ret;
    }
}
