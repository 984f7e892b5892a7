/*
 * Pairs each controller signal with a string equal to its constant name, covering X/Y moves and
 * stops, Z touch down and up, catch, and eight directional moves.
 */
package com.valnorex.rakuten.shared

/**
 * コントローラーから受け取るシグナルの種類
 */
enum class MOVE_TYPE(val value: String) {

    X_MOVE("X_MOVE"),
    X_STOP("X_STOP"),
    Y_MOVE("Y_MOVE"),
    Y_STOP("Y_STOP"),
    STOP_MOVE("STOP_MOVE"),
    Z_TOUCH_DOWN("Z_TOUCH_DOWN"),
    Z_TOUCH_UP("Z_TOUCH_UP"),
    CATCH("CATCH"),
    LEFT_MOVE("LEFT_MOVE"),
    LEFT_UP_MOVE("LEFT_UP_MOVE"),
    LEFT_DOWN_MOVE("LEFT_DOWN_MOVE"),
    RIGHT_MOVE("RIGHT_MOVE"),
    RIGHT_UP_MOVE("RIGHT_UP_MOVE"),
    RIGHT_DOWN_MOVE("RIGHT_DOWN_MOVE"),
    UP_MOVE("UP_MOVE"),
    DOWN_MOVE("DOWN_MOVE")

}
