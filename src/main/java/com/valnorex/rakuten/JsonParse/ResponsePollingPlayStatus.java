/*
 * Models the polling response: a map from three-digit number strings to play status codes, market
 * status, a service-list update date and a latest version string. fromJson registers
 * DateTypeAdapter so the date accepts either layout. The accessors supply defaults for absent
 * values.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The static fromJson(String) here is separate from the interface's fromJson(String, Class),
 * because static interface methods are not inherited. Only this one uses the Date adapter.
 */
public class ResponsePollingPlayStatus implements IJsonParsable<ResponsePollingPlayStatus> {
    String result;
    String message;
    HashMap<String, Integer> data;
    Integer market_status;
    Date up_date_service_list;
    String pld_latest_version;

    public ResponsePollingPlayStatus(String result, String message, HashMap<String, Integer> data, Integer market_status, Date up_date_service_list, String pld_latest_version){
        this.result = result;
        this.message = message;
        this.data = data;
        this.market_status = market_status;
        this.up_date_service_list = up_date_service_list;
        this.pld_latest_version = pld_latest_version;
    }

    public static ResponsePollingPlayStatus fromJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        Gson gson = builder.create();
        ResponsePollingPlayStatus r = gson.fromJson(json, ResponsePollingPlayStatus.class);

        return r;
    }

    public Set<Integer> getPlayingDaiNoList() {
        Set<Integer> ret = new HashSet<>();
        if(data == null) return ret;
        for(String daiNo : data.keySet()) {
            Integer status = data.get(daiNo);
            // Only status 2 is collected. Keys go through Integer.valueOf, so "007" becomes 7, and
            // a non-numeric key throws NumberFormatException.
            if(status == 2) ret.add(Integer.valueOf(daiNo));
        }

        return ret;
    }

    // data 키는 세 자리 대번호 문자열 ("000" 형식)
    public Integer getStatus(int daiNo) {
        if(this.data != null) {
            // Zero-padding matches the key layout: 7 becomes "007", while 1234 stays "1234". The
            // method returns null when the key is absent.
            String key = String.format(Locale.US, "%03d", daiNo);
            return data.get(key);
        }
        return null;
    }

    public HashMap<String, Integer> getAllDaiStatus() {
        if(this.data != null) {
            // Returns the internal map itself, so a caller's changes affect this object. Only the
            // null case returns a fresh map.
            return this.data;
        }
        return new HashMap<>();
    }

    public int getMarketStatus() {
        // An absent market_status is reported as 1.
        if(market_status ==null) return 1;
        return market_status;
    }

    public Date getUpdateDateServicelist(){
        return this.up_date_service_list;
    }

    public String getPldLatestVersion(){
        // An absent version reads as an empty string.
        return pld_latest_version==null ? "" : pld_latest_version;
    }
}
