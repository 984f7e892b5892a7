/*
 * Login providers, each with a numeric id and a provider name string. NONE has an empty name.
 */
package com.valnorex.rakuten.global;

/**
 * ログイン種別（0 はメール/シンプルログイン）
 * id は Activity_Base.requestApiOAuthLogin の URL 配列の添字
 */
public enum SNSLoginType {
    NONE(0, ""),
    LINE(1, "line"),
    FACE_BOOK(2, "facebook"),
    GOOGLE(3, "google"),
    TWITTER(4, "twitter"),
    YAHOO(5, "yahoo"),
    COG(6, "cog"),
    APPLE(7, "apple");

    private final int id;
    private final String providerName;

    SNSLoginType(int id, String providerName) {
        this.id = id;
        this.providerName = providerName;
    }

    public int getId() {
        return id;
    }

    public String getProviderName() {
        return providerName;
    }

    // 不明な id は NONE
    public static SNSLoginType valueOf(int id) {
        // Linear search over all constants. For example, id 4 returns TWITTER, while 8 or -1 falls
        // through to NONE.
        for (SNSLoginType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return NONE;
    }
}
