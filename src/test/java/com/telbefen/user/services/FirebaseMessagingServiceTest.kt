/*
 * Robolectric tests for the app's FCM messaging service. Each test builds a RemoteMessage from
 * key/value data and hands it to the service on a background thread. It then inspects the shadowed
 * NotificationManager, the next started activity, or what was stored in Preferences and SmartPush.
 * Before each test the user is marked logged in and POST_NOTIFICATIONS is granted, because one
 * test expects a logged-out user to get nothing. posted() demands exactly one notification, so any
 * test that receives twice relies on the second posting replacing the first.
 */
package com.telbefen.user.services

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.netcore.android.smartechpush.SmartPush
import com.telbefen.user.BuildConfig
import com.telbefen.user.R
import com.telbefen.user.activities.DriverCallingActivity
import com.telbefen.user.activities.launch.LaunchActivity
import com.telbefen.user.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * JUnit creates a new test instance for every test method, so each test gets a freshly created
     * service and shares no state with the others.
     */
    private val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()

    @Before
    fun logIn() {
        // This logged-in flag is the precondition for any notification.
        // netcoreMessageOrLoggedOutUserPostsNothing clears it partway through to check the
        // opposite case.
        Preferences.setBoolean(app, Preferences.IS_LOGIN, true)
        // Granted so that a missing runtime permission can never be the reason nothing was posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    // FCM calls onMessageReceived on a worker thread.
    private fun receive(vararg data: Pair<String, String>) =
        thread { service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build()) }.join()

    /**
     * single() throws when there are zero or several notifications, so every call also asserts
     * that exactly one is showing.
     */
    private fun posted(): Notification = shadowOf(manager).allNotifications.single()

    @Test
    fun messagePostsNotificationThatOpensLaunchWithOrderAndCategory() {
        // The tap intent checked below carries these values as extras. The string offer_category
        // "15" is expected back as the integer extra 7, so the service maps it rather than copying
        // it, while parent_category_id "3" arrives as 3.
        receive("title" to "Offer on fruits", "body" to "20% off today", "type" to "2", "order_id" to "103",
            "offer_category" to "15", "parent_category_id" to "3", "parent_category_name" to "Fruits")
        val n = posted()
        assertEquals(app.getString(R.string.default_notification_channel_id), n.channelId)
        // getNotificationChannel gives null for a channel that was never created, so this line
        // also fails if the service posts without creating its channel.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(n.channelId).importance)
        assertEquals(R.drawable.notification_icon, n.smallIcon.resId)
        // A message without an image is expected to use BigTextStyle, whose class name
        // Notification keeps under EXTRA_TEMPLATE. The $ is escaped so Kotlin does not read it as
        // a string template.
        assertEquals(listOf("Offer on fruits", "20% off today", "android.app.Notification\$BigTextStyle"),
            listOf(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT), n.extras.getString(Notification.EXTRA_TEMPLATE)))
        // The PendingIntent's shadow exposes the Intent it wraps, which is exactly what a tap
        // would launch.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(LaunchActivity::class.java.name, tap.component!!.className)
        assertEquals(listOf(true, "103", 7, 3, "Fruits"), listOf(tap.getBooleanExtra("notification_click", false),
            tap.getStringExtra("order_id"), tap.getIntExtra("category", 0), tap.getIntExtra("parent_category", 0), tap.getStringExtra("parent_category_title")))

        // This second message has an image URL but no order data. posted() still finds a single
        // notification, so it must have replaced the first one.
        receive("title" to "New arrivals", "body" to "See them", "imageUrl" to BuildConfig.BASE_URL + "offer.png")
        val picture = posted()
        assertEquals("android.app.Notification\$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE))
        // A missing order_id is expected as an empty string extra rather than an absent one, which
        // would read as null.
        assertEquals("", shadowOf(picture.contentIntent).savedIntent.getStringExtra("order_id"))
    }

    @Test
    fun driverPhoneOpensCallScreenWhereOverlaysAllowedElseItsNotification() {
        // With overlay permission the service is expected to open the call screen directly and
        // post no notification.
        ShadowSettings.setCanDrawOverlays(true)
        receive("title" to "Your driver is calling", "driver_phone" to "9800000001")
        // nextStartedActivity removes and returns the oldest started intent, or null, so the !!
        // below fails if the call screen never started.
        val call = shadowOf(app).nextStartedActivity
        assertEquals(DriverCallingActivity::class.java.name, call.component!!.className)
        assertEquals("9800000001", call.getStringExtra("driver_phone"))
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // Without overlay permission the same message must instead post a notification whose tap
        // opens the call screen.
        ShadowSettings.setCanDrawOverlays(false)
        receive("title" to "Your driver is calling", "driver_phone" to "9800000001")
        val tap = shadowOf(posted().contentIntent).savedIntent
        assertEquals(DriverCallingActivity::class.java.name, tap.component!!.className)
        assertEquals("9800000001", tap.getStringExtra("driver_phone"))
    }

    @Test
    fun netcoreMessageOrLoggedOutUserPostsNothing() {
        // A payload carrying smtPayload is left to SmartPush and must not become an app
        // notification. A normal message to a logged-out user must not either, and the one
        // emptiness check below covers both cases.
        receive("smtPayload" to "{\"title\":\"Sale\"}")
        Preferences.setBoolean(app, Preferences.IS_LOGIN, false)
        receive("title" to "Sale", "body" to "Today only")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun newTokenIsStoredAndHandedToSmartPush() {
        // The flag is set first so that finding it false afterwards proves onNewToken cleared it.
        Preferences.setBoolean(app, Preferences.FCM_REGISTERED, true)
        service.onNewToken("token-1")
        assertEquals("token-1", Preferences.getSharedPreferenceString(app, "fcm_token"))
        assertFalse(Preferences.getBoolean(app, Preferences.FCM_REGISTERED))
        // SmartPush is expected to receive the same token, which is read back through its
        // singleton.
        assertEquals("token-1", SmartPush.getInstance(WeakReference(app)).devicePushToken)
    }
}
