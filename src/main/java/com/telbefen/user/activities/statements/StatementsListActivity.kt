/*
 * Screen on BaseActivity that sets the statements title and nothing more, showing no list or
 * content.
 */
package com.telbefen.user.activities.statements

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class StatementsListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_statements)
    }
}
