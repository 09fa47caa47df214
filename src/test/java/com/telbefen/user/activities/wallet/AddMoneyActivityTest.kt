/*
 * Drives the add-money screen the way the wallet screen opens it, against the local backend that
 * signIn resets before each test. start waits for the wallet fetch, taps add money, and builds the
 * activity from the intent that tap started, so the balance and limits arrive with that intent.
 * continueWith types an amount, taps continue and returns the latest toast. The payment test calls
 * the gateway callbacks directly, with a webhook post in between that credits the wallet.
 */
package com.telbefen.user.activities.wallet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.dbl
import com.telbefen.stub.backend.wallet
import com.telbefen.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddMoneyActivityTest {

    @Before
    fun setUp() = signIn()

    /** AddMoneyActivity as the wallet screen opens it, once its fetch has set the balance and limits. */
    private fun start(): AddMoneyActivity {
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        waitFor { wallet.findViewById<TextView>(R.id.tvWalletBalanceValue).text.isNotEmpty() }
        wallet.findViewById<View>(R.id.btnAddMoneyToWallet).performClick()
        return Robolectric.buildActivity(AddMoneyActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
    }

    private fun AddMoneyActivity.continueWith(amount: String): String? {
        findViewById<EditText>(R.id.etAmount).setText(amount)
        findViewById<View>(R.id.btnContinue).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun balanceLimitsAndValidationMessages() {
        val a = start()
        assertEquals(listOf("₹ 250.00", "Min ₹ 10.00 - Max ₹ 5000.00"),
            listOf(R.id.tvCurrentBalance, R.id.minMaxAmount).map { a.findViewById<TextView>(it).text.toString() })
        assertEquals("Enter an amount to add to wallet", a.continueWith(""))
        assertEquals("Enter valid amount and proceed", a.continueWith("abc"))
        assertEquals("₹ 10.00 is minimum amount to add.", a.continueWith("5"))
        assertEquals("Wallet balance should not be more than ₹ 5000.0", a.continueWith("6000"))
        // The reset clears the 6000 toast, so an identical message afterwards can only come from
        // the 4800 attempt: 250 + 4800 = 5050, past the 5000 cap even though 4800 alone is under
        // it.
        ShadowToast.reset()
        assertEquals("Wallet balance should not be more than ₹ 5000.0", a.continueWith("4800"))
    }

    @Test
    fun presetsAddToTheTypedAmount() {
        val a = start()
        val presets = a.findViewById<RecyclerView>(R.id.rvAmountList)
        val amount = a.findViewById<EditText>(R.id.etAmount)
        waitFor { presets.childCount == 3 }
        // Preset taps add to the field instead of replacing it: the third and second presets
        // together give 700.0.
        presets.getChildAt(2).performClick()
        presets.getChildAt(1).performClick()
        assertEquals("700.0", amount.text.toString())
        amount.setText("4700")
        // With 4700 typed on a 250 balance, the first preset would push the total past 5000, so
        // the tap is refused with a toast and the field keeps 4700.
        presets.getChildAt(0).performClick()
        assertEquals("Wallet balance should not be more than ₹ 5000.0", ShadowToast.getTextOfLatestToast())
        assertEquals("4700", amount.text.toString())
    }

    @Test
    fun paymentFailureThenSuccess() {
        val a = start()
        a.continueWith("500")
        val options = checkoutOptions(a)
        // A failed payment only toasts, and the activity stays open so the payment can be retried.
        a.onPaymentError(0, "Payment failed", null)
        assertEquals("Adding amount to wallet failed", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)

        // The webhook credits the backend wallet. onPaymentSuccess then closes the screen, and the
        // stored balance is 250 + 500 = 750.
        gatewayCaptures(options)
        a.onPaymentSuccess("pay_1", null)
        assertEquals("Successfully added money to your wallet", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        assertEquals(750.0, wallet(BackendServer.state, 1).dbl("wallet_balance"), 0.0)
    }
}
