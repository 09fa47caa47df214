/*
 * Gson wrappers for order lists and for a single order; a data field absent from the JSON stays
 * null.
 */
package com.telbefen.user.models

import com.google.gson.annotations.SerializedName

class YourOrdersResponse {
    @SerializedName("data")
    val data: List<YourOrderModel>? = null
}

class OrderListResponse {
    @SerializedName("data")
    val data: List<YourOrderModel>? = null
}

class YourOrderDetailResponse {
    @SerializedName("data")
    val data: YourOrderModel? = null
}
