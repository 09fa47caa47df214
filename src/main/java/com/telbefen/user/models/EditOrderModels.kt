/*
 * Gson shapes for an order's edit details. The response wraps one EditOrderDetail, holding the
 * payment choice, time slot, packaging, discount, wallet and reward deductions, and totals.
 */
package com.telbefen.user.models

import com.google.gson.annotations.SerializedName

class EditOrderDetailResponse {
    @SerializedName("data")
    val data: EditOrderDetail? = null
}

/** A placed order as EditOrderPaymentActivity reads it (its extras, utils/Constant keys). */
class EditOrderDetail {
    @SerializedName("order_id")
    val orderId: Int = 0
    /**
     * Fields missing from the JSON keep their initial values, because Gson builds the object
     * through its no-argument constructor; an absent payment method therefore reads as cash.
     */
    @SerializedName("payment_method")
    val paymentMethod: String = "cash"
    @SerializedName("sub_payment_method")
    val subPaymentMethod: String? = null
    @SerializedName("time_slot")
    val timeSlot: String = ""
    @SerializedName("total_ordered_items")
    val totalOrderedItems: Int = 0
    @SerializedName("individual_packaging_enabled")
    val individualPackagingEnabled: Boolean = false
    @SerializedName("packaging_price")
    val packagingPrice: Double = 0.0
    @SerializedName("discount")
    val discount: Double = 0.0
    /**
     * Reads as true when the server leaves it out.
     */
    @SerializedName("enable_cod_for_redemption")
    val enableCodForRedemption: Boolean = true
    @SerializedName("deductions_from_wallet")
    val walletSpent: Double = 0.0
    @SerializedName("deductions_from_reward")
    val rewardSpent: Double = 0.0
    @SerializedName("sub_total")
    val subTotal: Float = 0f
    /** What is still to be paid online on the order. */
    @SerializedName("total_payable_amount")
    val totalPayableAmount: Double = 0.0
    /**
     * Kept as the server's text, not parsed into a number.
     */
    @SerializedName("round_off")
    val roundOff: String = ""
    @SerializedName("coupon_id")
    val couponId: Int = 0
}
