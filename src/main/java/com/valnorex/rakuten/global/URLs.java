/*
 * Each constant holds a path string that callers append to a host. One constant is instead a
 * format pattern that needs six arguments.
 */
package com.valnorex.rakuten.global;

/**
 * Paths of the API (on Constants.HOST) and of the web pages (on Constants.WEBVIEW_HOST).
 */
public enum URLs {
	MARKET_STATUS("/ggp/market/status"),
	EMAIL_LOGIN("/ggp/login/email"),
	EMAIL_MENBER("/ggp/login/member"),
	OAUTH_LOGIN_LINE("/ggp/login/line"),
	OAUTH_LOGIN_FB("/ggp/login/facebook"),
	OAUTH_LOGIN_GOOGLE("/ggp/login/google"),
	OAUTH_LOGIN_TW("/ggp/login/twitter"),
	OAUTH_LOGIN_YAHOO("/ggp/login/yahoo"),
	OAUTH_LOGIN_COG("/ggp/login/cog"),
	OAUTH_LOGIN_APPLE("/ggp/login/apple"),
	URL_TICKER("/ggp/ticker"),
	USERPOINT("/ggp/user/point"),
	CHECK_LOGIN_BONUS("/ggp/login-bonus/check"),
	MQTT_RENEW("/ggp/mqtt/renew"),
	POLLING_GAME_LIST("/ggp/play-status"),
	SERVICE_OTHERS("/ggp/service/others"),
	SERVICE_PRIZES("/ggp/service/prizes"),
	SERVICE_PRIZES_TOP("/ggp/service/prizes-top"),
	URL_SAVE_PURCHASE_GOOGLEPLAY("/ggp/purchase/googleplay"),
	URL_AGREEMENT_PRIVACY_POLICY("/agreement/privacy"),
	URL_AGREEMENT_TERMS("/agreement/terms"),
	URL_LOGIN("/login"),
	URL_BAN_ACCOUNT("/ban"),
	// host, langPath, provider_name, nick, mail, providerId
	URL_REGISTED_OAUTH_FORMAT("%s%s/registed?provider=%s&nick=%s&mail=%s&id=%s"),
	URL_NEWS("/news"),
	URL_MYPAGE("/mypage"),
	URL_DELIVERY("/delivery"),
	URL_PURCHASE("/purchase"),
	URL_SUPPORT("/support"),
	URL_ASK("/ask"),
	URL_LOGIN_BONUS("/login-bonus"),
	OVERLAY_NEWS("/overlay/news"),
	OVERLAY_LAW("/overlay/law"),
	OVERLAY_GIFT_INFO("/overlay/gift");

	private final String value;

	URLs(String value) {
		this.value = value;
	}

	/**
	 * Returns the raw path. RequestHttpThread joins it to the host by plain concatenation, so no
	 * separator is added.
	 */
	public String getValue() {
		return value;
	}
}
