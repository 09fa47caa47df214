package com.telbefen.user.activities.editOrder

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class EditOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_edit_order)
    }
}
