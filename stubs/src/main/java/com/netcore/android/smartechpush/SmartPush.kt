// Stand-in for Netcore's SmartPush (smartech-push is not served by Maven Central): called members only.
package com.netcore.android.smartechpush

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import java.lang.ref.WeakReference

class SmartPush private constructor() {

    // The token handed over by the app; the real SDK registers it with Netcore's server.
    var devicePushToken: String? = null
        private set

    fun setDevicePushToken(token: String) {
        devicePushToken = token
    }

    // Netcore's pushes carry their payload under "smtPayload"; the real SDK shows those itself.
    fun handleRemotePushNotification(remoteMessage: RemoteMessage): Boolean =
        remoteMessage.data.containsKey("smtPayload")

    companion object {
        private val instance = SmartPush()

        fun getInstance(context: WeakReference<Context>): SmartPush = instance
    }
}
