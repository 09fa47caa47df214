/*
 * Home shell: a four-page ViewPager driven by the bubble navigation bar, plus a cart count label
 * that opens the cart. The pager, the bar and the label live in companion fields, so other screens
 * can switch pages or refresh the count without a reference to this activity. onCreate sets them,
 * so they always point at the latest instance.
 */
package com.telbefen.user.activities.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gauravk.bubblenavigation.BubbleNavigationLinearView
import com.telbefen.user.R
import com.telbefen.user.activities.cart.CartActivity
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.fragments.AccountFragment
import com.telbefen.user.fragments.orders.YourOrdersFragment

/** Pages 0 and 1 have no content here; page 2 is the orders list, page 3 the account, shown first. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_main)
        layoutInflater.inflate(R.layout.activity_main, content_frame)
        viewPager = findViewById(R.id.viewPager)
        bubbleNavigationLinearView = findViewById(R.id.bubbleNavigation)
        tvCartCount = findViewById(R.id.tvCartCount)
        // With RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so the orders and
        // account pages run their onResume work only while shown.
        viewPager!!.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 4
            override fun getItem(position: Int): Fragment = when (position) {
                2 -> YourOrdersFragment()
                3 -> AccountFragment.getInstance(position)
                else -> Fragment()
            }
        }
        // The bar's item index is used directly as the page index, so the bar items and the pages
        // must stay in the same order.
        bubbleNavigationLinearView!!.setNavigationChangeListener { viewPager!!.currentItem = it }
        bubbleNavigationLinearView!!.setCurrentActiveItem(3)
        tvCartCount!!.setOnClickListener { startActivity(Intent(this, CartActivity::class.java)) }
        // Both push services post only with this permission (Android 13 and later): asked for once here.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every return, because the cart screens change the table while this activity
        // is paused.
        updateCartCount()
    }

    companion object {
        var viewPager: ViewPager? = null
        var bubbleNavigationLinearView: BubbleNavigationLinearView? = null
        private var tvCartCount: TextView? = null

        fun updateCartCount() {
            // Does nothing until onCreate has set the label.
            val view = tvCartCount ?: return
            // Counted from the local cart table, which each change in the cart writes: a unit line by its units.
            val count = AppDatabase.getInstance(view.context)!!.itemsEntityDao().getAllItems().sumOf { item ->
                item.multipleUoms?.takeIf { it.isNotEmpty() }?.sumOf { it.cartQuantity } ?: item.decimalCartQuantity
            }
            // Whole counts drop the fraction: 3.0 shows as 3, and 3.5 stays 3.5.
            view.text = view.context.getString(R.string.main_cart, if (count % 1 == 0.0) count.toInt().toString() else count.toString())
        }

        // No home list here: only the cart count follows the change.
        fun refreshHomeWithoutLoading(itemCode: String?, qty: Double) {
            updateCartCount()
        }
    }
}
