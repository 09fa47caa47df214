/*
 * After BaseActivity's onCreate, the activity's only step of its own is setting its title from a
 * string resource.
 */
package com.telbefen.user.activities.login

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class RegistrationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_registration)
    }
}
