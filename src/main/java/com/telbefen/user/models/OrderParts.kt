/*
 * Gson shapes for parts of an order: one ordered line with its plain quantity or unit variants,
 * and a bill summary. TimeLineModel and DriverEntity have no members.
 */
package com.telbefen.user.models

import com.google.gson.annotations.SerializedName
import com.telbefen.user.database.categories.UomModel

class TimeLineModel

class DriverEntity

class YourOrderItemsModel {
    @SerializedName("item_code")
    var itemCode: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("price")
    var price: Double = 0.0
    /**
     * Converters copies a cart row's decimalCartQuantity into this field.
     */
    @SerializedName("qty")
    var quantity: Double = 0.0
    @SerializedName("unit")
    var unit: String? = null
    @SerializedName("uom")
    var uom: ArrayList<UomModel>? = null
}

/**
 * Every field is nullable, so callers must handle an absent total or deduction.
 */
class BillModel {
    @SerializedName("payment_status")
    var paymentStatus: String? = null
    @SerializedName("total")
    var total: Float? = null
    @SerializedName("deductions_from_wallet")
    var walletSpent: Double? = null
    @SerializedName("deductions_from_reward")
    var rewardSpent: Double? = null
}
