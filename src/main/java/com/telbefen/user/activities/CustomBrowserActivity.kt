/*
 * Screen on BaseActivity's frame whose onCreate only sets the title and adds no content or
 * behavior of its own.
 */
package com.telbefen.user.activities

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class CustomBrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_custom_browser)
    }
}
