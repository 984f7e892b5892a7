package com.valnorex.rakuten.helper;

public enum FetchPrizesErrorType {
    TIMEOUT, // ネットワークタイムアウト
    HTTP_ERROR, // サーバーエラー
    JSON_PARSE_ERROR, // JSON解析失敗
    EMPTY_RESPONSE, // レスポンスボディがnull
    UNKNOWN_ERROR  // その他予期しない例外
}
