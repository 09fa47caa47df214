/*
 * Holds the coupon_upsell and coupon_code fields that Gson reads from a response; both default to
 * null.
 */
package com.telbefen.user.database.addremovecart

import com.google.gson.annotations.SerializedName

class AddRemoveCart {
    @SerializedName("coupon_upsell")
    val couponUpsell: String? = null
    @SerializedName("coupon_code")
    val couponCode: String? = null
}
