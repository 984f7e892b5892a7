/*
 * Lets the reservation panel report a click on its move button.
 */
package com.valnorex.rakuten.shared

interface ReserveStatusCallback {
    fun onClickMoveDai()
}
