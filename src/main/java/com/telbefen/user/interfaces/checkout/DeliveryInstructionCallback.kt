/*
 * Callback that delivers the delivery instruction text the user chose.
 */
package com.telbefen.user.interfaces.checkout

interface DeliveryInstructionCallback {
    fun onInstructionSelected(instructions: String)
}
