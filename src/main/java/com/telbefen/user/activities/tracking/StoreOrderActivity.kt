/*
 * Shows the base screen with the store order title; nothing is inflated into its content frame.
 */
package com.telbefen.user.activities.tracking

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class StoreOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_store_order)
    }
}
