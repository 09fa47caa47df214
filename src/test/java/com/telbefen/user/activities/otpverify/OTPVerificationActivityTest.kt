/*
 * Checks the OTP screen's use of the platform SMS Retriever. Before each test a code is requested
 * for the number through LoginViewModel, so the BackendServer holds one, and the screen is built
 * for that number. The tests then send the SMS_RETRIEVED broadcast by hand: with a consent intent
 * the screen asks the user for the message, takes the code from it, verifies it and finishes with
 * the token as JSON. A timeout status only shows a toast.
 */
package com.telbefen.user.activities.otpverify

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.Gson
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.otps
import com.telbefen.stub.backend.str
import com.telbefen.user.R
import com.telbefen.user.activities.login.LoginViewModel
import com.telbefen.user.database.oauth.OAuthModel
import com.telbefen.user.await
import com.telbefen.user.freshBackend
import com.telbefen.user.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OTPVerificationActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "+919876543210"
    private lateinit var screen: OTPVerificationActivity

    @Before
    fun requestOtp() {
        freshBackend()
        // Granted so that the broadcasts sent by smsRetrieved can reach the screen.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // Awaited before the screen is built, so the code already exists when the test reads it
        // from the BackendServer.
        LoginViewModel().getOTP(mapOf("phone" to phone)).await()
        val intent = Intent(app, OTPVerificationActivity::class.java).putExtra("username", phone)
        screen = Robolectric.buildActivity(OTPVerificationActivity::class.java, intent).setup().get()
    }

    /**
     * Sends the same broadcast the SMS Retriever would, carrying a status and, on success, the
     * consent intent to start.
     */
    private fun smsRetrieved(status: Int, consent: Intent? = null) {
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(status)).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
    }

    @Test
    fun consentSmsCodeIsCheckedAndItsTokenReturned() {
        val code = otps(BackendServer.state).str(phone)!!
        val consent = Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT")
        smsRetrieved(CommonStatusCodes.SUCCESS, consent)
        // The screen starts the consent intent for a result, which only happens after the
        // broadcast has been handled on the main looper.
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(consent.action, asked.action)

        // Answers the consent screen with a message that holds the code followed by other text, so
        // the screen must pick the code out of it.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "$code is your TelbeFen code"))
        waitUntil { screen.isFinishing }
        assertEquals(code, screen.findViewById<EditText>(R.id.etOtp).text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val oauth = Gson().fromJson(shadowOf(screen).resultIntent.getStringExtra("oauth"), OAuthModel::class.java)
        // The returned token must be one the BackendServer issued for user 1.
        assertEquals(1, BackendServer.state.tokens[oauth.accessToken])
    }

    @Test
    fun smsTimeoutIsReported() {
        smsRetrieved(CommonStatusCodes.TIMEOUT)
        // The timeout status only shows the timeout message, with no consent screen started.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.otp_sms_timeout) }
    }
}
