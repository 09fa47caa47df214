/*
 * Screen on BaseActivity's frame that only sets its title; nothing is inflated and no input is
 * handled.
 */
package com.telbefen.user.activities.passwordreset

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class PasswordResetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_password_reset)
    }
}
