/*
 * Turns incoming Firebase Cloud Messaging data messages into either a direct launch of the driver
 * calling screen or a system notification, and records refreshed push tokens. onMessageReceived
 * reads a fixed set of keys from the data map into local defaults. Only when the user is logged in
 * does it start DriverCallingActivity, or pass the fields to sendNotification if SmartPush does
 * not claim the message. sendNotification picks the target activity, may load a picture through
 * getBitmapFromUrl, ensures the channel exists and posts under a fixed id. onNewToken hands the
 * token to SmartPush and stores it in Preferences.
 */
package com.telbefen.user.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.firebase.messaging.RemoteMessage
import com.telbefen.user.R
import com.telbefen.user.activities.DriverCallingActivity
import com.telbefen.user.activities.launch.LaunchActivity
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import com.netcore.android.smartechpush.SmartPush
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Each field keeps its default when its key is absent, so a payload with no keys yields a
        // notification with empty title and body and category -1.
        var title = ""
        var body = ""
        var url = ""
        var driverPhone = ""
        var orderId =""
        var ticketId =""
        var type = 0
        var category = -1
        var parentCategory = -1
        var parentCategoryTitle = ""
        when {
            remoteMessage.data.containsKey("imageUrl") -> {
                url = remoteMessage.data["imageUrl"]!!
            }
        }
        when {
            remoteMessage.data.containsKey("body") -> {
                body = remoteMessage.data["body"]!!
            }
        }
        when {
            remoteMessage.data.containsKey("title") -> {
                title = remoteMessage.data["title"]!!
            }
        }
        when {
            remoteMessage.data.containsKey("driver_phone") -> {
                driverPhone = remoteMessage.data["driver_phone"]!!
            }
        }
        when {
            remoteMessage.data.containsKey("type") -> {
                // A non-numeric "type" value makes toInt throw out of onMessageReceived. It is
                // read before the offer block because that block tests type == 2.
                type = remoteMessage.data["type"]!!.toInt()
            }
        }
        when {
            remoteMessage.data.containsKey("order_id") -> {
                orderId = remoteMessage.data["order_id"]!!
            }
        }
        when {
            remoteMessage.data.containsKey("ticket_id") -> {
                ticketId = remoteMessage.data["ticket_id"]!!
            }
        }
        when {
            // The category fields are only touched when "offer_category" is present. A missing
            // parent name or id falls back to "All" and 1 whatever the type. A present one is
            // copied only for type 2. The category itself is also copied only for type 2.
            remoteMessage.data.containsKey("offer_category") -> {
                when {
                    remoteMessage.data.containsKey("parent_category_name") -> {
                        if (type == 2) parentCategoryTitle = remoteMessage.data["parent_category_name"]!!
                    }
                    else -> {
                        parentCategoryTitle = "All"
                    }
                }

                when {
                    remoteMessage.data.containsKey("parent_category_id") -> {
                        if (type == 2) parentCategory = remoteMessage.data["parent_category_id"]!!.toInt()
                    }
                    else -> {
                        parentCategory = 1
                    }
                }
                if (type == 2) category = remoteMessage.data["offer_category"]!!.toInt()
            }
        }
        // Example: data {type: "2", offer_category: "15"} with no parent keys gives
        // parentCategoryTitle "All", parentCategory 1 and category 15, which this remaps to 7.
        if (category == 15) {
            category = 7
        }

        print("title is $title, body is $body")

        var isCallTypeNotification = true

        // Nothing is shown and no activity is started unless the IS_LOGIN preference is true.
        if(Preferences.getBoolean(
                        applicationContext,
                        Preferences.IS_LOGIN)) {


            // With a driver phone and overlay permission, the calling screen opens at once and the
            // flag suppresses our own notification. Without the permission, sendNotification
            // targets DriverCallingActivity instead.
            if (driverPhone.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                launchCallingActivity(driverPhone)
                isCallTypeNotification = false
            }

            // handleRemotePushNotification returning true means SmartPush took the message itself,
            // so no second notification is built here.
            if (!SmartPush.getInstance(WeakReference(this)).handleRemotePushNotification(remoteMessage)) {
                if (isCallTypeNotification)
                    sendNotification(title, body, url, category, parentCategory, parentCategoryTitle, orderId, ticketId, driverPhone)
            }

        }
    }


    /**
     * The token goes to SmartPush first and is then kept locally by sendRegistrationToServer.
     */
    override fun onNewToken(token: String) {

        Log.d(TAG, "Refreshed token")

        SmartPush.getInstance(WeakReference(this)).setDevicePushToken(token)

        sendRegistrationToServer(token)

    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Only writes preferences: the token is saved under "fcm_token" and FCM_REGISTERED is reset to
     * false for the new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer()")
        Preferences.setBoolean(
            applicationContext,
            Preferences.FCM_REGISTERED,
            false
        )
        Preferences.setSharedPreferenceString(
            applicationContext,
            "fcm_token", token
        )

    }


    private fun sendNotification(
            title: String,
            messageBody: String,
            url: String,
            categoryCode: Int,
            parentCategoryCode: Int,
            parentCategoryTitle: String,
            orderId: String,
            ticketId: String,
            driverPhone: String
    ) {
        val intent: Intent
        // An empty driverPhone opens LaunchActivity with the order, ticket and category extras.
        // Otherwise the tap opens DriverCallingActivity with only the phone.
        if(driverPhone.isEmpty()) {
            intent = Intent(this, LaunchActivity::class.java).apply {
                putExtra("notification_click", true)
                putExtra("parent_category_title", parentCategoryTitle)
                putExtra("parent_category", parentCategoryCode)
                putExtra("category", categoryCode)
                putExtra("order_id", orderId)
                putExtra("ticket_id", ticketId)
            }
        }else{
            intent = Intent(this, DriverCallingActivity::class.java).apply {
                putExtra("driver_phone", driverPhone)
            }
        }
        // Title and body go into shared AppUtils fields rather than intent extras, and each new
        // notification overwrites them.
        AppUtils.notificationTitle = title
        AppUtils.notificationBody = messageBody
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent: PendingIntent

        // Android 12 and later require a mutability flag on PendingIntent, hence FLAG_IMMUTABLE
        // there. Request code 0 with FLAG_UPDATE_CURRENT means the latest message's extras replace
        // any earlier pending ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorHoverOrderStatus))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(messageBody))


        // A non-empty url switches the expanded layout from BigTextStyle to BigPictureStyle.
        // getBitmapFromUrl blocks this thread until Glide returns.
        if (!url.equals("")) {

            val myBitmap = getBitmapFromUrl(url)
            notificationBuilder.setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(myBitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody))
                .setLargeIcon(myBitmap)

        }


        val notificationManager =
            NotificationManagerCompat.from(applicationContext)

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Changing the Importance from IMPORTANCE_LOW to IMPORTANCE_HIGH, will turn on the sound and heads-up
            val channel = NotificationChannel(
                    channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel whose id already exists leaves its importance unchanged, so
            // repeating this on every message does not reset user settings.
            notificationManager.createNotificationChannel(channel)
        }

        // Without the notification permission the method returns here, after the channel is
        // created but before anything is posted.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())


    }


    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        // URLs without "http" are not loaded and yield null.
        if (imageUrl.contains("http")) {
            return try {
                val futureTarget = Glide
                    .with(applicationContext)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()

                // get() waits synchronously for Glide's download and decode. Any failure, such as
                // a network error, is caught and turns into null.
                return futureTarget.get()

            } catch (e: Exception) {
                null
            }
        } else
            return null

    }

    private fun createNotificationChannel(channelId: String) {

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Changing the Importance from IMPORTANCE_LOW to IMPORTANCE_HIGH, will turn on the sound and heads-up
            val channel = NotificationChannel(
                    channelId,
                    "TelbeFenNotificationChannel", NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Channel for Wholesale Mandi Notifications"
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun displayPictureNotification(builder: NotificationCompat.Builder, imageUrl: String) {
        try {
            val executor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())
            var bitmap: Bitmap? = null

            executor.execute {
                bitmap = Glide
                        .with(applicationContext)
                        .asBitmap()
                        .load(imageUrl)
                        .submit()
                        .get()
                try {
                    builder.setStyle(
                            NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                    ).setLargeIcon(
                            bitmap
                    )

                    showNotification(builder)

                } catch (e: Exception) {
                    handler.post {
                        builder.setStyle(
                                NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap)
                        ).setLargeIcon(
                                bitmap
                        )

                        showNotification(builder)
                    }
                }

            }
        } catch (e: java.lang.Exception) {
            showNotification(builder)
        }
    }

    private fun showNotification(notification: NotificationCompat.Builder) {
        val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH
            )

            notificationManager.createNotificationChannel(channel)

        }

        notificationManager.notify(
                0, notification.build()
        )
    }

    private fun launchCallingActivity(driverPhone: String){
        val intent = Intent(this, DriverCallingActivity::class.java).apply {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
            // context, not from an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("driver_phone",driverPhone)
        }
        startActivity(intent)
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }

}
