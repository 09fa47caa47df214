/*
 * Robolectric test for the OneSignal notification extension. It fakes a received notification with
 * a dynamic proxy and runs the extension on a worker thread. It expects the extension to stop
 * OneSignal's own display and post the app's notification instead. The values are read from
 * additionalData when present, otherwise from custom.a in the raw payload.
 */
package com.telbefen.user.services

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.telbefen.user.activities.launch.LaunchActivity
import com.telbefen.user.utils.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OneSignalNotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    // OneSignal hands the extension a received event on a worker thread; returns whether its own display was prevented.
    private fun receive(additionalData: JSONObject?, rawPayload: String?): Boolean {
        // The proxy answers only the two getters the extension is expected to read and returns
        // null for every other call. Any other method with a primitive return type would therefore
        // throw NullPointerException.
        val received = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDisplayableMutableNotification::class.java)) { _, m, _ ->
            when (m.name) { "getAdditionalData" -> additionalData; "getRawPayload" -> rawPayload; else -> null }
        } as IDisplayableMutableNotification
        // Either preventDefault overload sets this flag, so the test does not care whether the
        // extension asks for the event to be discarded.
        var prevented = false
        val event = object : INotificationReceivedEvent {
            override val context: Context = app
            override val notification = received
            override fun preventDefault() { prevented = true }
            override fun preventDefault(discard: Boolean) { prevented = true }
        }
        // join() waits for the worker thread, so the result and any posted notification are in
        // place before the assertions run.
        thread { OneSignalNotification().onNotificationReceived(event) }.join()
        return prevented
    }

    /**
     * single() requires exactly one notification, so the second receive in the test only passes if
     * its notification replaces the first.
     */
    private fun postedTap() = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent).savedIntent

    @Test
    fun notificationIsTakenOverAndPostedFromAdditionalDataOrRawPayload() {
        // These are the same preconditions as in the FCM service test: a logged-in user and the
        // post permission.
        Preferences.setBoolean(app, Preferences.IS_LOGIN, true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        // As on the FCM path, offer_category 15 is expected as category 7. With no
        // parent_category_name the title defaults to "All". The click flag here is named
        // "notification", not "notification_click" as in the FCM test.
        assertTrue(receive(JSONObject("""{"title":"Offer","body":"Fruits 20% off","type":2,"offer_category":15,"parent_category_id":3}"""), null))
        var tap = postedTap()
        assertEquals(LaunchActivity::class.java.name, tap.component!!.className)
        assertEquals(listOf(true, 7, 3, "All"), listOf(tap.getBooleanExtra("notification", false),
            tap.getIntExtra("category", 0), tap.getIntExtra("parent_category", 0), tap.getStringExtra("parent_category_title")))

        // With no category data the extra is expected to be -1, not the default of 0 passed to
        // getIntExtra, so the service must set -1 explicitly.
        assertTrue(receive(null, """{"custom":{"i":"n-1","a":{"title":"Order packed","body":"On its way","order_id":"104"}}}"""))
        tap = postedTap()
        assertEquals(listOf("104", -1), listOf(tap.getStringExtra("order_id"), tap.getIntExtra("category", 0)))
    }
}
