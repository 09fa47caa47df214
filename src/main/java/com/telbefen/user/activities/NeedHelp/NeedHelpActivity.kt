/*
 * Help screen built on BaseActivity that only sets its title; it has no layout or actions of its
 * own.
 */
package com.telbefen.user.activities.NeedHelp

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class NeedHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_need_help)
    }
}
