/*
 * Gson models for a cart list response. CartListResponse carries the cart minimums, delivery and
 * ordering flags, coupon fields, the cart items, the upsell items and banner, and an editable
 * order, while DataEntity describes each item. The fields are vals with defaults that Gson fills
 * by reflection: a key missing from the JSON keeps the default, which is 0 or 0.0 for numbers and
 * null for the rest.
 */
package com.telbefen.user.database.cartlist

import com.google.gson.annotations.SerializedName
import com.telbefen.user.database.categories.UomModel
import com.telbefen.user.models.YourOrderModel
import com.telbefen.user.models.features.FeatureDataEntity

/**
 * An item as the server sends it; Converters turns it into an ItemsEntity.
 */
class DataEntity {
    @SerializedName("id")
    val id: Int = 0
    @SerializedName("item_code")
    val itemCode: String? = null
    @SerializedName("name")
    val name: String? = null
    @SerializedName("price")
    val price: Double = 0.0
    @SerializedName("decimal_cart_quantity")
    val decimalCartQuantity: Double = 0.0
    /**
     * Nullable, so a missing key can be told apart from an explicit false.
     */
    @SerializedName("availability")
    val availability: Boolean? = null
    @SerializedName("is_not_discounted")
    val isNotDiscounted: Boolean? = null
    @SerializedName("item_unit")
    val itemUnit: String? = null
    @SerializedName("category_id")
    val categoryId: Int? = null
    /**
     * Nullable: a missing key leaves null, not an empty list.
     */
    @SerializedName("multiple_uoms")
    val multipleUoms: ArrayList<UomModel>? = null
}

class CartListResponse {
    @SerializedName("cart_minimum")
    val cartMinimum: Int = 0
    @SerializedName("immediate_delivery_enabled")
    val immediateDeliveryEnabled: Boolean? = null
    @SerializedName("immediate_delivery_available")
    val immediateDeliveryAvailable: Boolean? = null
    @SerializedName("immediate_cart_minimum")
    val immediateCartMinimum: Int? = null
    @SerializedName("immediate_order_title")
    val immediateOrderTitle: String? = null
    @SerializedName("disable_order_placing_message")
    val disableOrderPlacingMessage: String? = null
    @SerializedName("coupon_upsell")
    val couponUpsell: String? = null
    @SerializedName("coupon_code")
    val couponCode: String? = null
    @SerializedName("data")
    val data: List<DataEntity>? = null
    @SerializedName("editable_order")
    val editableOrder: YourOrderModel? = null
    @SerializedName("editable_order_id")
    val editableOrderId: Int? = null
    @SerializedName("instant_delivery_disabled_message")
    val instantDeliveryDisabledMessage: String? = null
    @SerializedName("upsell_banner")
    val upsellBanner: ArrayList<FeatureDataEntity>? = null
    /**
     * Upsell items have the same DataEntity shape as cart items.
     */
    @SerializedName("upsell_items")
    val upsellItems: ArrayList<DataEntity>? = null
    @SerializedName("upsell_title")
    val upsellTitle: String? = null
    @SerializedName("is_pre_order_enabled")
    val isPreOrderEnabled: Boolean? = null
}
