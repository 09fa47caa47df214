package com.telbefen.user.activities.otpverify

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class OTPVerificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_otp_verification)
    }
}
