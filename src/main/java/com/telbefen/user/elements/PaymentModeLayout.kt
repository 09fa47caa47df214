/*
 * Shows or hides a LinearLayout once, when it is inflated, by comparing its tag with whether the
 * hosting Activity's intent carries a postParam extra.
 */
package com.telbefen.user.elements

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.isVisible

/**
 * activity_payment holds PaymentActivity's two modes: the method picker (EditOrderPaymentActivity's call) and the
 * checkout (a caller that hands over the order's "postParam"). A group tagged "checkout" shows only in checkout
 * mode, any other only in picker mode, so the picker never offers Proceed without an order.
 */
class PaymentModeLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        // The tag comes from android:tag, which the View constructor has already applied. The
        // context must be the Activity itself, or the cast throws.
        isVisible = (context as Activity).intent.hasExtra("postParam") == (tag == "checkout")
    }
}
