/*
 * Keeps the app's settings in one private SharedPreferences file, "telbefen_user", behind typed
 * getters and setters. Keys come from the constants below or are passed as plain strings. Doubles
 * are stored as strings, and the active address as Gson JSON, so both go through the string setter
 * and getter. Missing or unreadable values read back as "", 0.0 or false. The two clear methods
 * differ in reach: one removes three guest keys, the other empties the file but writes the FCM
 * token back.
 */
package com.telbefen.user.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.telbefen.user.models.address.AddressModel

object Preferences {
    const val USER_TYPE = "user_type"
    const val USER_PHONE = "user_phone"
    const val IS_LOGIN = "is_login"
    const val FAV_UPDATED = "fav_updated"
    const val DELIVERY_METHOD = "delivery_method"
    const val DEEP_LINK_NAVIGATION = "deep_link_navigation"
    const val REFERRAL_CODE = "referral_code"
    const val FCM_REGISTERED = "fcm_registered"
    const val HIDE_WALLET_BADGE = "hide_wallet_badge"
    const val HIDE_REWARDS_BADGE = "hide_rewards_badge"
    const val ACTIVE_ADDRESS = "active_address"

    /**
     * The file is looked up by name on every call, and all methods share it, so a key written by
     * one method is visible to all the others.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("telbefen_user", Context.MODE_PRIVATE)

    /** "" when not set. */
    fun getSharedPreferenceString(context: Context, key: String): String = prefs(context).getString(key, null) ?: ""

    /**
     * apply writes to disk in the background, but reads through this SharedPreferences see the new
     * value at once.
     */
    fun setSharedPreferenceString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    /**
     * A stored "12.5" reads back as 12.5, while an absent key or text such as "abc" gives 0.0.
     */
    fun getSharedPreferenceDouble(context: Context, key: String): Double =
        getSharedPreferenceString(context, key).toDoubleOrNull() ?: 0.0

    fun setSharedPreferenceDouble(context: Context, key: String, value: Double) {
        setSharedPreferenceString(context, key, value.toString())
    }

    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /** Kept as JSON. */
    fun setActiveAddress(context: Context, addressModel: AddressModel) {
        setSharedPreferenceString(context, ACTIVE_ADDRESS, Gson().toJson(addressModel))
    }

    /** null when not set. */
    fun getActiveAddress(context: Context): AddressModel? =
        Gson().fromJson(getSharedPreferenceString(context, ACTIVE_ADDRESS), AddressModel::class.java)

    /** What a guest session leaves behind: delivery method, active address and cart count. */
    fun clearGuestUserPrefs(context: Context) {
        prefs(context).edit().remove(DELIVERY_METHOD).remove(ACTIVE_ADDRESS).remove("cart_count").apply()
    }

    /** Everything but the device's FCM token. */
    fun clearLogoutPrefs(context: Context) {
        val fcmToken = getSharedPreferenceString(context, "fcm_token")
        // The token is read before clearing so it can be written back. In one edit, clear is
        // applied before the puts, so the file ends up holding only fcm_token, stored as "" if it
        // was never set.
        prefs(context).edit().clear().putString("fcm_token", fcmToken).apply()
    }
}
