package com.telbefen.user.activities.launch

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class LaunchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_launch)
    }
}
