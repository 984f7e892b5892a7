package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ResponseLoginBonus {
    //요청 로그인 보너스 획득
    public Data data;
    /**
     * Declared as String, so a numeric JSON result is kept as its text.
     */
    public String result;
    public String message;

    public class Data {
        public ArrayList<String> login_bonus;

    }

    /* 단순 문자열 json -> object 파싱만 대행해 주는 함수임. */
    public static @NonNull ResponseLoginBonus createResponseLoginBonus(@NonNull String jsonString) {
        Gson gson = new Gson();
        // Keys that are absent leave their fields null. data can be null even when the call
        // succeeds.
        return gson.fromJson(jsonString, ResponseLoginBonus.class);
    }
}
