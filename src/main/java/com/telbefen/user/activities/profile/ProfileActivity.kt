/*
 * BaseActivity screen whose onCreate only sets the profile title and adds nothing to the frame.
 */
package com.telbefen.user.activities.profile

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_profile)
    }
}
