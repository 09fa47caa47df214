/*
 * Checks, under Robolectric, the screen that lets a signed-in user add cart lines to an already
 * placed order (order 104). Each test seeds the local item table, opens EditOrderActivity and then
 * the EditOrderPaymentActivity it starts, and reads totals, rows and the BackendServer's stored
 * orders and bills. Proceeding always ends through closesWithOk, which hands the editor's result
 * back to the EditOrderActivity kept in join. The kit-gateway test changes
 * AppUtils.editOrderCODEnabled and restores it in a finally block, because that flag outlives a
 * single test.
 */
package com.telbefen.user.activities.editOrder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.easebuzz.payment.kit.PWECouponsActivity
import com.razorpay.PaymentData
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.cart
import com.telbefen.stub.backend.objs
import com.telbefen.stub.backend.str
import com.telbefen.user.R
import com.telbefen.user.activities.payment.PaymentActivity
import com.telbefen.user.activities.payment.idleUntil
import com.telbefen.user.activities.payment.razorpayOptions
import com.telbefen.user.activities.payment.signIn
import com.telbefen.user.activities.payment.started
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.database.categories.UomModel
import com.telbefen.user.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditOrderPaymentActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so that closesWithOk can hand the editor's result back to the activity that opened it.
     */
    private lateinit var join: EditOrderActivity

    /** Order 104 (cash, 250: a banana and 2 kg rice, 50 of it from the wallet, no cash for redemptions) in the cart with 0.33 kg tomato more. */
    @Before
    fun setUp() {
        signIn()
        // Set false so the first editor does not show the wallet card;
        // placedOrderAndTheCartsChange switches it on for a second editor.
        AppUtils.isWalletEnabled = false
        val dao = AppDatabase.getInstance(app)!!.itemsEntityDao()
        // Clears lines left by earlier tests, so the editor sees exactly the three lines inserted
        // below.
        dao.deleteAll()
        dao.insert(ItemsEntity().apply { id = 2; itemCode = "BAN1"; name = "Banana"; price = 60.0; decimalCartQuantity = 1.0; itemUnit = "1 dozen" })
        dao.insert(ItemsEntity().apply {
            id = 6; itemCode = "RICE"; name = "Rice"
            // Rice is priced through its unit variant, not the item's own price: 2 × 95.0 for the
            // 1 kg variant 7.
            multipleUoms = arrayListOf(UomModel().apply { variantId = 7; unit = "1 kg"; price = 95.0; cartQuantity = 2.0 })
        })
        dao.insert(ItemsEntity().apply { id = 3; itemCode = "TOM1"; name = "Tomato"; price = 40.0; decimalCartQuantity = 0.33; itemUnit = "1 kg" })
    }

    /** The cart's "edit order" choice: EditOrderActivity loads the order and opens the editor with it. */
    private fun openEditor(): EditOrderPaymentActivity {
        // The extras choose the cart path for order "104"; the activity built here then starts the
        // editor, which started picks up by class name.
        join = Robolectric.buildActivity(EditOrderActivity::class.java,
            Intent().putExtra("fromView", "fromCart").putExtra("orderId", "104")).setup().get()
        return Robolectric.buildActivity(EditOrderPaymentActivity::class.java,
            started(EditOrderPaymentActivity::class.java.name)).setup().get()
    }

    /**
     * Both helpers look views up on any activity, so they work for the editor and for a later
     * second editor alike.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * isShown is false when the view or any of its parents is hidden, so a row inside a hidden
     * card counts as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown

    /** Proceed; the editor closes with RESULT_OK, which the join passes back to the cart. */
    private fun closesWithOk(editor: EditOrderPaymentActivity) {
        // The editor finishes only once the BackendServer has answered, so the looper is stepped
        // until then.
        idleUntil { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Robolectric delivers no result from one activity to another on its own, so the editor's
        // RESULT_OK is passed to join by hand.
        shadowOf(join).receiveResult(Intent(app, EditOrderPaymentActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(join.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(join).resultCode)
        // Both carts must be empty afterwards: the local item table and the server cart of user 1.
        assertEquals(listOf(true, true), listOf(AppDatabase.getInstance(app)!!.itemsEntityDao().getAllItems().isEmpty(), cart(BackendServer.state, 1).isEmpty))
    }

    /**
     * Reads the live JSON object inside the server state, so a property added to it, as in
     * cashEditHasNothingToPayOnlineSoProceedCloses, is what the editor later loads.
     */
    private fun order104() = BackendServer.state.list("orders").map { it.asJsonObject }.first { it.get("order_id").asInt == 104 }
    /**
     * Each proceed adds a bill to the order, so the last bill is the one this test produced.
     */
    private fun lastBill() = order104().objs("bills").last()

    @Test
    fun placedOrderAndTheCartsChange() {
        val editor = openEditor()
        assertEquals(listOf("Order #104", "Tomorrow, 7 AM - 11 AM", "₹ 250.00", "₹ 250.00"),
            listOf(editor.text(R.id.tvOrderId), editor.text(R.id.tv_OrderTime), editor.text(R.id.tvPOSubTotalValue), editor.text(R.id.tvPOTotalValue)))
        assertEquals(listOf(true, false, "- ₹ 50.00"),
            listOf(editor.shown(R.id.rlPOMoneyDetails), editor.shown(R.id.rlPOCoinDetails), editor.text(R.id.tvPOMoneyValue)))
        // The added line is 0.33 kg × 40.0 = 13.20, rounded off by −0.20 to 13.00; payable is 250
        // − 50 from the wallet + 13 = 213.00.
        assertEquals(listOf("₹ 13.20", "- ₹ 0.20", "₹ 13.00", "₹ 213.00"), listOf(editor.text(R.id.tvCOSubTotalValue),
            editor.text(R.id.tvCORoundOffValue), editor.text(R.id.tvCOTotalValue), editor.text(R.id.tvCOPayableTotalValue)))
        // Three lines: banana, rice and tomato.
        assertEquals(3, editor.findViewById<RecyclerView>(R.id.rvOrderedItems).adapter!!.itemCount)
        assertEquals(listOf(true, false), listOf(editor.shown(R.id.rlPMUpi), editor.shown(R.id.rlPMPayOnDelivery)))

        // A second editor opened with the wallet on shows the money switch, and it starts
        // unchecked.
        AppUtils.isWalletEnabled = true
        val withWallet = openEditor()
        idleUntil { withWallet.shown(R.id.cvMoney) }
        assertEquals(listOf(true, false), listOf(withWallet.shown(R.id.swMoney), withWallet.findViewById<SwitchCompat>(R.id.swMoney).isChecked))
    }

    @Test
    fun methodChangedThroughPickerThenProceedOpensRazorpayAndSuccessCloses() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.llPaymentMethod).performClick()
        // The editor asks the picker for a method, passing its current sub-method, which is upi.
        val toPicker = started(PaymentActivity::class.java.name)
        assertEquals("upi", toPicker.getStringExtra("sub_payment_method"))
        val picker = Robolectric.buildActivity(PaymentActivity::class.java, toPicker).setup().get()
        // Pay on delivery is disabled in the picker for this order.
        assertFalse(picker.findViewById<View>(R.id.cvPaymentPayOnDelivery).isEnabled)
        picker.findViewById<View>(R.id.cvPaymentCard).performClick()
        // The picker's result is fed back into the editor by hand, after which the card row
        // replaces the UPI row.
        shadowOf(editor).receiveResult(toPicker, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(editor.shown(R.id.rlPMCard))
        assertFalse(editor.shown(R.id.rlPMUpi))

        editor.findViewById<View>(R.id.btnProceedToPay).performClick()
        val options = razorpayOptions()
        // The bill carries only the added 13.0, while Razorpay below is asked for the whole
        // payable.
        assertEquals(listOf("razorpay", "card", 13.0, options.getString("order_id")), listOf(lastBill().str("payment_method"),
            order104().str("sub_payment_method"),
            lastBill().get("total").asDouble, lastBill().str("razorpay_order_id")))
        // Razorpay takes amounts in paise: 213.00 × 100 = 21300.
        assertEquals(21300.0, options.getDouble("amount"), 0.01)
        editor.onPaymentSuccess("pay_1", PaymentData())
        closesWithOk(editor)
    }

    @Test
    fun cashEditHasNothingToPayOnlineSoProceedCloses() {
        // Allowing cash for redemptions on the stored order turns the edit into a cash bill, so
        // proceeding never opens a gateway.
        order104().addProperty("enable_cod_for_redemption", true)
        val editor = openEditor()
        editor.findViewById<View>(R.id.btnProceedToPay).performClick()
        closesWithOk(editor)
        assertEquals(listOf("cash", null), listOf(lastBill().str("payment_method"), lastBill().str("razorpay_order_id")))
        // The tomato line joins the order's two original lines.
        assertEquals(3, order104().getAsJsonArray("items").size())
    }

    @Test
    fun unpaidEasebuzzKitTellsSupportAndCloses() {
        // Switches the BackendServer's gateway setting, so proceeding starts the kit's
        // PWECouponsActivity instead of Razorpay Checkout.
        BackendServer.state.settings().addProperty("payment_gateway", "easebuzz")
        // With cash on delivery off for edits, UPI is the method the editor starts with.
        AppUtils.editOrderCODEnabled = false
        try {
            val editor = openEditor()
            assertTrue(editor.shown(R.id.rlPMUpi))
            editor.findViewById<View>(R.id.btnProceedToPay).performClick()
            val toKit = started(PWECouponsActivity::class.java.name)
            // The kit's access_key is the id the bill keeps under razorpay_order_id, whichever
            // gateway is set.
            assertEquals(lastBill().str("razorpay_order_id"), toKit.getStringExtra("access_key"))
            val kit = Robolectric.buildActivity(PWECouponsActivity::class.java, toKit).setup().get()
            // The kit is closed without answering, which the editor treats as an unpaid result.
            kit.finish()
            shadowOf(editor).receiveResult(toKit, shadowOf(kit).resultCode, shadowOf(kit).resultIntent)
            assertEquals("Payment failed! Please contact support.", ShadowToast.getTextOfLatestToast())
            closesWithOk(editor)
        } finally {
            // Restored here so that a failure above cannot leave cash on delivery off for later
            // tests.
            AppUtils.editOrderCODEnabled = true
        }
    }
}
