/*
 * Exercises the wallet screen: the balance and coin totals, the transaction list, where each row
 * and header link leads, the texts and rows chosen by the wallet and rewards flags, and adding
 * money through the bottom sheet and the gateway callbacks. Each test signs in against the reset
 * backend, builds the activity and waits for its fetch before reading views. opens taps a view and
 * pops the next started intent, so each call sees only the screen that tap launched.
 */
package com.telbefen.user.activities.wallet

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.dbl
import com.telbefen.stub.backend.wallet
import com.telbefen.stub.backend.walletState
import com.telbefen.user.R
import com.telbefen.user.activities.CustomBrowserActivity
import com.telbefen.user.activities.tracking.StoreOrderActivity
import com.telbefen.user.activities.tracking.TrackOrderActivity
import com.telbefen.user.activities.wallet.earncoins.EarnCoinsActivity
import com.telbefen.user.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {

    @Before
    fun setUp() = signIn()

    private fun start(): WalletActivity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()

    private fun WalletActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun WalletActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The balance text stays empty until the wallet fetch lands, so a non-empty value marks the
     * screen as loaded.
     */
    private fun WalletActivity.loaded(): WalletActivity = apply { waitFor { text(R.id.tvWalletBalanceValue).isNotEmpty() } }

    /** The screen a tap on [view] opens: its class and its order id or page URL. */
    private fun WalletActivity.opens(view: View): List<Any?> {
        view.performClick()
        val intent = shadowOf(this).nextStartedActivity
        // Order rows carry order_id and info links carry browser_info_url; a screen with neither
        // yields null.
        return listOf(intent.component!!.className, intent.getStringExtra("order_id") ?: intent.getStringExtra("browser_info_url"))
    }

    @Test
    fun balancesTransactionsAndTheScreensTheyOpen() {
        // Only onCreate has run at this point, so the info URL is not fetched yet and a tap on the
        // wallet header just toasts. The rest of the lifecycle runs afterwards.
        val created = Robolectric.buildActivity(WalletActivity::class.java).create()
        val a = created.get()
        a.findViewById<View>(R.id.rlMMWalletTop).performClick()
        assertEquals("Please check again after some time.", ShadowToast.getTextOfLatestToast())
        created.start().resume().visible()
        a.loaded()
        // The balance shows without decimals, unlike the two-decimal amounts in the transaction
        // rows.
        assertEquals(listOf("₹ 250", "10"), listOf(a.text(R.id.tvWalletBalanceValue), a.text(R.id.tvCoinsBalanceValue)))
        val rows = a.findViewById<RecyclerView>(R.id.rvTransactions)
        waitFor { rows.childCount == 2 }
        assertEquals("- ₹ 120.00", rows.getChildAt(0).findViewById<TextView>(R.id.tvTransactionAmount).text.toString())
        // With transactions present, view all shows and the empty placeholder hides.
        assertEquals(listOf(true, false), listOf(a.shown(R.id.viewAll), a.shown(R.id.rlEmptyTransactions)))

        // Rows open different screens per order: the first row (order 103) opens
        // StoreOrderActivity, and the second (order 101) opens TrackOrderActivity.
        assertEquals(listOf(StoreOrderActivity::class.java.name, "103"), a.opens(rows.getChildAt(0)))
        assertEquals(listOf(TrackOrderActivity::class.java.name, "101"), a.opens(rows.getChildAt(1)))
        assertEquals(listOf(CustomBrowserActivity::class.java.name, "https://telbefen.example/wallet-info"), a.opens(a.findViewById(R.id.rlMMWalletTop)))
        assertEquals(listOf(CustomBrowserActivity::class.java.name, "https://telbefen.example/rewards-info"), a.opens(a.findViewById(R.id.rlMMRewardsTop)))
        assertEquals(listOf(EarnCoinsActivity::class.java.name, null), a.opens(a.findViewById(R.id.rlMMCoinsFooter)))
        assertEquals(listOf(TransactionHistoryActivity::class.java.name, null), a.opens(a.findViewById(R.id.viewAll)))
        a.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun emptyTransactionsAndKycNotDone() {
        // A second phone number, whose wallet has no transactions and no completed KYC. Signing in
        // again replaces the token that setUp stored.
        signIn("+919812345678")
        val a = start().loaded()
        assertEquals(listOf(true, false, false), listOf(a.shown(R.id.rlEmptyTransactions), a.shown(R.id.viewAll), a.shown(R.id.ivRightArrow)))
        // Without KYC, add money opens the KYC screen rather than the add-money flow.
        assertEquals(listOf(KYCDetailsActivity::class.java.name, null), a.opens(a.findViewById(R.id.llAddMoney)))
    }

    @Test
    fun headerTitleDescriptionAndRowsByFlags() {
        AppUtils.rewardsMessage = "Earn a coin for every ₹ 100."
        // Each case holds the wallet flag, the rewards flag, then the expected header, money text
        // and description. Ints are string resources resolved per activity, and the one plain
        // string is compared as is. With both flags off, the screen falls back to the combined
        // wallet-and-rewards texts.
        val cases = listOf(
            listOf(true, true, R.string.mm_wallet, R.string.wallet_and_rewards, R.string.wallet_and_rewards_description),
            listOf(true, false, R.string.mm_wallet, R.string.wallet, R.string.wallet_description),
            listOf(false, true, R.string.mm_rewards, R.string.rewards, AppUtils.rewardsMessage),
            listOf(false, false, R.string.mm_wallet, R.string.wallet_and_rewards, R.string.wallet_and_rewards_description))
        for (case in cases) {
            AppUtils.isWalletEnabled = case[0] as Boolean
            AppUtils.isRewardsEnabled = case[1] as Boolean
            // The flags are read when the activity starts, so each case builds a fresh one after
            // setting them.
            val a = start()
            val expected = case.drop(2).map { if (it is Int) a.getString(it) else it }
            assertEquals(expected, listOf(a.text(R.id.tvHeaderTitle), a.text(R.id.mmMoneyText), a.text(R.id.mmWalletRewardsDescription)))
            // The balance and add money follow the wallet flag, and the coins row follows the
            // rewards flag.
            assertEquals(case.take(2), listOf(a.shown(R.id.tvWalletBalanceValue) && a.shown(R.id.llAddMoney), a.shown(R.id.llCoinsBalance)))
        }
    }

    @Test
    fun sheetAmountPaidThroughGatewayShowsNewBalance() {
        val a = start().loaded()
        a.findViewById<View>(R.id.llAddMoney).performClick()
        var sheet: View? = null
        // The sheet's view exists only after its fragment transaction runs on the looper, so the
        // test polls for it.
        waitFor { sheet = a.supportFragmentManager.fragments.filterIsInstance<AddMoneyBottomFragment>().firstOrNull()?.view; sheet != null }
        val presets = sheet!!.findViewById<RecyclerView>(R.id.rvAmountList)
        waitFor { presets.childCount == 3 }
        presets.getChildAt(2).performClick()
        sheet!!.findViewById<View>(R.id.btnContinue).performClick()
        val options = checkoutOptions(a)
        // Razorpay amounts are in paise: the third preset's ₹500 becomes 50000. The notes carry
        // the wallet id that the webhook credits.
        assertEquals(listOf(50000, "W1"), listOf(options.getInt("amount"), options.getJSONObject("notes").getString("wallet_id")))

        gatewayCaptures(options)
        a.onPaymentSuccess("pay_1", null)
        // After the success toast the screen refetches: 250 + 500 shows as ₹ 750, and the new
        // credit lands at the top of a three-row list.
        assertEquals("Successfully added money to your wallet.", ShadowToast.getTextOfLatestToast())
        waitFor { a.text(R.id.tvWalletBalanceValue) == "₹ 750" }
        val rows = a.findViewById<RecyclerView>(R.id.rvTransactions)
        waitFor { rows.childCount == 3 }
        assertEquals("+ ₹ 500.00", rows.getChildAt(0).findViewById<TextView>(R.id.tvTransactionAmount).text.toString())
    }

    @Test
    fun failedPaymentBannerAndNoGatewayOrder() {
        val a = start().loaded()
        a.onAmountSelected(100.0)
        checkoutOptions(a)
        // With no webhook sent, the error callback shows the failed banner, which hides itself
        // after three seconds of looper time, and the balance stays at 250.
        a.onPaymentError(0, "Payment cancelled", null)
        assertTrue(a.shown(R.id.llAddMoneyFailed))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(false, a.shown(R.id.llAddMoneyFailed))
        assertEquals(250.0, wallet(BackendServer.state, 1).dbl("wallet_balance"), 0.0)

        // With the gateway turned off in the backend state, the next selection ends in a toast
        // instead of a checkout screen.
        walletState(BackendServer.state).addProperty("gateway_enabled", false)
        a.onAmountSelected(100.0)
        waitFor { ShadowToast.getTextOfLatestToast() == "Not available, please tray again later." }
    }
}
