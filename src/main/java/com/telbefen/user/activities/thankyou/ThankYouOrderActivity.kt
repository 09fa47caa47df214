/*
 * Fills a thank-you screen from the launching intent's extras: the order id, payment method,
 * payment status and amount each go into a labelled row, and a row whose extra is absent is
 * hidden.
 */
package com.telbefen.user.activities.thankyou

import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.utils.AppUtils

/** Shows what PaymentActivity hands over: the order id and the amount only when given. */
class ThankYouOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_thank_you)
        layoutInflater.inflate(R.layout.activity_thank_you, content_frame)
        row(R.id.tvThankYouOrderId, R.string.thank_you_order_id, intent.getStringExtra("order_id"))
        row(R.id.tvThankYouPaymentMethod, R.string.thank_you_payment_method, intent.getStringExtra("payment_method"))
        row(R.id.tvThankYouPaymentStatus, R.string.thank_you_payment_status, intent.getStringExtra("payment_status"))
        // The amount is checked with hasExtra because getDoubleExtra would return 0.0 for a
        // missing extra, which would show a zero amount instead of hiding the row.
        row(R.id.tvThankYouAmount, R.string.thank_you_amount,
            if (intent.hasExtra("payment_amount")) AppUtils.getFormattedCurrency(intent.getDoubleExtra("payment_amount", 0.0)) else null)
    }

    private fun row(id: Int, label: Int, value: String?) {
        // The label string gets the value as its format argument, and visibility depends only on
        // whether the value is null.
        findViewById<TextView>(id).apply { text = getString(label, value); isVisible = value != null }
    }
}
