/*
 * Language codes start at 1, so no constant has the value 0.
 */
package com.valnorex.rakuten.shared

/**
 * 言語種類
 */
enum class LANGUAGE_TYPES(val value: Int) {


    JA(1),
    EN(2),
    KO(3),
    ZHS(4),
    ZHT(5)
}
