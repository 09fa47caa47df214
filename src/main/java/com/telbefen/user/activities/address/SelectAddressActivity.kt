package com.telbefen.user.activities.address

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class SelectAddressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_select_address)
    }
}
