/*
 * Records product events through Firebase, each with at most a small bundle of parameters. Timed
 * events pair startTrackTime with stopTrackTime on the same name, and the two share the start-time
 * map.
 */
package com.telbefen.user.utils

import android.os.Bundle
import android.os.SystemClock
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.telbefen.user.TelbeFenApplication
import com.telbefen.user.database.categories.ItemsEntity
import org.json.JSONObject

/** Product events and user details, recorded through Firebase Analytics. */
object MixPanel {

    // Start times of the running timers, by event name.
    private val trackStartTimes = HashMap<String, Long>()

    private fun logEvent(name: String, params: Bundle? = null) {
        FirebaseAnalytics.getInstance(TelbeFenApplication.getInstances()!!).logEvent(name, params)
    }

    fun updateEvent(name: String) {
        logEvent(name)
    }

    fun updateEventProps(name: String, props: JSONObject) {
        // The whole JSON object is sent as one text parameter named props.
        logEvent(name, bundleOf("props" to props.toString()))
    }

    fun startTrackTime(name: String) {
        // Starting the same name again restarts its timer. elapsedRealtime is unaffected by
        // changes to the wall clock.
        trackStartTimes[name] = SystemClock.elapsedRealtime()
    }

    // Records the time since startTrackTime(name), in seconds.
    fun stopTrackTime(name: String) {
        // With no running timer of that name, nothing is logged. Example: 2500 ms after the start,
        // the event logs a duration of 2.5.
        val start = trackStartTimes.remove(name) ?: return
        logEvent(name, bundleOf("duration" to (SystemClock.elapsedRealtime() - start) / 1000.0))
    }

    fun deleteFromCart(item: ItemsEntity, flag: Boolean) {
        logEvent("delete_from_cart", bundleOf("item_code" to item.itemCode, "quantity" to item.decimalCartQuantity, "from_cart" to flag))
    }

    fun netcoreLoginEvent(phone: String) {
        // Only the event name is sent; phone is not used.
        logEvent(FirebaseAnalytics.Event.LOGIN)
    }

    fun netcoreLogoutEvent() {
        logEvent("logout")
    }

    fun updateUserDetails(id: Any?, phone: String, name: String, extra: String?, email: String) {
        // Of the details passed in, only id reaches Firebase, as a string or null.
        FirebaseAnalytics.getInstance(TelbeFenApplication.getInstances()!!).setUserId(id?.toString())
        logEvent("user_details")
    }

    fun updateOneSignalUserDetails(profileId: Any?, phone: String, email: String?, name: String, extra: String?) {
        logEvent("user_profile", bundleOf("profile_id" to profileId?.toString()))
    }
}
