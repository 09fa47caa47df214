/*
 * Screen with no UI of its own. It fetches the order's edit details, copies the fields one by one
 * into extras for EditOrderPaymentActivity, and relays that screen's result. If loading fails, the
 * error is shown and the activity finishes without launching; on RESULT_OK the local cart table
 * and the cart count are cleared.
 */
package com.telbefen.user.activities.editOrder

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.utils.Constant
import com.telbefen.user.utils.Preferences

/**
 * Loads the order being edited ("orderId", as the cart passes it) and opens EditOrderPaymentActivity with it;
 * its RESULT_OK is passed back to the cart.
 */
class EditOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_edit_order)
        // Registered before the request starts because a launcher must be registered before the
        // activity reaches STARTED; the launch itself happens later, from the observer.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The order is edited from the cart: the local cart is emptied, as the server's is.
                AppDatabase.getInstance(this)!!.itemsEntityDao().deleteAll()
                Preferences.setSharedPreferenceDouble(this, "cart_count", 0.0)
                setResult(RESULT_OK)
            }
            finish()
        }
        showLoading()
        val viewModel = ViewModelProvider(this)[EditOrderPaymentViewModel::class.java]
        // orderId is required; without it the activity throws before any request is sent.
        viewModel.getEditOrderDetails(intent.getStringExtra(Constant.ORDER_ID)!!).observe(this) {
            hideLoading()
            val order = it?.data?.data
            // Covers both no response at all and a response without order data; a missing status
            // code is passed on as 0.
            if (order == null) {
                if (it == null) showError() else handleErrorResponse(it.errors, it.code ?: 0)
                // Finishing here leaves the caller with the default RESULT_CANCELED, so the cart
                // stays as it was.
                finish()
                return@observe
            }
            // Every field travels as its own extra, so a field added to the order must also be
            // added here for the payment screen to see it.
            launcher.launch(
                Intent(this, EditOrderPaymentActivity::class.java)
                    .putExtra(Constant.ORDER_ID, order.orderId)
                    .putExtra(Constant.ORDER_PAYMENT_METHOD, order.paymentMethod)
                    .putExtra(Constant.ORDER_SUB_PAYMENT_METHOD, order.subPaymentMethod)
                    .putExtra(Constant.TIME_SLOT, order.timeSlot)
                    .putExtra(Constant.TOTAL_ORDERED_ITEMS, order.totalOrderedItems)
                    .putExtra(Constant.INDIVIDUAL_PACKAGING_ENABLED, order.individualPackagingEnabled)
                    .putExtra(Constant.ORDERED_ITEMS_PACKAGING_FEE, order.packagingPrice)
                    .putExtra(Constant.ORDERED_ITEMS_DISCOUNT_VALUE, order.discount)
                    .putExtra(Constant.ENABLED_COD_FOR_REDEMPTION, order.enableCodForRedemption)
                    .putExtra(Constant.WALLET_SPENT, order.walletSpent)
                    .putExtra(Constant.REWARD_SPENT, order.rewardSpent)
                    .putExtra(Constant.ORDERED_ITEMS_VALUE, order.subTotal)
                    .putExtra(Constant.TOTAL_PAYABLE_AMOUNT, order.totalPayableAmount)
                    .putExtra(Constant.EDIT_ROUND_OFF, order.roundOff)
                    .putExtra(Constant.APPLIED_COUPON, order.couponId)
            )
        }
    }
}
