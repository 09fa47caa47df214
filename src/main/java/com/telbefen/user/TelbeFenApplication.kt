/*
 * Application subclass that keeps a static handle on itself and, when the process starts,
 * registers the receiver for the push service's notification and inbox click broadcasts, so those
 * clicks are caught before any activity is open.
 */
package com.telbefen.user

import android.app.Application
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.telbefen.user.services.NetcoreBroadcastReceiver

class TelbeFenApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Netcore broadcasts its notification and inbox clicks (deep links) to this receiver.
        ContextCompat.registerReceiver(this, NetcoreBroadcastReceiver(), IntentFilter("com.smartech.EVENT_PN_INBOX_CLICK"), ContextCompat.RECEIVER_EXPORTED)
    }

    companion object {
        private var instance: TelbeFenApplication? = null

        // Null until the application has been created.
        fun getInstances(): TelbeFenApplication? = instance
    }
}
