/*
 * An activity that keeps BaseActivity's setup and, once that has run, sets its title from a string
 * resource.
 */
package com.telbefen.user.activities.locationpick

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class LocationPickActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_location_pick)
    }
}
