/*
 * Shows the base screen with the refer-and-earn title; nothing is inflated into its content frame.
 */
package com.telbefen.user.activities.wallet.referandearn

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class ReferAndEarnActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_refer_and_earn)
    }
}
