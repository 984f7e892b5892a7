/*
 * Declares a class with no members and no behavior.
 */
package com.valnorex.rakuten.shared

class Definition {



}
