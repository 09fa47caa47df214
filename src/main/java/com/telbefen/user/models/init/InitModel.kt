/*
 * Gson shape of the launch call's answer: contact details, delivery switches and titles, the
 * store's open state and message, and the user's profile and addresses. Every field is nullable
 * and null when absent, so readers must supply their own fallback.
 */
package com.telbefen.user.models.init

import com.google.gson.annotations.SerializedName
import com.telbefen.user.database.profile.Data
import com.telbefen.user.models.address.AddressModel

/**
 * Launch settings.
 */
class InitModel {
    @SerializedName("business_contact")
    val businessContact: String? = null
    @SerializedName("business_whatsapp")
    val businessWhatsapp: String? = null
    @SerializedName("business_whatsapp_message")
    val businessWhatsappMessage: String? = null
    @SerializedName("is_festive_update_enabled")
    val isFestiveUpdateEnabled: Boolean? = null
    @SerializedName("stop_next_day_delivery")
    val stopNextDayDelivery: Boolean? = null
    @SerializedName("instant_delivery_title")
    val instantDeliveryTitle: String? = null
    @SerializedName("profile")
    val profile: Data? = null
    @SerializedName("address")
    val address: List<AddressModel>? = null
    @SerializedName("closed_message")
    val closedMessage: String? = null
    @SerializedName("closed")
    val closed: Boolean? = null
    /**
     * Both ranges are kept as the server's text, not parsed into numbers.
     */
    @SerializedName("items_range_instant")
    val itemsRangeInstant: String? = null
    @SerializedName("items_range_next_day")
    val itemsRangeNextDay: String? = null
}
