/*
 * Holds a single public string field, sub.
 */
package com.valnorex.rakuten.JsonParse;

public class JWTPayload {
    public String sub;
}
