/*
 * Lists modal states as plain constants with no attached code; NONE is declared first, so its
 * ordinal is 0, and several states share a _LOCK suffix.
 */
package com.valnorex.rakuten.shared

/**
 * モーダル状態
 */
enum class MODAL_STATUS {

    NONE,
    CONTINUE,
    CONTINUE_DISABLE,
    CHARGE,
    CHARGE_PLAY,
    CHARGE_RESERVATION,
    CHARGE_LOCK,
    PRIZE_OUT,
    PRIZE_OUT_NO_MANTE,
    ABNORMAL,
    ADMIN,
    AUTH,
    BROWSER_LOCK,
    SOCKET_LOCK,
    CONTINUE_LOCK,
    MARKET_LOCK,
    START_ERROR,
    PPRTC_ERROR,
    STAfF_CALL_LOCK,
    INFO_LOCK
}
