/*
 * The two ways a purchase can be paid: points or tickets.
 */
package com.valnorex.rakuten.global;

/*
* 支払い方法
* */
public enum PaymentType {
    point,
    ticket
}
