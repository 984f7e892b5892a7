/*
 * Reserve codes are strings rather than integers, and cancel is "0".
 */
package com.valnorex.rakuten.shared

/**
 * 予約タイプ
 */
enum class RESERVE_TYPE(val value: String) {

    RESERVE("1"),
    RESERVE_CANCEL("0")
}
