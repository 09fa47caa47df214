package com.telbefen.user.activities.main

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.gauravk.bubblenavigation.BubbleNavigationLinearView
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_main)
    }

    companion object {
        var viewPager: ViewPager? = null
        var bubbleNavigationLinearView: BubbleNavigationLinearView? = null

        fun updateCartCount() {}

        fun refreshHomeWithoutLoading(itemCode: String?, qty: Double) {}
    }
}
