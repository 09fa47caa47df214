/*
 * Screen with no UI of its own. It builds the order body from its extras, launches the payment
 * screen at once, and finishes whatever the outcome. On success it empties the local cart table
 * and the stored count, then returns RESULT_OK.
 */
package com.telbefen.user.activities.cart

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telbefen.user.R
import com.telbefen.user.activities.payment.PaymentActivity
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.utils.Preferences

/**
 * Hands the cart's items and coupon to PaymentActivity as the order's "postParam", with the cart's subtotal as
 * "total"; PaymentActivity's RESULT_OK is passed back to the cart.
 */
class CheckoutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_checkout)
        // The "items" extra is JSON text. Parsing it nests it in postParam as JSON rather than as
        // one quoted string.
        val postParam = JsonObject().apply {
            add("items", JsonParser.parseString(intent.getStringExtra("items")))
            addProperty("coupon_code", intent.getStringExtra("couponCode"))
        }
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The order is placed from the cart: the local cart is emptied, as the server's is.
                AppDatabase.getInstance(this)!!.itemsEntityDao().deleteAll()
                Preferences.setSharedPreferenceDouble(this, "cart_count", 0.0)
                setResult(RESULT_OK)
            }
            // Reached for every result, cancel included, so the user goes straight back to the
            // cart instead of staying on an empty screen.
            finish()
        }.launch(
            Intent(this, PaymentActivity::class.java)
                .putExtra("postParam", postParam.toString())
                .putExtra("total", intent.getDoubleExtra("subTotal", 0.0).toString())
        )
    }
}
