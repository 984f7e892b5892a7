/*
 * Parses a server response into result, message and an optional data object. It accepts two
 * layouts, so callers get a ResponseBase either way. It returns null when the text is not valid
 * JSON, when the flat layout lacks result or message, or when the Gson parse fails.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBase {
    public JsonObject data;
    public int result;
    public String message;

    public static ResponseBase createResponseBase(String jsonString) {
        // 응답에 data 객체가 있는지에 따라 두 가지 포맷을 처리함.
        // 1. data 객체가 있는 포맷 : {"data":..., "result":0, "message":"..." }
        // 2. data 객체가 없는 포맷 : { <fld1>:..., <fld2>:..., "result":0, "message":"..." }

        try {
            JSONObject json = new JSONObject(jsonString);
            ResponseBase ret = null;
            // optJSONObject also returns null when data exists but is an array or a primitive, so
            // such responses take this branch.
            if(json.optJSONObject("data")==null) {
                ret = new ResponseBase();
                ret.data = null;
                // getInt and getString throw JSONException on a missing key, which the outer catch
                // turns into a null return.
                ret.result = json.getInt("result");
                ret.message = json.getString("message");
            } else {
                ret = null;
                try {
                    Gson gson = new Gson();
                    // The whole text is parsed again with Gson so that data arrives as a
                    // JsonObject. Any exception leaves ret as null.
                    InputStream stream = new ByteArrayInputStream(jsonString.getBytes("utf-8"));
                    Reader streamReader = new InputStreamReader(stream);
                    com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(streamReader);
                    ret = gson.fromJson(reader, ResponseBase.class);
                    reader.close();
                } catch (Exception e) {
                    // 실패 시 그때까지 파싱된 결과(없으면 null)를 반환
                }
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
