/*
 * Maps GameServer message strings to enum constants; most messages come as LOCK/UNLOCK pairs, and
 * unknown strings resolve to NONE.
 */
package com.valnorex.rakuten.shared

/**
 * GameServerから受け取るメッセージ
 */
enum class PROCESS_MESSAGE(val value: String) {

    NONE(""),
    CP_CHARGE_LOCK("CP_CHARGE_LOCK"),
    CP_CHARGE_UNLOCK("CP_CHARGE_UNLOCK"),
    STAFF_CALL_LOCK("STAFF_CALL_LOCK"),
    STAFF_CALL_UNLOCK("STAFF_CALL_UNLOCK"),
    PRIZEOUT_LOCK("PRIZEOUT_LOCK"),
    PRIZEOUT_LOCK_NO_STOCK_PO("PRIZEOUT_LOCK_NO_STOCK_PO"),
    PRIZEOUT_UNLOCK("PRIZEOUT_UNLOCK"),
    ABNORMAL_END_LOCK("ABNORMAL_END_LOCK"),
    ABNORMAL_END_UNLOCK("ABNORMAL_END_UNLOCK"),
    ADMIN_MAINTENANCE_LOCK("ADMIN_MAINTENANCE_LOCK"),
    ADMIN_MAINTENANCE_UNLOCK("ADMIN_MAINTENANCE_UNLOCK");

    companion object {

        /**
         * Stringからプロセスメッセージを取得します
         * @param value 文字列
         * @return PROCESS_MESSAGE
         */
        fun fromValue(value: String): PROCESS_MESSAGE {
            // The match is exact and case-sensitive: "PRIZEOUT_UNLOCK" gives PRIZEOUT_UNLOCK, but
            // "prizeout_unlock" gives NONE.
            return values().find { it.value == value } ?: NONE
        }
    }
}
