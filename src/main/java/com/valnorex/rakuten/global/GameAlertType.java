/*
 * Enumerates ten game alert kinds covering reservation, turn, assist and staff-call states.
 */
package com.valnorex.rakuten.global;

public enum GameAlertType {
    RESERVE,
    YOURTURN,
    RERESERVATION,
    ASSIST,
    ASSIST_WAITING,
    ASSIST_COMPLETE,
    STAFFCALL,
    STAFFCALL_WAITING,
    STAFFCALL_COMPLETE,
    RERESERVATION_STAFFCALL
}
