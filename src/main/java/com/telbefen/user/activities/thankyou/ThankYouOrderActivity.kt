package com.telbefen.user.activities.thankyou

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class ThankYouOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_thank_you)
    }
}
