/*
 * Lists controller layouts as plain constants with no attached code, so only name or ordinal
 * identifies each one.
 */
package com.valnorex.rakuten.shared

/**
 * コントロール操作タイプ
 */
enum class CONTROL_TYPE {

    DEFAULT,
    TWO_BUTTON_UP,
    JOYSTICK,
    JOYSTICK_BUTTON,
    THREE_BUTTON_DOWN,
    THREE_BUTTON_ROTATE
}
