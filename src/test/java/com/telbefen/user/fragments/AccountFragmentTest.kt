/*
 * Runs the main activity, opened on its account page, against the local backend. The tests cover
 * the cart count, the move to the orders page, the greeting, the wallet row, the rows that open
 * other screens, and logout. Each test starts a fresh MainActivity after setting the flags and
 * preferences it reads at start. started pops the next launched intent, so each check sees only
 * the screen its tap opened.
 */
package com.telbefen.user.fragments

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.stub.backend.BackendServer
import com.telbefen.user.BuildConfig
import com.telbefen.user.R
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.database.categories.UomModel
import com.telbefen.user.database.oauth.OAuthModel
import com.telbefen.user.database.profile.Data
import com.telbefen.user.database.profile.Profile
import com.telbefen.user.fragments.orders.YourOrdersFragment
import com.telbefen.user.models.YourOrderModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The same backend setup as the wallet tests, plus a user type and the business contact
        // values that the account page shows.
        BackendServer.start(URI(BuildConfig.BASE_URL).port)
        BackendServer.reset()
        Preferences.setSharedPreferenceString(app, "access_token", BackendServer.tokenFor("+919876543210"))
        Preferences.setSharedPreferenceString(app, Preferences.USER_TYPE, "individual")
        AppUtils.isWalletEnabled = true
        AppUtils.isRewardsEnabled = true
        AppUtils.showReferAndEarn = true
        AppUtils.businessContact = "+918000000000"
        AppUtils.businessWhatsapp = "+918000000001"
        AppUtils.businessWhatsappMessage = "Talk to us"
    }

    private fun waitUntil(cond: () -> Boolean) {
        // Checks first, then advances the looper clock by 20 ms so delayed posts run, and sleeps
        // 10 ms of real time for backend replies; the loop gives up after 500 rounds.
        for (i in 0 until 500) {
            if (cond()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MainActivity.view(id: Int): View = findViewById(id)
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity
    /**
     * Compares by simple class name, so the tests need not import each target activity.
     */
    private fun MainActivity.startedName() = started().component!!.className.substringAfterLast('.')

    @Test
    fun opensOnAccountThenYourOrdersShowsPage2WithTheStandInsOrders() {
        val dao = AppDatabase.getInstance(app)!!.itemsEntityDao()
        dao.insert(ItemsEntity().apply { id = 1; itemCode = "APL1"; decimalCartQuantity = 2.5 })
        // RICE counts through its unit's cartQuantity, not its decimalCartQuantity: 2.5 + 1.0
        // gives Cart (3.5), and the 9.0 is ignored.
        dao.insert(ItemsEntity().apply { id = 6; itemCode = "RICE"; decimalCartQuantity = 9.0; multipleUoms = arrayListOf(UomModel().apply { cartQuantity = 1.0 }) })
        val activity = start().get()
        // On start the activity asks for notification permission and opens on page 3, the account
        // page.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(3, MainActivity.viewPager!!.currentItem)
        assertEquals(VISIBLE, activity.view(R.id.layoutYourOrder).visibility)
        assertEquals("Cart (3.5)", activity.text(R.id.tvCartCount))
        dao.deleteAll()
        dao.insert(ItemsEntity().apply { id = 1; itemCode = "APL1"; decimalCartQuantity = 2.0 })
        // refreshHomeWithoutLoading recounts from the table: a whole 2.0 shows as Cart (2), with
        // no decimal.
        MainActivity.refreshHomeWithoutLoading("APL1", 0.0)
        assertEquals("Cart (2)", activity.text(R.id.tvCartCount))
        activity.view(R.id.tvCartCount).performClick()
        assertEquals("CartActivity", activity.startedName())

        activity.view(R.id.layoutYourOrder).performClick()
        // The your-orders row switches the pager to page 2 and selects the matching bubble.
        assertEquals(2, MainActivity.viewPager!!.currentItem)
        assertTrue(activity.findViewById<ViewGroup>(R.id.bubbleNavigation).getChildAt(2).isSelected)
        val rvOrders = activity.supportFragmentManager.fragments.first { it is YourOrdersFragment }.view as RecyclerView
        // Four orders fill the list, the newest, TF0104, first; tapping it tracks order 104.
        waitUntil { rvOrders.adapter!!.itemCount == 4 && rvOrders.childCount > 0 }
        val row = rvOrders.getChildAt(0)
        assertEquals(listOf("TF0104", "Pending", "₹ 250.00"), listOf(R.id.tvOrderCode, R.id.tvOrderStatus, R.id.tvOrderTotal).map { row.findViewById<TextView>(it).text.toString() })
        row.performClick()
        val track = activity.started()
        assertEquals(listOf("TrackOrderActivity", "104"), listOf(track.component!!.className.substringAfterLast('.'), track.getStringExtra("order_id")))
    }

    @Test
    fun greetsTheStoredUser() {
        AppDatabase.getInstance(app)!!.userData().insertUserData(Data().apply { dataId = 1; name = "Asha Rao"; phone = "+919876543210" })
        val activity = start().get()
        waitUntil { activity.text(R.id.tv_userName) == "Hi, Asha Rao!" }
        // The pager drops the page's view and makes it anew; its observers go with the old view.
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount
        // Leaving for page 0 and returning to page 3 drops and rebuilds the account page's view.
        MainActivity.viewPager!!.setCurrentItem(0, false)
        MainActivity.viewPager!!.setCurrentItem(3, false)
        waitUntil { activity.text(R.id.tv_userName) == "Hi, Asha Rao!" }
        // Equal counts show that the rebuilt view's observers replaced the old ones instead of
        // piling up.
        assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
    }

    @Test
    fun walletRowFollowsTheWalletAndRewardsFlagsAndSeenBadges() {
        // Flags and seen-badge preferences are set before each fresh start, because the page reads
        // them there; seen lists the badge keys marked as hidden.
        fun row(wallet: Boolean, rewards: Boolean, vararg seen: String): List<Any> {
            AppUtils.isWalletEnabled = wallet
            AppUtils.isRewardsEnabled = rewards
            for (key in listOf(Preferences.HIDE_WALLET_BADGE, Preferences.HIDE_REWARDS_BADGE)) Preferences.setBoolean(app, key, key in seen)
            val a = start().get()
            return listOf(a.view(R.id.layoutWallet).visibility, a.text(R.id.tvWalletRewards), a.view(R.id.ivWalletTagNew).visibility)
        }
        val wallet = Preferences.HIDE_WALLET_BADGE
        // The new tag shows while any enabled feature's badge is unseen. With both features on, it
        // shows when only the wallet badge is seen and hides when both are seen. It hides for
        // wallet alone with that badge seen and shows for rewards alone. With both off, the whole
        // row hides.
        assertEquals(listOf(VISIBLE, "Wallet & Rewards", VISIBLE), row(true, true, wallet))
        assertEquals(listOf(VISIBLE, "Wallet & Rewards", GONE), row(true, true, wallet, Preferences.HIDE_REWARDS_BADGE))
        assertEquals(listOf(VISIBLE, "Wallet", GONE), row(true, false, wallet))
        assertEquals(listOf(VISIBLE, "Rewards", VISIBLE), row(false, true, wallet))
        assertEquals(GONE, row(false, false)[0])
    }

    @Test
    fun rowsOpenTheirScreensAndBusinessContacts() {
        val controller = start()
        val a = controller.get()
        for ((id, name) in listOf(R.id.layoutProfile to "ProfileActivity", R.id.layoutPayment to "PaymentOptionActivity",
                R.id.layout_needHelp to "NeedHelpActivity", R.id.layoutManageAddress to "ManageAddressActivity",
                R.id.layoutStatement to "StatementsListActivity", R.id.tvInviteNow to "ReferAndEarnActivity", R.id.layoutWallet to "WalletActivity")) {
            a.view(id).performClick()
            assertEquals(name, a.startedName())
        }
        // After the wallet row is opened, a pause and resume hide the new tag, so its seen state
        // is read again on resume.
        assertEquals(VISIBLE, a.view(R.id.ivWalletTagNew).visibility)
        controller.pause().resume()
        assertEquals(GONE, a.view(R.id.ivWalletTagNew).visibility)

        // With a business contact set, the card shows, the spacer below it hides, and the
        // configured message appears.
        assertEquals(listOf(VISIBLE, GONE, "Talk to us"), listOf(a.view(R.id.cvBusinessContact).visibility, a.view(R.id.bottomExtraView).visibility, a.text(R.id.businessMessage)))
        a.view(R.id.ivBusinessContact).performClick()
        val dial = a.started()
        // The call button opens the dialer with the business number and places no call.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+918000000000"), listOf(dial.action, dial.dataString))
        a.view(R.id.ivBusinessWhatsapp).performClick()
        // No chat app is installed under Robolectric, so that button only shows a toast.
        assertEquals("Whatsapp is not installed!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutClearsTablesAndPrefsAndReturnsToLogin() {
        val db = AppDatabase.getInstance(app)!!
        db.userData().insertUserData(Data().apply { dataId = 1; name = "Asha Rao"; phone = "+919876543210" })
        db.profile().insertProfile(Profile())
        db.oAuthDao().insertOauth(OAuthModel())
        Preferences.setSharedPreferenceString(app, "fcm_token", "device-1")
        AppUtils.activeOrder = YourOrderModel()
        val a = start().get()
        a.view(R.id.logout).performClick()

        // One query sums the row counts of the three tables that logout clears.
        val c = db.openHelper.readableDatabase.query("SELECT (SELECT COUNT(*) FROM userData) + (SELECT COUNT(*) FROM profile) + (SELECT COUNT(*) FROM oauth)")
        c.moveToFirst()
        assertEquals(0, c.getInt(0))
        // Logout empties the token and user type but keeps the push token. It also clears the
        // active order and opens login as a new task, so back cannot return here.
        assertEquals(listOf("", "", "device-1"), listOf("access_token", Preferences.USER_TYPE, "fcm_token").map { Preferences.getSharedPreferenceString(app, it) })
        assertNull(AppUtils.activeOrder)
        val login = a.started()
        assertEquals("LoginActivity", login.component!!.className.substringAfterLast('.'))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
    }
}
