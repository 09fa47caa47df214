package com.telbefen.user.activities.cart

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class CheckoutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_checkout)
    }
}
