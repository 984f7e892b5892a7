/*
 * Lists supported countries, each with a numeric code. codeToEnum scans all values in order and
 * returns unknown for any code that does not match.
 */
package com.valnorex.rakuten.utils;

public enum SUPPORT_COUNTRY {
    ja(392), us(840), tw(158), unknown(0);
    private int code;

    SUPPORT_COUNTRY(int code) {
        this.code = code;
    }

    public static SUPPORT_COUNTRY codeToEnum(int code) {
        for (int i = 0; i < values().length; i++){
            if (values()[i].getCountryCode()==code) return values()[i] ;
        }
        return unknown;
    }
    public int getCountryCode() {
        return this.code;
    }
}
