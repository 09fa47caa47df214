/*
 * Shows the base screen with the earn-coins title; nothing is inflated into its content frame.
 */
package com.telbefen.user.activities.wallet.earncoins

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class EarnCoinsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_earn_coins)
    }
}
