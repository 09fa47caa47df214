/*
 * onCreate starts the SMS consent listener and registers the receiver for the rest of the
 * activity's life. When a matching SMS arrives, onSuccess opens the consent screen, whose result
 * fills the code field and starts verification. The verify button runs the same check for a code
 * typed by hand. A timeout only shows a toast and leaves manual entry open.
 */
package com.telbefen.user.activities.otpverify

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.gson.Gson
import com.telbefen.user.R
import com.telbefen.user.activities.login.LoginViewModel
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.EditTextExtended
import com.telbefen.user.services.SmsBroadcastReceiver
import com.telbefen.user.utils.Resource

/**
 * Checks the code sent to the "username" phone, typed or read from the SMS the user lets the app
 * see (SMS User Consent), then returns RESULT_OK with the verified OAuth data ("oauth", as JSON), from
 * which LoginActivity goes on as after a password login.
 */
class OTPVerificationActivity : BaseActivity(), SmsBroadcastReceiver.SmsBroadcastReceiverListener {

    private lateinit var mViewModel: LoginViewModel
    private lateinit var etOtp: EditTextExtended
    private lateinit var username: String
    /**
     * Created with the activity, so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    private val smsBroadcastReceiver = SmsBroadcastReceiver()

    // The consent screen hands back the whole message; its first run of 4 to 6 digits is the code.
    private val consentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
        if (result.resultCode == RESULT_OK && message != null) {
            // A refusal or a missing message leaves the field for manual entry. The regex takes at
            // most six digits, so in a run of eight only the first six are used. With no match the
            // field is cleared and verification still runs.
            etOtp.setText(Regex("\\d{4,6}").find(message)?.value)
            verifyOtp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_otp_verification, content_frame)
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Required: this is the number the code was sent to, and it goes back to the server with
        // the code.
        username = intent.getStringExtra("username")!!
        etOtp = findViewById(R.id.etOtp)
        findViewById<TextView>(R.id.tvOtpSentTo).text = getString(R.string.otp_sent_to, username)
        findViewById<ButtonRegular>(R.id.btnVerifyOtp).setOnClickListener { verifyOtp() }

        // A null sender lets the consent prompt appear for a message from any sender.
        SmsRetriever.getClient(this).startSmsUserConsent(null)
        smsBroadcastReceiver.smsBroadcastReceiverListener = this
        // SEND_PERMISSION limits who can deliver this broadcast, so only Play services can post it
        // even though the receiver is exported.
        ContextCompat.registerReceiver(
            this, smsBroadcastReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onDestroy() {
        unregisterReceiver(smsBroadcastReceiver)
        super.onDestroy()
    }

    override fun onSuccess(intent: Intent?) {
        // The receiver passes the consent intent; the user only sees the message after this launch
        // and their approval.
        consentLauncher.launch(intent!!)
    }

    override fun onFailure() {
        toastMessage(getString(R.string.otp_sms_timeout))
    }

    private fun verifyOtp() {
        showLoading()
        // The code is trimmed, so stray spaces around it do not fail verification.
        val params = mapOf("username" to username, "otp" to etOtp.text.toString().trim())
        mViewModel.verifyOTP(params).observe(this) { apiResponse ->
            if (apiResponse == null) {
                showError()
            } else if (apiResponse.status == Resource.Status.SUCCESS) {
                setResult(RESULT_OK, Intent().putExtra("oauth", Gson().toJson(apiResponse.data)))
                finish()
            } else {
                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
            }
            hideLoading()
        }
    }
}
