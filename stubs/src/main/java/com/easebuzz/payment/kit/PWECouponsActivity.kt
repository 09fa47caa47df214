// Stand-in for the Easebuzz kit's checkout screen (the kit is not served by Maven): it takes "access_key" and
// "pay_mode", collects nothing, and answers unpaid ("result" = "user_cancelled") when it closes. Only a test's
// own call of answer("payment_successfull") makes it answer paid.
package com.easebuzz.payment.kit

import android.app.Activity
import android.content.Intent

/**
 * Never reads access_key or pay_mode; the Easebuzz kit pays with them.
 */
class PWECouponsActivity : Activity() {

    private var result = "user_cancelled"

    fun answer(result: String) {
        this.result = result
        finish()
    }

    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra("result", result))
        super.finish()
    }
}
