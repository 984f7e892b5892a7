package com.valnorex.rakuten.shared

/**
 * ゲームが終了したタイプ
 */
enum class EXIT_TYPE(val value: Int) {
    // ゲームを続ける選択をしなかった
    NOT_WANT_TO_PLAY_GAME_BY_USER(-1),
    // CP追加課金をキャンセルした
    CHANCEL_CHARGE_BY_USER(-2),
    // ゲームをしないと決定された(CPないとか)
    NOT_WANT_TO_PLAY_GAME_BY_SYSTEM(-3),
}
