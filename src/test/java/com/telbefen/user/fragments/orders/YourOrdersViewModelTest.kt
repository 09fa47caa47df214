/*
 * Calls the orders view model directly against the local backend and reads each result with await.
 * The tests cover order paging, order details and their parcel round trip, adding and removing
 * cart items, and the error shapes for a rejected request and a refused connection. Before each
 * test, setUp signs in with a stored token.
 */
package com.telbefen.user.fragments.orders

import android.os.Parcel
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.cart
import com.telbefen.stub.backend.str
import com.telbefen.user.BuildConfig
import com.telbefen.user.await
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.database.categories.UomModel
import com.telbefen.user.models.YourOrderModel
import com.telbefen.user.utils.Preferences
import com.telbefen.user.utils.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class YourOrdersViewModelTest {
    private val port = URI(BuildConfig.BASE_URL).port
    private val viewModel = YourOrdersViewModel()

    @Before
    fun signIn() {
        BackendServer.start(port)
        BackendServer.reset()
        Preferences.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "access_token", BackendServer.tokenFor("+919876543210"))
    }

    private fun cartCodes() = cart(BackendServer.state, 1).map { it.asJsonObject.str("item_code") }

    @Test
    fun ordersPagesListAndDetailsWithParcelRoundTrip() {
        // Orders come newest first: 104 down to 102 on page 1, and 101 alone on page 2.
        assertEquals(listOf(104, 103, 102), viewModel.getYourOrders(1).await()!!.data!!.data!!.map { it.order_id })
        assertEquals(listOf(101), viewModel.getYourOrders(2).await()!!.data!!.data!!.map { it.order_id })
        assertEquals("TF0104", viewModel.getOrderList(1).await()!!.data!!.data!![0].orderCode)

        val order = viewModel.getOrderDetails("103").await()!!.data!!.data!!
        assertEquals(730f, order.total)
        assertEquals(listOf("RICE", "OIL"), order.items!!.map { it.itemCode })
        assertEquals(8, order.items!![0].uom!![0].variantId)

        // setDataPosition(0) rewinds the parcel after writing, since reading would otherwise start
        // past the data. The copy must keep every field, including the float total and the double
        // discount and packaging price.
        val parcel = Parcel.obtain()
        order.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = YourOrderModel.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(103, "TF0103", "delivered", 730f, 50.0, 10.0, "instant", false),
            listOf(copy.order_id, copy.orderCode, copy.active_status, copy.total, copy.discount, copy.packaging_price, copy.delivery_type, copy.isOrderEditable))
    }

    @Test
    fun addPlainAndUnitItemsThenRemove() {
        // APL1 is sent as a plain decimal quantity and RICE as variant 8 of its units; the cart
        // already holds MILK1, so MILK1 lists first.
        val apple = ItemsEntity().apply { itemCode = "APL1"; price = 140.0; decimalCartQuantity = 1.5 }
        val rice = ItemsEntity().apply {
            itemCode = "RICE"
            multipleUoms = arrayListOf(UomModel().apply { variantId = 8; price = 450.0; cartQuantity = 2.0 })
        }
        val added = viewModel.addToCart(listOf(apple, rice)).await()!!
        assertEquals(Resource.Status.SUCCESS, added.status)
        assertEquals("SAVE50 unlocked! You save ₹50", added.data!!.couponUpsell)
        assertEquals(listOf("MILK1", "APL1", "RICE"), cartCodes())

        // Removing two codes leaves RICE alone, and the coupon message changes from unlocked to
        // how much more is needed.
        val removed = viewModel.removeFromCart(listOf("APL1", "MILK1")).await()!!
        assertEquals("Add items worth ₹100.00 more to save ₹50 with SAVE50", removed.data!!.couponUpsell)
        assertEquals(listOf("RICE"), cartCodes())
    }

    @Test
    fun serverErrorAndRefusedConnection() {
        val unknown = ItemsEntity().apply { itemCode = "NOPE"; decimalCartQuantity = 1.0 }
        // Validation errors keep the 422 status and the body's errors object, keyed by item index
        // and field.
        val error = viewModel.addToCart(listOf(unknown)).await()!!
        assertEquals(Resource.Status.ERROR, error.status)
        assertEquals(422, error.code)
        assertEquals("The selected item code is invalid.", error.errors!!.getAsJsonObject("errors")["items.0.item_code"].asJsonArray[0].asString)

        // With the server stopped, the request fails outright and await yields null; finally
        // restarts the server so later tests find it running.
        BackendServer.stop()
        try {
            assertNull(viewModel.getYourOrders(1).await())
        } finally {
            BackendServer.start(port)
        }
    }
}
