/*
 * Callback for when the user picks an amount, passed as a Double.
 */
package com.telbefen.user.interfaces

interface AddAmountInterface {
    fun onAmountSelected(amount: Double)
}
