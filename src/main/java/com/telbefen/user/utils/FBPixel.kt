/*
 * Sends purchase-funnel events to Firebase under its standard event and parameter names, using the
 * application instance as the context.
 */
package com.telbefen.user.utils

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.telbefen.user.TelbeFenApplication

/** Conversion events (add to cart, payment), recorded through Firebase Analytics. */
object FBPixel {

    private fun logEvent(name: String, params: Bundle) {
        FirebaseAnalytics.getInstance(TelbeFenApplication.getInstances()!!).logEvent(name, params)
    }

    fun addToCart(contentId: String, price: Double) {
        // The price is sent as given, with no currency parameter.
        logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundleOf(FirebaseAnalytics.Param.ITEM_ID to contentId, FirebaseAnalytics.Param.PRICE to price))
    }

    // status is "Success" or "Failed".
    fun paymentInfo(status: String) {
        logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundleOf("status" to status))
    }
}
