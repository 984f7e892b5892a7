/*
 * Gives each machine state an integer code; declaration order differs from code order, e.g. Z_MOVE
 * is 2 but declared seventh.
 */
package com.valnorex.rakuten.shared

/**
 * マシンの状態
 */
enum class MACHINE_STATE(val value: Int) {

    START_WAIT(0),
    X_WAITING(1),
    X_MOVING(4),
    Y_WAITING(3),
    Y_MOVING(7),
    Z_WAITING(6),
    Z_MOVE(2),
    Z_MOVING(5),
    Z_STOPPED(8),
    ERROR(9)
}
