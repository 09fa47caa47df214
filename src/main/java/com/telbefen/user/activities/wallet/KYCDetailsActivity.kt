/*
 * An activity whose onCreate defers to BaseActivity and then sets the title from a string
 * resource.
 */
package com.telbefen.user.activities.wallet

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class KYCDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_kyc_details)
    }
}
