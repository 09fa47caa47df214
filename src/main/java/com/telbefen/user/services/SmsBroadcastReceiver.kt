/*
 * Receives the SMS User Consent broadcast from Google Play services and relays it to the assigned
 * listener: success passes the consent intent, timeout calls onFailure. The listener must be set
 * before a broadcast arrives, as both paths dereference it with !!.
 */
package com.telbefen.user.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsBroadcastReceiver : BroadcastReceiver() {
    var smsBroadcastReceiverListener: SmsBroadcastReceiverListener? = null
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The status extra is taken as present; status codes other than SUCCESS and TIMEOUT
            // are ignored.
            val smsRetrieverStatus = extras!![SmsRetriever.EXTRA_STATUS] as Status?
            when (smsRetrieverStatus!!.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get consent intent
                    val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    smsBroadcastReceiverListener!!.onSuccess(consentIntent)
                }
                CommonStatusCodes.TIMEOUT -> {
                    // Time out occurred, handle the error.
                    smsBroadcastReceiverListener!!.onFailure()
                }
            }
        }
    }

    /**
     * onSuccess receives the consent intent, which the caller starts to ask the user to share the
     * message.
     */
    interface SmsBroadcastReceiverListener {
        fun onSuccess(intent: Intent?)
        fun onFailure()
    }
}
