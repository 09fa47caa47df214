/*
 * Sends analytics events through Firebase, using the application instance as the context on every
 * call.
 */
package com.telbefen.user.utils

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.telbefen.user.TelbeFenApplication
import com.telbefen.user.database.categories.ItemsEntity

/** Screen and action events, recorded through Firebase Analytics. */
object Analytics {

    private fun logEvent(name: String, params: Bundle) {
        FirebaseAnalytics.getInstance(TelbeFenApplication.getInstances()!!).logEvent(name, params)
    }

    fun addEvent(category: String, action: String, label: String) {
        // The category becomes the event name, and action and label go in as parameters.
        logEvent(category, bundleOf("action" to action, "label" to label))
    }

    fun deleteItemFromCart(item: ItemsEntity) {
        // Item code and name may be null; the bundle carries them as given.
        logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundleOf(FirebaseAnalytics.Param.ITEM_ID to item.itemCode, FirebaseAnalytics.Param.ITEM_NAME to item.name))
    }
}
