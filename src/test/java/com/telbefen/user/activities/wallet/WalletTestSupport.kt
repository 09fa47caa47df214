/*
 * Shared setup and polling for the wallet tests. signIn brings the local backend to a known state,
 * and waitFor pumps the main looper while the backend answers on its own thread. checkoutOptions
 * and gatewayCaptures play the two halves of a Razorpay payment: the checkout screen the app opens
 * and the webhook the gateway sends.
 */
package com.telbefen.user.activities.wallet

import android.app.Activity
import android.os.Looper
import com.razorpay.OpinionatedSoln
import com.telbefen.stub.backend.BackendServer
import com.telbefen.user.BuildConfig
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Fresh stand-in data, [phone]'s token stored as login stores it, wallet and rewards enabled. Razorpay's
 * Checkout.open runs its integration check (a loader and a fetch from mvnrepository.com) whenever the app's
 * BuildConfig has a DEBUG field, false included, unless that check counts as done: marked done here.
 */
fun signIn(phone: String = "+919876543210") {
    OpinionatedSoln.alertShownForStatus = true
    // The server listens on the port of the app's BASE_URL so the app's requests reach it; reset
    // restores the starting data between tests.
    BackendServer.start(URI(BuildConfig.BASE_URL).port)
    BackendServer.reset()
    Preferences.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "access_token", BackendServer.tokenFor(phone))
    AppUtils.isWalletEnabled = true
    AppUtils.isRewardsEnabled = true
    AppUtils.rewardsMessage = ""
}

/** Idles the paused main looper until [condition] holds, for up to 10 s. */
fun waitFor(condition: () -> Boolean) {
    // Each round runs queued main-thread work, then sleeps so replies from the backend thread can
    // arrive; 1000 rounds of 10 ms make the 10 s limit.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}

/** The options of the Razorpay Checkout screen that [activity] opened. */
fun checkoutOptions(activity: Activity): JSONObject {
    var options: JSONObject? = null
    waitFor {
        // nextStartedActivity removes the intent it returns, so polling continues until one
        // appears, which must be Razorpay's checkout.
        shadowOf(activity).nextStartedActivity?.let {
            assertEquals("com.razorpay.CheckoutActivity", it.component!!.className)
            options = JSONObject(it.getStringExtra("OPTIONS")!!)
        }
        options != null
    }
    return options!!
}

/** Razorpay's webhook: the payment of the Checkout [options]' order is captured. */
fun gatewayCaptures(options: JSONObject) {
    val connection = URL(BuildConfig.BASE_URL + "wallet/webhook").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use {
        // Order id and amount come from the checkout options, so the backend matches the payment
        // to the order the app created.
        it.write(("""{"event":"payment.captured","payload":{"payment":{"entity":{"id":"pay_1",""" +
            """"order_id":"${options.getString("order_id")}","amount":${options.getInt("amount")}}}}}""").toByteArray())
    }
    assertEquals(200, connection.responseCode)
}
