/*
 * Plain holder for an access-token response with token fields and error fields, all reference
 * types so absent keys stay null.
 */
package com.valnorex.rakuten.JsonParse;

public class YahooAccessTokenResponse {

    public String access_token;
    public Long   expires_in;
    public String id_token;
    public String refresh_token;
    public String token_type;

    public Integer error_code;
    public String error;
    public String error_description;

}
