/*
 * Maps integer camera-direction codes to enum constants, with NONE (-1) returned whenever no code
 * matches.
 */
package com.valnorex.rakuten.shared

/**
 * カメラの向き
 */
enum class CAMERA_DIRECTION(val value: Int) {

    NONE(-1),
    FRONT(0),
    SIDE(1),
    TOP(2);

    companion object {

        /**
         * intからCAMERA_DIRECTIONを取得します。
         * @param value カメラ向き値
         * @return カメラ向き
         */
        @JvmStatic
        fun fromValue(value: Int): CAMERA_DIRECTION {
            // Linear search over all constants; for example, fromValue(2) gives TOP and
            // fromValue(7) gives NONE.
            return values().find { it.value == value } ?: NONE
        }
    }
}
