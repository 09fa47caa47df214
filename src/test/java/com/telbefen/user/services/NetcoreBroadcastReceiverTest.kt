/*
 * Robolectric tests for the receiver of SmartPush inbox-click broadcasts. click() sends the
 * broadcast with an smtDeeplink extra, runs the main looper past the receiver's 200 ms delay, and
 * returns whichever activity was launched. A referral link only stores its code. Deep links are
 * stored in Preferences and open either a subcategory screen or a product screen with the ids
 * parsed from the path and query.
 */
package com.telbefen.user.services

import android.content.Intent
import android.os.Looper
import com.telbefen.user.activities.category.SubCategoryActivity
import com.telbefen.user.activities.productdetail.ProductDetailActivity
import com.telbefen.user.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetcoreBroadcastReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    // Netcore's click broadcast, then the receiver's 200 ms delayed launch.
    private fun click(link: String): Intent? {
        app.sendBroadcast(Intent("com.smartech.EVENT_PN_INBOX_CLICK").putExtra("smtDeeplink", link))
        // idle() delivers the broadcast. idleFor then advances the paused looper clock by 200 ms
        // so the delayed launch actually runs; without that step no activity would be seen yet.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Reading the started activity also consumes it, so each click sees only its own launch.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun referralLinkStoresReferralCode() {
        // A referral link opens no screen at all.
        assertNull(click("smartech://refer?referral_code=FRIEND10"))
        assertEquals("FRIEND10", Preferences.getSharedPreferenceString(app, Preferences.REFERRAL_CODE))
    }

    @Test
    fun deepLinkStoresTargetAndOpensCategoryOrItem() {
        val category = click("smartech://category/12?sub-category=34")!!
        // A custom-scheme link is stored exactly as sent, including its query.
        assertEquals("smartech://category/12?sub-category=34", Preferences.getSharedPreferenceString(app, Preferences.DEEP_LINK_NAVIGATION))
        assertEquals(SubCategoryActivity::class.java.name, category.component!!.className)
        assertEquals(listOf(12, 34), listOf(category.getIntExtra("main_category_id", 0), category.getIntExtra("sub_category_id", 0)))

        val item = click("https://telbefen.com/item/55?utm_source=push")!!
        // For an https link the stored target drops the scheme and the query string, unlike the
        // custom-scheme case above.
        assertEquals("telbefen.com/item/55", Preferences.getSharedPreferenceString(app, Preferences.DEEP_LINK_NAVIGATION))
        assertEquals(ProductDetailActivity::class.java.name, item.component!!.className)
        assertEquals(55, item.getIntExtra("itemId", 0))
        // The item id is parsed with or without a query string.
        assertEquals(56, click("https://telbefen.com/item/56")!!.getIntExtra("itemId", 0))
        // A trailing slash makes both kinds of path open nothing.
        assertNull(click("https://telbefen.com/category/12/"))
        assertNull(click("https://telbefen.com/item/56/"))
    }
}
