/*
 * Declares a singleton object that has no members.
 */
package com.valnorex.rakuten.shared

object ReserveHelper
