/*
 * Pairs each play status received from GameServer with a string equal to its constant name; this
 * enum has no lookup from a string.
 */
package com.valnorex.rakuten.shared

/**
 * GameServerから受け取る操作状態
 */
enum class PLAY_STATUS(val value: String) {

    PREPARE("PREPARE"),
    READY("READY"),
    COUNTDOWN("COUNTDOWN"),
    PLAY("PLAY"),
    CONTINUE("CONTINUE"),
    RESERVE("RESERVE"),
    RESERVING("RESERVING"),
    RESERVE_FULL("RESERVE_FULL"),
    PRIZE("PRIZE"),
    ERR("ERR"),
    PLAY_FROM_RESERVE("PLAY_FROM_RESERVE")

}
