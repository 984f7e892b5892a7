/*
 * Gives each of the two camera quality levels an integer code; this enum has no lookup from a
 * code.
 */
package com.valnorex.rakuten.shared

enum class CAMERA_QUALITY(val value: Int) {

    NORMAL(0),
    LOW(1)
}
