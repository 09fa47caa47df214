/*
 * Intercepts each incoming OneSignal push, suppresses the SDK's own display and turns the data
 * payload into either a direct driver call screen or a local notification. onNotificationReceived
 * finds the JSON (additionalData, or the "a" object under "custom" in the raw payload) and hands
 * it to formatMessage. formatMessage reads every field with a default and picks the route.
 * sendNotification builds the tap intent, channel and style, fetching an image through
 * getBitmapFromUrl when a URL is given. Nothing is shown unless the application instance exists
 * and the stored login flag is true.
 */
package com.telbefen.user.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.telbefen.user.TelbeFenApplication
import com.telbefen.user.R
import com.telbefen.user.activities.DriverCallingActivity
import com.telbefen.user.activities.launch.LaunchActivity
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension
import org.json.JSONObject

class OneSignalNotification : INotificationServiceExtension {
    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        // preventDefault stops OneSignal from displaying the push itself, so what the user sees is
        // left to formatMessage.
        event.preventDefault()
        val notification = event.notification
        val message = notification.additionalData
        if (message != null) {
            formatMessage(message)
        } else {
            // When additionalData is null the same data is read from the raw JSON at custom.a; a
            // missing key or parse error drops the push without output.
            try {
                val rawPayload = notification.rawPayload
                val json = JSONObject(rawPayload)
                val custom = json.getJSONObject("custom")
                val customData = custom.getJSONObject("a")
                formatMessage(customData)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Each field falls back to a default when absent or of the wrong type, so a partial payload
     * still reaches the routing; for example a payload with no type gives type 0, an empty title
     * and category values of -1.
     */
    private fun formatMessage(message: JSONObject) {
        val title = try {
            message.getString("title")
        } catch (e: Exception) {
            ""
        }
        val messageBody = try {
            message.getString("body")
        } catch (e: Exception) {
            ""
        }
        val url = try {
            message.getString("imageUrl")
        } catch (e: Exception) {
            ""
        }
        val type = try {
            message.getInt("type")
        } catch (e: Exception) {
            0
        }
        val orderId =
            try {
                message.getString("order_id")
            }catch (e:Exception){
                ""
            }

        val driverPhone =
            try {
                message.getString("driver_phone")
            }catch (e:Exception){
                ""
            }


        // Category fields are read only for type 2, otherwise parentCategoryId and offerCategory
        // stay -1; for type 2 a missing parent_category_id gives 1 and a missing
        // parent_category_name gives "All".
        var offerCategory = -1
        var parentCategoryTitle = ""
        if (type == 2) {
            try {
                parentCategoryTitle = message.getString("parent_category_name")
            } catch (e: Exception) {
                parentCategoryTitle = "All"
            }
        }
        val parentCategoryId =
            try {
                if (type == 2) {
                    message.getInt("parent_category_id")
                } else {
                    -1
                }
            } catch (e: Exception) {
                1
            }

        if (type == 2) {
            offerCategory = try {
                message.getInt("offer_category")
            } catch (e: Exception) {
                -1
            }
        }
        // An offer_category of 15 is passed on as 7, so {"type":2,"offer_category":15} opens the
        // launch screen with category 7.
        if (offerCategory == 15) {
            offerCategory = 7
        }
        try {
            // Without an application instance the push is dropped here, which is what lets
            // sendNotification and launchCallingActivity use the instance with !!.
            val myApplication = TelbeFenApplication.getInstances() ?: return
            val isLogin = Preferences.getBoolean(myApplication, Preferences.IS_LOGIN)
            if (isLogin) {
                var showNotification = false
                // A driver_phone plus overlay permission on API 23+ opens the call screen
                // directly; no phone, no permission or an older API falls through to a posted
                // notification.
                if (!driverPhone.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(myApplication))
                        launchCallingActivity(driverPhone)
                    else
                        showNotification = true
                } else {
                    showNotification = true
                }
                if(showNotification)
                sendNotification(
                    title,
                    messageBody,
                    url,
                    offerCategory,
                    parentCategoryId,
                    parentCategoryTitle,
                    orderId,
                    driverPhone
                )

            }

        } catch (e: Exception) {
        }
    }

    private fun sendNotification(
        title: String,
        messageBody: String,
        url: String,
        offerCategory: Int,
        parentCategoryId: Int,
        parentCategoryTitle: String,
        orderId: String,
        driverPhone:String
    ) {

        val myApplication = TelbeFenApplication.getInstances()!!

        var intent = Intent(myApplication, LaunchActivity::class.java)
        intent.putExtra("notification_click", true)
        intent.putExtra("notification",true)
        // Without driver_phone, LaunchActivity gets the category and order extras; with a phone
        // the intent is replaced by one for DriverCallingActivity carrying only the phone, so the
        // notification flags set above are not sent.
        if(driverPhone.isEmpty()){
        intent.putExtra("parent_category_title", parentCategoryTitle)
        intent.putExtra("parent_category", parentCategoryId)
        intent.putExtra("category", offerCategory)
        intent.putExtra("order_id", orderId)
        }else{
            intent = Intent(myApplication,DriverCallingActivity::class.java)
            intent.putExtra("driver_phone", driverPhone)
        }
        // Title and body go into shared AppUtils fields rather than intent extras, so the opened
        // screen reads them there and a later push overwrites them.
        AppUtils.notificationTitle = title
        AppUtils.notificationBody = messageBody
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT makes each push replace the extras of the
        // previous pending intent; API 31+ requires a mutability flag, hence FLAG_IMMUTABLE there.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                myApplication,
                0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                myApplication,
                0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val channelId: String = myApplication.getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(myApplication, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(ContextCompat.getColor(myApplication, R.color.colorHoverOrderStatus))
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))

        // With an image URL the big-picture style replaces the big-text style set above, and the
        // same bitmap is used as the large icon.
        if (url.isNotEmpty()) {
            val bitmap = getBitmapFromUrl(url)
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(null as Bitmap?)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody)
            )
                .setLargeIcon(bitmap)
        }

        val notificationManager = NotificationManagerCompat.from(myApplication)
        // Channels exist only from API 26; creating a channel with an ID that already exists is
        // accepted, so this runs on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Origin channel human readable title",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // Without the POST_NOTIFICATIONS grant the built notification is discarded.
        if (ActivityCompat.checkSelfPermission(
                myApplication,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The fixed ID 0 makes each new notification replace the one still on screen.
        notificationManager.notify(0, notificationBuilder.build())

    }

    /**
     * Glide's submit().get() loads the image synchronously, blocking the calling thread; the
     * result is null for a null URL, a URL without "http", or any load failure.
     */
    private fun getBitmapFromUrl(imageUrl: String?): Bitmap? {
        var bitmap: Bitmap? = null
        if (imageUrl != null) {
            if (imageUrl.contains("http")) {
                try {
                    bitmap = Glide.with(TelbeFenApplication.getInstances()!!)
                        .asBitmap()
                        .load(imageUrl)
                        .submit().get()
                } catch (e: Exception) {

                }
            }
        }
        return bitmap
    }

    private fun launchCallingActivity(driverPhone: String) {
        val context: Context = TelbeFenApplication.getInstances()!!
        val intent = Intent(context, DriverCallingActivity::class.java)
        intent.putExtra("driver_phone",driverPhone)
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }


}
