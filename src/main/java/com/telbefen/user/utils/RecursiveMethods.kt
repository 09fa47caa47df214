/*
 * Stateless helpers for screens: whether the active address closes the home page, how long an
 * order can still be edited, the label for a payment method code, and the JSON listing the online
 * methods to offer.
 */
package com.telbefen.user.utils

import android.content.Context
import com.telbefen.user.R
import org.json.JSONObject

object RecursiveMethods {

    /** The home page (and cart) is closed while the active address is one we do not deliver to. */
    fun shouldRestrictHomePage(): Boolean {
        // Comparing with false instead of negating means a null address, or a null deliverable
        // flag, leaves the page open.
        return AppUtils.activeAddress?.deliverable == false
    }

    /**
     * Milliseconds left to edit an order created at orderCreatedAt (epoch ms) with an edit window
     * of editOrderTime minutes; null once the window has passed.
     */
    fun editOrderTime(orderCreatedAt: Long, editOrderTime: Long): Long? {
        // Example: an order created at 1_000_000 with a 15-minute window closes at 1_900_000. At
        // 1_500_000 this returns 400_000, and from 1_900_000 on it returns null.
        val timeLeft = orderCreatedAt + editOrderTime * 60_000 - System.currentTimeMillis()
        return if (timeLeft > 0) timeLeft else null
    }

    /** The label for a sub payment method code; null for none or an unknown code. */
    fun getFormattedPaymentMethod(context: Context, subPaymentMethod: String?): String? {
        return when (subPaymentMethod) {
            "upi" -> context.getString(R.string.pay_by_upi)
            "card" -> context.getString(R.string.pay_by_card)
            "paylater" -> context.getString(R.string.pay_later)
            "netbanking" -> context.getString(R.string.pay_by_net_banking)
            "cash" -> context.getString(R.string.pay_on_delivery)
            else -> null
        }
    }

    /** Razorpay's "method" option: the online methods offered. */
    fun getValidPaymentMethods(): JSONObject {
        return JSONObject().put("upi", true).put("card", true).put("netbanking", true)
            .put("paylater", true).put("wallet", false)
    }
}
