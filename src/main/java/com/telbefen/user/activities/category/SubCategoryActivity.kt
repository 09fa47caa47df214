/*
 * An activity that, after the base class's onCreate, only sets its screen title from a string
 * resource.
 */
package com.telbefen.user.activities.category

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class SubCategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_sub_category)
    }
}
