/*
 * Holds the shared helpers that the payment tests use, and the tests of the method picker and of
 * placing an order. idleUntil steps the paused main looper and sleeps between steps, because the
 * BackendServer answers on its own thread. signIn must run first so that frames wait for those
 * steps and the server starts empty with user 1 signed in. started and razorpayOptions read
 * intents only after that waiting. The tests go from the cart or checkout to PaymentActivity, then
 * to Razorpay Checkout or the kit activity, and end on the thank-you screen.
 */
package com.telbefen.user.activities.payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.easebuzz.payment.kit.PWECouponsActivity
import com.razorpay.OpinionatedSoln
import com.razorpay.PaymentData
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.cart
import com.telbefen.stub.backend.str
import com.telbefen.user.BuildConfig
import com.telbefen.user.R
import com.telbefen.user.activities.cart.CartActivity
import com.telbefen.user.activities.cart.CheckoutActivity
import com.telbefen.user.activities.thankyou.ThankYouOrderActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.utils.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.time.Duration

/**
 * Runs the paused main looper in frame steps (up to 10 s) until [done]: the stand-in answers on its own thread.
 * Frames wait for these steps (signIn), so that a turning spinner cannot keep the looper busy for ever.
 */
fun idleUntil(done: () -> Boolean) {
    // Each round moves the looper clock 20 ms and then sleeps 10 ms of real time; after 1000
    // rounds without done the test fails.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/**
 * Signs in the seeded individual user on a fresh stand-in; frames wait for idleUntil's clock steps. Razorpay's
 * integration check (it looks up its newest version online whenever a BuildConfig class exists) counts as done.
 */
fun signIn() {
    // With the choreographer paused, frames run only when idleUntil moves the clock.
    ShadowChoreographer.setPaused(true)
    // Set on Razorpay's class before any checkout opens, so it never starts its version check.
    OpinionatedSoln.alertShownForStatus = true
    val app = RuntimeEnvironment.getApplication()
    // The server listens on the port of the app's BASE_URL, so the app's requests reach it.
    BackendServer.start(URI(BuildConfig.BASE_URL).port)
    // Reset so every sign-in, including the second one inside a test, starts from the seeded
    // state.
    BackendServer.reset()
    // Stores a token for the seeded number, so screens act as that signed-in user without a login
    // screen.
    Preferences.setSharedPreferenceString(app, "access_token", BackendServer.tokenFor("+919876543210"))
    Preferences.setSharedPreferenceString(app, Preferences.USER_TYPE, "individual")
}

/** The next activity started as [className] (others are skipped), once the stand-in has answered. */
fun started(className: String): Intent {
    val shadow = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    idleUntil {
        // Drains the queue of started intents and drops those with another class; break ends the
        // drain when the queue is empty, and idleUntil then steps the looper and tries again.
        while (found == null) found = (shadow.nextStartedActivity ?: break).takeIf { it.component?.className == className }
        found != null
    }
    return found!!
}

/** The options handed to Razorpay Checkout, once it opened. */
fun razorpayOptions() = JSONObject(started("com.razorpay.CheckoutActivity").getStringExtra("OPTIONS")!!)

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = signIn()

    /** PaymentActivity with EditOrderPaymentActivity's extras. */
    private fun picker(vararg extras: Pair<String, Any?>): PaymentActivity = Robolectric.buildActivity(
        PaymentActivity::class.java, Intent(app, PaymentActivity::class.java).putExtras(bundleOf(*extras))
    ).setup().get()

    // Compares the background's resource id, which is how the picker marks the chosen method.
    private fun Activity.selected(id: Int) =
        shadowOf(findViewById<View>(id).background).createdFromResId == R.drawable.bg_payment_selected

    @Test
    fun pickerHighlightsBlocksAndHidesCashAndReturnsEachLabel() {
        // The picker opened from the edit screen, with card preset, shows no proceed button: a
        // click on a method returns at once.
        val card = picker("sub_payment_method" to "card", "applied_coupon" to "")
        assertTrue(card.selected(R.id.cvPaymentCard))
        assertFalse(card.selected(R.id.cvPaymentPayOnDelivery))
        assertFalse(card.findViewById<View>(R.id.btn_proceed).isShown)
        // A null sub-method selects pay on delivery; an individual user does not see business pay
        // later.
        val cash = picker("sub_payment_method" to null)
        assertTrue(cash.selected(R.id.cvPaymentPayOnDelivery))
        assertFalse(cash.findViewById<View>(R.id.cvPaymentBusinessPayLater).isShown)

        // With a coupon applied and cash disabled for offers, pay on delivery is disabled and
        // explained by the coupon text.
        val coupon = picker("sub_payment_method" to "upi", "disable_cod_for_offers" to true, "applied_coupon" to "7")
        assertFalse(coupon.findViewById<View>(R.id.cvPaymentPayOnDelivery).isEnabled)
        assertEquals(app.getString(R.string.not_applicable_for_coupon), coupon.findViewById<android.widget.TextView>(R.id.payOnDeliveryNotAvailable).text)
        // Adding enable_cod_for_redemption false changes the explanation to the reward-redemption
        // text.
        val rewards = picker("sub_payment_method" to "upi", "disable_cod_for_offers" to true, "applied_coupon" to "7", "enable_cod_for_redemption" to false)
        assertEquals(app.getString(R.string.not_applicable_for_reward_redemption), rewards.findViewById<android.widget.TextView>(R.id.payOnDeliveryNotAvailable).text)
        // With enable_code false, cash is hidden outright instead of being disabled.
        val off = picker("sub_payment_method" to "upi", "enable_code" to false)
        assertFalse(off.findViewById<View>(R.id.cvPaymentPayOnDelivery).isShown)
        assertFalse(off.findViewById<View>(R.id.payOnDeliveryText).isShown)

        // mapOf keeps insertion order, so business pay later comes last and the user-type change
        // below affects only that last picker.
        val labels = mapOf(R.id.cvPaymentPayLater to R.string.pay_later, R.id.cvPaymentCard to R.string.pay_by_card,
            R.id.cvPaymentPayOnDelivery to R.string.pay_on_delivery, R.id.cvPaymentUpi to R.string.pay_by_upi,
            R.id.cvPaymentNetBanking to R.string.pay_by_net_banking, R.id.cvPaymentBusinessPayLater to R.string.pay_later_mm)
        for ((id, label) in labels) {
            if (id == R.id.cvPaymentBusinessPayLater) Preferences.setSharedPreferenceString(app, Preferences.USER_TYPE, "business")
            val activity = picker("sub_payment_method" to "upi")
            assertTrue(activity.findViewById<View>(id).isShown)
            activity.findViewById<View>(id).performClick()
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals(app.getString(label), shadowOf(activity).resultIntent.getStringExtra("payment_method"))
        }
        // The six labels and the wallet label must all be different strings: 7 in all.
        assertEquals(7, (labels.values + R.string.wallet).map { app.getString(it) }.toSet().size)
    }

    /** The cart's checkout: CheckoutActivity opens PaymentActivity, which places an online order by UPI. */
    private fun placeOrder(): Triple<CheckoutActivity, PaymentActivity, JSONObject> {
        // Checkout gets the cart as JSON lines and a 280.0 subtotal, 2 × 140.0, and starts
        // PaymentActivity for a result.
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, Intent()
            .putExtra("items", """[{"item_code":"APL1","qty":2.0}]""").putExtra("subTotal", 280.0).putExtra("couponCode", "")
        ).setup().get()
        val payment = Robolectric.buildActivity(PaymentActivity::class.java,
            shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
        // From checkout the picker shows a proceed button and uses the cvUpi entry instead of
        // cvPaymentUpi.
        assertTrue(payment.findViewById<View>(R.id.btn_proceed).isShown)
        assertFalse(payment.findViewById<View>(R.id.cvPaymentUpi).isShown)
        payment.findViewById<View>(R.id.btn_proceed).performClick()
        // Proceeding before choosing a method only shows this toast.
        assertEquals("Please Select mode of payment", ShadowToast.getTextOfLatestToast())

        payment.findViewById<View>(R.id.cvUpi).performClick()
        payment.findViewById<View>(R.id.btn_proceed).performClick()
        return Triple(checkout, payment, razorpayOptions())
    }

    private fun thankYou(payment: PaymentActivity, checkout: CheckoutActivity): Intent {
        val intent = started(ThankYouOrderActivity::class.java.name)
        assertTrue(payment.isFinishing)
        // The picker's result is fed back into checkout by hand; checkout then finishes with
        // RESULT_OK.
        shadowOf(checkout).receiveResult(Intent(app, PaymentActivity::class.java), shadowOf(payment).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).resultCode)
        assertTrue(checkout.isFinishing)
        return intent
    }

    /** The thank-you screen's title and its shown rows. */
    private fun thankYouScreen(intent: Intent): List<Any?> {
        val screen = Robolectric.buildActivity(ThankYouOrderActivity::class.java, intent).setup().get()
        val rows = listOf(R.id.tvThankYouOrderId, R.id.tvThankYouPaymentMethod, R.id.tvThankYouPaymentStatus, R.id.tvThankYouAmount)
        // The action bar title comes first, then only the rows that are shown, so a hidden amount
        // row drops out of the list.
        return listOf(screen.supportActionBar!!.title) + rows.map { screen.findViewById<TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
    }

    private val dao get() = AppDatabase.getInstance(app)!!.itemsEntityDao()

    // Every call uses id 1 and price 140.0.
    private fun local(code: String, qty: Double) =
        dao.insert(ItemsEntity().apply { id = 1; itemCode = code; name = code; price = 140.0; decimalCartQuantity = qty; availability = true })

    // Waits until the cart has loaded from the server and shows its proceed area.
    private fun openCart(): CartActivity = Robolectric.buildActivity(CartActivity::class.java).setup().get().also { cart ->
        idleUntil { cart.findViewById<View>(R.id.proceedBtnContainer).isShown }
    }

    private fun CartActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun onlineOrderIsPlacedAndRazorpayResultOpensThankYouShowingIt() {
        local("APL1", 2.0)
        val (checkout, payment, options) = placeOrder()
        // The order is stored online with its payment still pending until Razorpay answers.
        val order = BackendServer.state.list("orders").last().asJsonObject
        assertEquals(listOf("APL1", "razorpay", "pending", options.getString("order_id")),
            listOf(order.getAsJsonArray("items")[0].asJsonObject.str("item_code"), order.str("payment_method"),
                order.str("payment_status"), order.str("razorpay_order_id")))
        assertEquals("rzp_test_standin", options.getString("key"))
        // In paise: 280.00 × 100 = 28000.
        assertEquals(28000.0, options.getDouble("amount"), 0.001)
        assertEquals("upi", options.getJSONObject("prefill").getString("method"))
        // Placing the order already empties the server cart, before any payment result.
        assertTrue(cart(BackendServer.state, 1).isEmpty)

        payment.onPaymentSuccess("pay_1", PaymentData())
        val done = thankYou(payment, checkout)
        assertEquals(listOf("online", "completed", "razorpay", options.getString("order_id")), listOf(done.getStringExtra("payment_method"),
            done.getStringExtra("payment_status"), done.getStringExtra("payment_gateway"), done.getStringExtra("payment_razorpay_id")))
        // After a completed payment the amount row is hidden.
        assertEquals(listOf("Thank you", "Payment method: online", "Payment status: completed"), thankYouScreen(done))
        assertEquals(listOf(true, 0.0), listOf(dao.getAllItems().isEmpty(), Preferences.getSharedPreferenceDouble(app, "cart_count")))
        assertEquals("Total 0 item", openCart().text(R.id.tvNoOfItems))
        assertTrue(cart(BackendServer.state, 1).isEmpty)

        // Signs in again on a reset server for a second order of the same two apples.
        signIn()
        val (checkout2, payment2, _) = placeOrder()
        // A Razorpay error still leads to the thank-you screen, marked pending and showing the
        // 280.00 amount.
        payment2.onPaymentError(2, "cancelled", null)
        val pending = thankYou(payment2, checkout2)
        assertEquals(listOf("Thank you", "Payment method: online", "Payment status: pending", "Amount: ₹ 280.00"), thankYouScreen(pending))
    }

    /** A plain line above its maximum (10) is kept in the cart, which loads with checkout on; placing it is refused. */
    @Test
    fun lineAboveItsMaximumLoadsInTheCartButIsNotOrdered() {
        // 11 exceeds the line's maximum of 10.
        local("APL1", 11.0)
        val screen = openCart()
        // The server cart holds a MILK1 line as well as the local APL1 line, which is sent with
        // its full quantity of 11.
        assertEquals("""[{"item_code":"MILK1","qty":2.0},{"item_code":"APL1","qty":11.0}]""", cart(BackendServer.state, 1).toString())
        assertEquals("Total 2 items", screen.text(R.id.tvNoOfItems))
        assertTrue(screen.findViewById<View>(R.id.btnProceed).isEnabled)
        screen.findViewById<View>(R.id.btnProceed).performClick()
        // The dialog asks how to go on, and this entry starts checkout for a new order.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvNewOrder).performClick()
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started(CheckoutActivity::class.java.name)).setup().get()
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
        payment.findViewById<View>(R.id.cvUpi).performClick()
        payment.findViewById<View>(R.id.btn_proceed).performClick()
        // The refusal arrives as the server's validation text for the quantity.
        idleUntil { ShadowToast.getTextOfLatestToast() == "The quantity may not be greater than 10." }
        // After the refusal user 1 has 4 orders.
        assertEquals(4, BackendServer.state.list("orders").count { it.asJsonObject.get("user_id").asInt == 1 })
    }

    @Test
    fun otherGatewayOpensEasebuzzKitWhoseAnswerOpensThankYou() {
        // Changes only the BackendServer's gateway setting; the picker flow stays the same as for
        // Razorpay.
        BackendServer.state.settings().addProperty("payment_gateway", "easebuzz")
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, Intent()
            .putExtra("items", """[{"item_code":"BAN1","qty":1.0}]""").putExtra("subTotal", 60.0)).setup().get()
        val payment = Robolectric.buildActivity(PaymentActivity::class.java,
            shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
        payment.findViewById<View>(R.id.cvCard).performClick()
        payment.findViewById<View>(R.id.btn_proceed).performClick()
        val toKit = started(PWECouponsActivity::class.java.name)
        // The kit's access_key is the id the new order keeps under razorpay_order_id.
        assertEquals(BackendServer.state.list("orders").last().asJsonObject.str("razorpay_order_id"), toKit.getStringExtra("access_key"))

        val kit = Robolectric.buildActivity(PWECouponsActivity::class.java, toKit).setup().get()
        // Answering with the success status makes the payment screen report a completed payment
        // with easebuzz as its gateway.
        kit.answer("payment_successfull")
        shadowOf(payment).receiveResult(toKit, shadowOf(kit).resultCode, shadowOf(kit).resultIntent)
        val done = thankYou(payment, checkout)
        assertEquals(listOf("completed", "easebuzz"), listOf(done.getStringExtra("payment_status"), done.getStringExtra("payment_gateway")))
    }
}
