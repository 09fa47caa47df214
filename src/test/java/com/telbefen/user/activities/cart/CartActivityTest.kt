/*
 * Drives CartActivity under Robolectric against BackendServer, signed in through the token of the
 * seeded phone number. The cart of user 1 in the server state is read and replaced through
 * serverCart. A test seeds items in the local database or cart lines on the server, then opens the
 * cart; open waits for the proceed container to show. The test then taps views and checks texts,
 * started intents, shown dialogs and the server cart JSON. Server writes land asynchronously, so
 * every check on the server cart goes through waitUntil. signIn resets the AppUtils flags because
 * they outlive each test's activity.
 */
package com.telbefen.user.activities.cart

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.cart
import com.telbefen.user.BuildConfig
import com.telbefen.user.R
import com.telbefen.user.activities.category.SubCategoryActivity
import com.telbefen.user.activities.category.UOMDetailsFragment
import com.telbefen.user.activities.editOrder.EditOrderActivity
import com.telbefen.user.activities.login.LoginActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.activities.productdetail.ProductDetailActivity
import com.telbefen.user.activities.address.SelectAddressActivity
import com.telbefen.user.activities.wallet.WalletActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.database.categories.UomModel
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use fetches the DAO from AppDatabase.getInstance instead of
     * keeping one.
     */
    private val dao get() = AppDatabase.getInstance(app)!!.itemsEntityDao()
    private lateinit var controller: ActivityController<CartActivity>
    /**
     * Also a getter, so after open or a rebuilt controller it always returns the latest activity.
     */
    private val cart get() = controller.get()

    @Before
    fun signIn() {
        BackendServer.start(URI(BuildConfig.BASE_URL).port)
        BackendServer.reset()
        // The token is stored before any activity is built, so the cart loads as a signed-in user.
        Preferences.setSharedPreferenceString(app, "access_token", BackendServer.tokenFor("+919876543210"))
        // AppUtils holds these flags globally, so each test first resets them: signed in, no
        // active address, no pre-order notice shown, not coming from the cart.
        AppUtils.apply {
            skippedLogin = false; activeAddress = null; preOrderPopUpDisplayed = false; navigatedFromCart = false
        }
    }

    /** The stand-in's cart for user 1, replaced by [lines] (JSON cart lines). */
    private fun serverCart(lines: String? = null): String {
        // Without lines it only reads the cart. With lines it empties c one element at a time and
        // appends the parsed array, so two lines leave size 2.
        val c = cart(BackendServer.state, 1)
        if (lines != null) {
            while (c.size() > 0) c.remove(0)
            c.addAll(JsonParser.parseString(lines).asJsonArray)
        }
        return c.toString()
    }

    /**
     * Each round idles the main looper, tests the condition, then sleeps 10 ms; 1000 rounds fail
     * the test after about 10 seconds.
     */
    private fun waitUntil(cond: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun open(): CartActivity {
        controller = Robolectric.buildActivity(CartActivity::class.java).setup()
        // open treats the proceed container turning visible as the sign that the first cart load
        // has finished.
        waitUntil { v(R.id.proceedBtnContainer).visibility == View.VISIBLE }
        return cart
    }

    private fun v(id: Int): View = cart.findViewById(id)
    private fun text(id: Int) = (v(id) as TextView).text.toString()
    private fun click(id: Int) = v(id).performClick()
    private fun gone(id: Int) = v(id).visibility == View.GONE

    private fun row(list: Int, position: Int): View {
        val rv = v(list) as RecyclerView
        // Measures at 1080 px wide with no height limit, then lays out at the measured height, so
        // the rows are bound and findViewHolderForAdapterPosition can find them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Clicks a view inside the most recently shown dialog and returns that dialog, so callers can
     * check isShowing afterwards.
     */
    private fun dialogClick(id: Int): Dialog = ShadowDialog.getLatestDialog().also { it.findViewById<View>(id).performClick() }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next activity
     * started.
     */
    private fun started(): Intent = shadowOf(cart).nextStartedActivity

    /**
     * Every local item gets id 1 and price 140, and qty goes into decimalCartQuantity.
     */
    private fun local(code: String, qty: Double) = dao.insert(ItemsEntity().apply {
        id = 1; itemCode = code; name = code; price = 140.0; decimalCartQuantity = qty; availability = true
    })

    @Test
    fun opensUploadingLocalItemsThenServerCartAboveMinimumWithUnlockedCoupon() {
        local("APL1", 7.0)
        open()
        // The local APL1 line, qty 7, appears after the server's MILK1 line, so opening the cart
        // uploads the local items and keeps the server's existing lines.
        assertEquals("""[{"item_code":"MILK1","qty":2.0},{"item_code":"APL1","qty":7.0}]""", serverCart())
        assertEquals(listOf("APL1", "MILK1"), dao.getAllItems().map { it.itemCode })
        assertEquals("Total 2 items", text(R.id.tvNoOfItems))
        assertEquals("₹ 1040.00", text(R.id.tvTotalCartValue))
        // cart_count is the sum of the quantities: 2 MILK1 plus 7 APL1 gives 9.0.
        assertEquals(9.0, Preferences.getSharedPreferenceDouble(app, "cart_count"), 0.0)
        assertTrue(v(R.id.btnProceed).isEnabled)
        assertTrue(gone(R.id.tvMinimumCartCount) && gone(R.id.rlOutOfStock) && gone(R.id.llDisableOrderPlacing))
        assertEquals("SAVE50 unlocked! You save ₹50", text(R.id.tvCouponUpsell))
        assertFalse(gone(R.id.lottieCouponApplied))
        assertFalse(gone(R.id.ivUpsellBanner))
        assertEquals("You may also like", text(R.id.tvUpsellTitle))
        assertEquals(3, (v(R.id.rvCartUpsell) as RecyclerView).adapter!!.itemCount)

        click(R.id.llCouponUpsell)
        assertFalse(gone(R.id.llCouponUpsellMessage))
        // Advancing the looper clock by five seconds lets delayed hiding run; afterwards both the
        // message and the animation must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(gone(R.id.llCouponUpsellMessage) && gone(R.id.lottieCouponApplied))
    }

    @Test
    fun belowMinimumDisablesCheckoutWithMinimumAndInstantHints() {
        // The instant delivery method is stored before opening, so the Xpress minimum hint is
        // expected as well.
        Preferences.setSharedPreferenceString(app, Preferences.DELIVERY_METHOD, "instant")
        open()
        assertEquals("Total 1 item", text(R.id.tvNoOfItems))
        assertEquals("Add products more worth ₹ 440.00 to checkout", text(R.id.tvMinimumCartCount))
        assertEquals("Order for ₹200 or more to unlock Xpress!", text(R.id.tvImmediateMinimumCartCount))
        assertFalse(v(R.id.btnProceed).isEnabled)
        assertTrue(gone(R.id.llCouponUpsell))
    }

    @Test
    fun guestCartLogsInAndRestrictedAppShowsNotice() {
        // As a guest, the local APL1 is not uploaded: the count shows one item, and the server
        // cart still holds only MILK1 after the login tap.
        AppUtils.skippedLogin = true
        local("APL1", 1.0)
        open()
        assertEquals("Total 1 item", text(R.id.tvNoOfItems))
        assertEquals("Login to proceed", text(R.id.btnProceed))
        click(R.id.btnProceed)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertTrue(AppUtils.navigatedFromCart)
        assertEquals("""[{"item_code":"MILK1","qty":2.0}]""", serverCart())

        // An undeliverable active address is set before the controller is rebuilt, so the new cart
        // shows the disabled notice, as shouldRestrictHomePage would.
        AppUtils.activeAddress = AddressModel().apply { deliverable = false }
        controller = Robolectric.buildActivity(CartActivity::class.java).setup()
        assertFalse(gone(R.id.rlAppDisabled))
        assertEquals(AppUtils.appDisabledMessage, text(R.id.tvAppDisabled))
    }

    @Test
    fun quantityDeleteAndUpsellSteppersReachStandInAndTheMainCount() {
        // MainActivity is kept paused; mainCount resumes and pauses it again so it can refresh its
        // cart count before the text is read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        fun mainCount() = main.resume().pause().get().findViewById<TextView>(R.id.tvCartCount).text.toString()
        open()
        row(R.id.rvCart, 0).findViewById<View>(R.id.ivCartPlus).performClick()
        // Plus raises the local quantity from 2 to 3 at once, while the server update is awaited
        // separately.
        assertEquals(3.0, dao.getAllItems()[0].decimalCartQuantity, 0.0)
        waitUntil { serverCart() == """[{"item_code":"MILK1","qty":3.0}]""" }
        assertEquals("₹ 90.00", text(R.id.tvTotalCartValue))
        assertEquals("Cart (3)", mainCount())

        // The upsell add puts APL1 ahead of MILK1 in the server cart.
        row(R.id.rvCartUpsell, 0).findViewById<View>(R.id.tvUpsellAdd).performClick()
        waitUntil { serverCart() == """[{"item_code":"APL1","qty":1.0},{"item_code":"MILK1","qty":3.0}]""" }
        assertEquals("Total 2 items", text(R.id.tvNoOfItems))

        // Row 1 is MILK1 at this point, so deleting it leaves only APL1 on the server.
        row(R.id.rvCart, 1).findViewById<View>(R.id.ivCartDelete).performClick()
        waitUntil { serverCart() == """[{"item_code":"APL1","qty":1.0}]""" }
        // Minus on the upsell stepper at quantity 1 removes APL1, which empties both the server
        // cart and the local database.
        row(R.id.rvCartUpsell, 0).findViewById<View>(R.id.ivUpsellMinus).performClick()
        waitUntil { serverCart() == "[]" }
        assertTrue(dao.getAllItems().isEmpty())
        assertEquals("Cart (0)", mainCount())
        assertFalse(gone(R.id.llEmptyCart))
        assertEquals("Total 0 item", text(R.id.tvNoOfItems))
        click(R.id.btnBackStore)
        assertTrue(cart.isFinishing)
    }

    @Test
    fun unitsSheetStepsUnitsAndDeletesTheItem() {
        // RICE carries unit lines in place of a qty: unit id 7 at quantity 1.
        serverCart("""[{"item_code":"RICE","uom":[{"id":7,"qty":1.0}]}]""")
        open()
        row(R.id.rvCart, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single fails unless exactly one units sheet is attached after the row tap.
        val sheet = cart.supportFragmentManager.fragments.filterIsInstance<UOMDetailsFragment>().single()
        val rows = sheet.requireView().findViewById<android.view.ViewGroup>(R.id.llUomList)
        fun tap(unit: Int, button: Int) = rows.getChildAt(unit).findViewById<View>(button).performClick()
        assertEquals(3, rows.childCount)
        // Row 1 of the sheet is unit id 8, so plus there adds a second unit line to RICE.
        tap(1, R.id.ivUomPlus)
        waitUntil { serverCart() == """[{"item_code":"RICE","uom":[{"id":7,"qty":1.0},{"id":8,"qty":1.0}]}]""" }
        assertEquals("₹ 545.00", text(R.id.tvTotalCartValue))
        tap(2, R.id.ivUomPlus)
        tap(0, R.id.ivUomMinus)
        waitUntil { serverCart() == """[{"item_code":"RICE","uom":[{"id":8,"qty":1.0}]}]""" }
        // Removing the last chosen unit removes RICE altogether, from the server and from the
        // local database.
        tap(1, R.id.ivUomMinus)
        waitUntil { serverCart() == "[]" }
        assertTrue(dao.getAllItems().isEmpty())

        // The upsell stepper's call with only the second unit chosen keeps the item.
        cart.updateCartUpsell(ItemsEntity().apply {
            id = 6; itemCode = "RICE"; name = "Rice"; availability = true
            multipleUoms = arrayListOf(UomModel().apply { variantId = 7; availability = true },
                UomModel().apply { variantId = 8; availability = true; cartQuantity = 1.0 })
        }, View(cart))
        waitUntil { serverCart() == """[{"item_code":"RICE","uom":[{"id":8,"qty":1.0}]}]""" }
    }

    @Test
    fun outOfStockDialogCancelsThenRemovesWithoutCheckout() {
        // ONI1 is expected to count as out of stock: its row shows, and proceed opens a dialog
        // naming Onion instead of checkout.
        serverCart("""[{"item_code":"APL1","qty":4.0},{"item_code":"ONI1","qty":1.0}]""")
        open()
        assertFalse(gone(R.id.rlOutOfStock))
        click(R.id.btnProceed)
        assertEquals("Onion", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvItems).text.toString())
        // Cancel closes the dialog without changing the cart, so a second proceed opens the dialog
        // again.
        assertFalse(dialogClick(R.id.tvCancel).isShowing)
        click(R.id.btnProceed)
        // Remove-and-checkout drops only ONI1, and the final assert shows that no activity was
        // started.
        assertFalse(dialogClick(R.id.tvRemoveAndCheckout).isShowing)
        waitUntil { serverCart() == """[{"item_code":"APL1","qty":4.0}]""" }
        assertEquals(listOf("APL1"), dao.getAllItems().map { it.itemCode })
        assertTrue(gone(R.id.rlOutOfStock))
        assertNull(shadowOf(cart).nextStartedActivity)
    }

    @Test
    fun newOrderOpensCheckoutWithPayloadAndItsResultClosesCart() {
        serverCart("""[{"item_code":"APL1","qty":2.0},{"item_code":"OIL","uom":[{"id":12,"qty":1.0}]}]""")
        open()
        // Order 104 being active is what makes proceed offer the choice between a new order and
        // editing that order.
        assertEquals("104", AppUtils.activeOrderId)
        click(R.id.btnProceed)
        dialogClick(R.id.tvNewOrder)
        val intent = started()
        assertEquals(CheckoutActivity::class.java.name, intent.component!!.className)
        // The server's unit key "id" becomes "variant_id" in the items extra, and qty lines pass
        // through unchanged.
        assertEquals("""[{"item_code":"APL1","qty":2.0},{"item_code":"OIL","uom":[{"variant_id":12,"qty":1.0}]}]""", intent.getStringExtra("items"))
        assertEquals("2", intent.getStringExtra("total_items"))
        assertEquals(1040.0, intent.getDoubleExtra("subTotal", 0.0), 0.0)
        assertEquals(280.0, intent.getDoubleExtra("discountedSubTotal", 0.0), 0.0)
        assertEquals("SAVE50", intent.getStringExtra("couponCode"))
        assertEquals("[0, 0, 0, 0, 0, 0, 0]", intent.getStringExtra("categoryCountArray"))
        // Passing RESULT_OK back to the cart makes it finish with RESULT_OK itself.
        shadowOf(cart).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(cart.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cart).resultCode)
    }

    @Test
    fun editOrderOpensEditOrderActivity() {
        serverCart("""[{"item_code":"APL1","qty":4.0}]""")
        open()
        click(R.id.btnProceed)
        dialogClick(R.id.tvEditOrder)
        val intent = started()
        assertEquals(EditOrderActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("fromCart", "104"), listOf(intent.getStringExtra("fromView"), intent.getStringExtra("orderId")))
        // Choosing to edit the order is expected to have set the delivery method to "app".
        assertEquals("app", Preferences.getSharedPreferenceString(app, Preferences.DELIVERY_METHOD))
        shadowOf(cart).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(cart.isFinishing)
    }

    @Test
    fun editableOrderThatFailsValidationIsNotOfferedForEditing() {
        serverCart("""[{"item_code":"APL1","qty":4.0}]""")
        // Without payment_method, order 104 still loads as active, but proceed skips the choice
        // dialog and goes straight to checkout.
        BackendServer.state.list("orders").map { it.asJsonObject }.first { it.get("order_id").asInt == 104 }.remove("payment_method")
        open()
        assertEquals("104", AppUtils.activeOrderId)
        click(R.id.btnProceed)
        assertEquals(CheckoutActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun serverNoticesInstantDisabledPreOrderOnceAndOrderPlacingBlocked() {
        // Three settings are set on the server before opening: an instant delivery notice,
        // pre-order enabled and order placing paused.
        BackendServer.state.settings().apply {
            addProperty("instant_delivery_disabled_message", "No instant delivery today")
            addProperty("is_pre_order_enabled", true)
            addProperty("disable_order_placing_message", "Orders are paused")
        }
        serverCart("""[{"item_code":"APL1","qty":4.0}]""")
        AppUtils.activeAddress = AddressModel().apply { enableNextDayDelivery = true; enableInstantDelivery = true }
        open()
        assertEquals("Orders are paused", text(R.id.tvDisableOrderPlacingMessage))
        assertFalse(v(R.id.btnProceed).isEnabled)
        // The last two dialogs shown are the instant notice and then the pre-order notice, shown
        // after it.
        val (instant, preOrder) = ShadowDialog.getShownDialogs().takeLast(2)
        assertEquals(app.getString(R.string.pre_order_enabled_message), preOrder.findViewById<TextView>(R.id.dialogMessage).text)
        assertEquals("No instant delivery today", instant.findViewById<TextView>(R.id.dialogMessage).text)
        // OK on the instant notice switches the delivery method to app, turns off instant delivery
        // on the active address, and finishes the cart with RESULT_OK.
        instant.findViewById<View>(R.id.tvOk).performClick()
        assertEquals("app", Preferences.getSharedPreferenceString(app, Preferences.DELIVERY_METHOD))
        assertEquals(false, AppUtils.activeAddress!!.enableInstantDelivery)
        assertTrue(cart.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cart).resultCode)

        // preOrderPopUpDisplayed is reset only in signIn, so the second open must show exactly one
        // new dialog and must not repeat the pre-order notice.
        val shown = ShadowDialog.getShownDialogs().size
        // With next-day delivery disabled, OK on the new dialog opens SelectAddressActivity in a
        // fresh task.
        AppUtils.activeAddress = AddressModel().apply { enableNextDayDelivery = false }
        open()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk).performClick()
        val intent = started()
        assertEquals(SelectAddressActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun bannerLinksOpenItemWalletAndCategoryScreensAndBackCloses() {
        open()
        fun tap(url: String): Intent {
            // The banner URL is changed on the server. Pause and resume then make the cart reload,
            // so the next tap uses the new link.
            BackendServer.state.settings().getAsJsonArray("upsell_banner")[0].asJsonObject.addProperty("call_action_url", url)
            controller.pause().resume()
            waitUntil { v(R.id.proceedBtnContainer).visibility == View.VISIBLE }
            click(R.id.ivUpsellBanner)
            return started()
        }
        var intent = tap("telbefen://item/3")
        assertEquals(ProductDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(3, "cart"), listOf(intent.getIntExtra("itemId", 0), intent.getStringExtra("fromView")))
        assertEquals(WalletActivity::class.java.name, tap("telbefen://wallet").component!!.className)
        intent = tap("telbefen://category/12")
        assertEquals(SubCategoryActivity::class.java.name, intent.component!!.className)
        // Without a sub-category query there is no sub_category_id extra at all; with
        // ?sub-category=34 the extra carries 34.
        assertEquals(listOf(12, false), listOf(intent.getIntExtra("main_category_id", 0), intent.hasExtra("sub_category_id")))
        intent = tap("telbefen://category/12?sub-category=34")
        assertEquals(listOf(12, 34), listOf(intent.getIntExtra("main_category_id", 0), intent.getIntExtra("sub_category_id", 0)))
        click(R.id.ivBack)
        assertTrue(cart.isFinishing)
    }
}
