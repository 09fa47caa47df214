/*
 * Gson shape of a delivery address and of the list call that returns addresses. Every field is
 * nullable and stays null when the JSON omits it, except isDefault, which starts as false.
 */
package com.telbefen.user.models.address

import com.google.gson.annotations.SerializedName

class AddressModel {
    @SerializedName("id")
    var addressId: Int? = null
    @SerializedName("address_name")
    var addressName: String? = null
    @SerializedName("address")
    var address: String? = null
    @SerializedName("is_default")
    var isDefault: Boolean? = false
    @SerializedName("deliverable")
    var deliverable: Boolean? = null
    @SerializedName("show_instant_delivery")
    var showInstantDelivery: Boolean? = null
    @SerializedName("enable_next_day_delivery")
    var enableNextDayDelivery: Boolean? = null
    @SerializedName("enable_instant_delivery")
    var enableInstantDelivery: Boolean? = null
    @SerializedName("store_id")
    var storeId: Int? = null
    @SerializedName("latitude")
    var latitude: Double? = null
    @SerializedName("longitude")
    var longitude: Double? = null
    @SerializedName("door_no")
    var doorNo: String? = null
    @SerializedName("landmark")
    var landmark: String? = null
    @SerializedName("locality")
    var locality: String? = null

    companion object {
        /**
         * Returns only the address text, ignoring door number, landmark and locality; a null
         * address gives an empty string.
         */
        fun getFormattedAddress(addressModel: AddressModel): String {
            return addressModel.address ?: ""
        }
    }
}

class AddressListResponse {
    @SerializedName("data")
    val data: List<AddressModel>? = null
}
