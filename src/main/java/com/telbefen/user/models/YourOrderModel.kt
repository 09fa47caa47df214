/*
 * Holds one order as received from a JSON API and lets it travel between Android components. Gson
 * fills the annotated properties by their JSON keys, and a key missing from the response leaves
 * the initializer value in place, such as "all" or true. The Parcelable side copies a fixed subset
 * of the scalar and string properties into a Parcel and reads them back in the same order through
 * the secondary constructor. Nested objects and lists are not parceled, so a copy rebuilt from a
 * Parcel has them at their initial values, mostly null.
 */
package com.telbefen.user.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.telbefen.user.models.coupon.DataEntity
import com.telbefen.user.models.supportsystem.OrderIssuesModel
import com.telbefen.user.models.wallet.RefundsModel
import com.telbefen.user.models.wallet.RewardsModel

import java.util.ArrayList

/**
 * The empty primary constructor lets Gson build the object with every initializer already run; the
 * Parcel constructor delegates to it for the same reason.
 */
class YourOrderModel() : Parcelable {
    @SerializedName("order_id")
    @Expose
    var order_id: Int? = null
    @SerializedName("order_code")
    @Expose
    var orderCode: String? = null
    /**
     * The JSON key status goes to active_status, while the property named status takes status_list
     * further down.
     */
    @SerializedName("status")
    @Expose
    var active_status: String? = null
    @SerializedName("razorpay_order_id")
    @Expose
    var razorpay_order_id: String? = null
    @SerializedName("address")
    @Expose
    var address: String? = null
    @SerializedName("latitude")
    @Expose
    var latitude: Double? = null
    @SerializedName("longitude")
    @Expose
    var longitude: Double? = null
    /**
     * Money fields mix Float and Double, and a Parcel keeps each one's boxed type, so a type
     * change here must also change the matching cast in the Parcel constructor.
     */
    @SerializedName("sub_total")
    @Expose
    var sub_total: Float? = 0F
    @SerializedName("tax")
    @Expose
    var tax: Float? = 0F
    @SerializedName("discount")
    @Expose
    var discount: Double? = 0.0
    @SerializedName("coupon_id")
    @Expose
    var coupon_id: Int? = null
    @SerializedName("delivery_fee")
    @Expose
    var delivery_fee: Float? = 0F
    @SerializedName("packaging_price")
    @Expose
    var packaging_price: Double? = 0.0
    @SerializedName("individual_packaging_enabled")
    @Expose
    var individual_packaging_enabled: Boolean? = false
    @SerializedName("total")
    @Expose
    var total: Float? = 0F
    @SerializedName("driver_id")
    @Expose
    var driver_id: Int? = null
    @SerializedName("delivery_type")
    @Expose
    var delivery_type: String? = null
    @SerializedName("payment_method")
    @Expose
    var payment_method: String? = null
    @SerializedName("payment_status")
    @Expose
    var payment_status: String? = null
    @SerializedName("comment")
    @Expose
    var comment: String? = null
    @SerializedName("customer_support_phone")
    @Expose
    var customerSupportPhone: String? = null
    /**
     * The unit of this number is whatever the server sends; nothing in this class converts it.
     */
    @SerializedName("order_created_at")
    @Expose
    var orderCreatedAt: Long? = 0

    /**
     * acceptedAt is filled by Gson but is not written to the Parcel, so after unparceling it is
     * back to 0.
     */
    @SerializedName("accepted_at")
    @Expose
    var acceptedAt: Long? = 0

    @SerializedName("is_edit")
    @Expose
    var isEdit: Boolean? = false


    @SerializedName("is_order_editable")
    @Expose
    var isOrderEditable: Boolean? = false

    /**
     * Holds "all" until the JSON supplies edit_order_type.
     */
    @SerializedName("edit_order_type")
    @Expose
    var editOrderType: String? = "all"

    @SerializedName("edit_order_time")
    @Expose
    var editOrderTime: Long? = 0


    /**
     * Has no JSON key of its own and is never null; it is parceled as a plain string.
     */
    var current_status = ""

    @SerializedName("status_list")
    @Expose
    var status: ArrayList<TimeLineModel>? = null

    @SerializedName("items")
    @Expose
    var items: ArrayList<YourOrderItemsModel>? = null

    @SerializedName("driver")
    @Expose
    var driver: DriverEntity? = null

    /**
     * Declared as Any, so Gson gives whatever generic structure the JSON holds, such as a map for
     * an object or a list for an array, not a typed model.
     */
    @SerializedName("coupon")
    @Expose
    var coupon: Any? = null

    @SerializedName("refunds")
    @Expose
    var refunds: RefundsModel? = null

    @SerializedName("rewards")
    @Expose
    var rewards: RewardsModel? = null

    @SerializedName("tickets")
    @Expose
    var tickets: ArrayList<OrderIssuesModel>? = null

    @SerializedName("applied_coupon")
    @Expose
    var appliedCoupon: DataEntity? = null

    @SerializedName("bills")
    @Expose
    var bills: ArrayList<BillModel>? = null


    @SerializedName("time_formatted")
    @Expose
    var time_formatted: String? = null

    @SerializedName("is_rated")
    @Expose
    var isRated: Boolean? = false

    @SerializedName("deductions_from_wallet")
    @Expose
    var walletSpent: Double? = 0.0

    @SerializedName("deductions_from_reward")
    @Expose
    var rewardSpent: Double? = 0.0

    /**
     * Fully qualified because the imported DataEntity is the coupon one; both types share that
     * simple name.
     */
    @SerializedName("time_slot")
    @Expose
    var time_slot: com.telbefen.user.database.cartlist.timeslots.DataEntity? = null

    @SerializedName("instructions")
    @Expose
    var instructions: String? = null

    /**
     * The text "Order Status" stays in place unless the response carries status_description.
     */
    @SerializedName("status_description")
    @Expose
    var status_description: String? = "Order Status"

    @SerializedName("need_help_message")
    @Expose
    var needHelpMessage: String? = null

    @SerializedName("immediate_timer")
    @Expose
    var immediateTimer: String? = null

    @SerializedName("immediate_order_title")
    @Expose
    var immediateOrderTitle: String? = null

    @SerializedName("razorpay_key")
    @Expose
    var razorpayKey: String? = null

    @SerializedName("payment_gateway")
    @Expose
    var paymentGateway: String? = null

    @SerializedName("is_repeat_order_enabled")
    @Expose
    var isRepeatOrderEnabled: Boolean? = true

    @SerializedName("enable_cod")
    @Expose
    var enableCod: Boolean? = false

    @SerializedName("disable_cod_for_offers")
    @Expose
    var disableCodForOffers: Boolean? = false

    @SerializedName("enable_cod_for_redemption")
    @Expose
    var enableCodForRedemption: Boolean? = true

    @SerializedName("show_need_help")
    @Expose
    var showNeedHelp: Boolean? = true

    @SerializedName("enable_need_help")
    @Expose
    var enableNeedHelp: Boolean? = true

    /**
     * Coupon Delay message
     * **/

    @SerializedName("delay_message")
    @Expose
    var delayMessage: String?= null

    /**
     * Like the other delay and arrival messages, this one is filled from JSON only and does not
     * survive a Parcel round trip.
     */
    @SerializedName("coupon_delay_message")
    @Expose
    var couponDelayMessage: String?= null


    @SerializedName("order_arriving_on_time")
    @Expose
    var orderArrivingOnTime: String?= null

    /**
     * Reads must match writeToParcel entry for entry. Inserting, removing or reordering a line on
     * one side shifts every later value, and the readValue casts then give null or the wrong
     * field.
     */
    constructor(parcel: Parcel) : this() {
        // readValue returns the boxed value written by writeValue, including null. The safe cast
        // as? turns a value of any other type into null instead of throwing.
        order_id = parcel.readValue(Int::class.java.classLoader) as? Int
        orderCode = parcel.readString()
        active_status = parcel.readString()
        razorpay_order_id = parcel.readString()
        address = parcel.readString()
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longitude = parcel.readValue(Double::class.java.classLoader) as? Double
        // A Float written by writeValue comes back as a Float, so this cast succeeds. Casting it
        // as Double would always give null.
        sub_total = parcel.readValue(Float::class.java.classLoader) as? Float
        tax = parcel.readValue(Float::class.java.classLoader) as? Float
        discount = parcel.readValue(Double::class.java.classLoader) as? Double
        coupon_id = parcel.readValue(Int::class.java.classLoader) as? Int
        delivery_fee = parcel.readValue(Float::class.java.classLoader) as? Float
        packaging_price = parcel.readValue(Double::class.java.classLoader) as? Double
        total = parcel.readValue(Float::class.java.classLoader) as? Float
        driver_id = parcel.readValue(Int::class.java.classLoader) as? Int
        delivery_type = parcel.readString()
        payment_method = parcel.readString()
        payment_status = parcel.readString()
        comment = parcel.readString()
        customerSupportPhone = parcel.readString()
        orderCreatedAt = parcel.readValue(Long::class.java.classLoader) as? Long
        // Boolean flags go through writeValue rather than writeByte, so a null flag stays null
        // across the Parcel.
        isEdit = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isOrderEditable = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        editOrderType = parcel.readString()
        editOrderTime = parcel.readValue(Long::class.java.classLoader) as? Long
        // The template turns the nullable readString result into a String. Because current_status
        // is never null when written, this gives back the same text. A null read here would become
        // the four-letter text null.
        current_status = "${parcel.readString()}"
        walletSpent = parcel.readValue(Double::class.java.classLoader) as? Double
        rewardSpent = parcel.readValue(Double::class.java.classLoader) as? Double
        instructions = parcel.readString()
        isRepeatOrderEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        enableCod = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        disableCodForOffers = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        enableCodForRedemption = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        showNeedHelp = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        enableNeedHelp = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        needHelpMessage = parcel.readString()
        immediateTimer = parcel.readString()
        immediateOrderTitle = parcel.readString()
        razorpayKey = parcel.readString()
        paymentGateway = parcel.readString()
    }

    /**
     * flags are ignored; every listed value is written the same way whatever context the Parcel is
     * for. New parceled fields must be added here and in the Parcel constructor at the same
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(order_id)
        parcel.writeString(orderCode)
        parcel.writeString(active_status)
        parcel.writeString(razorpay_order_id)
        parcel.writeString(address)
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
        parcel.writeValue(sub_total)
        parcel.writeValue(tax)
        parcel.writeValue(discount)
        parcel.writeValue(coupon_id)
        parcel.writeValue(delivery_fee)
        parcel.writeValue(packaging_price)
        parcel.writeValue(total)
        parcel.writeValue(driver_id)
        parcel.writeString(delivery_type)
        parcel.writeString(payment_method)
        parcel.writeString(payment_status)
        parcel.writeString(comment)
        parcel.writeString(customerSupportPhone)
        parcel.writeValue(orderCreatedAt)
        parcel.writeValue(isEdit)
        parcel.writeValue(isOrderEditable)
        parcel.writeString(editOrderType)
        parcel.writeValue(editOrderTime)
        // Written with writeString between editOrderTime and walletSpent. The constructor reads
        // current_status at exactly that point.
        parcel.writeString(current_status)
        parcel.writeValue(walletSpent)
        parcel.writeValue(rewardSpent)
        parcel.writeString(instructions)
        parcel.writeValue(isRepeatOrderEnabled)
        parcel.writeValue(enableCod)
        parcel.writeValue(disableCodForOffers)
        parcel.writeValue(enableCodForRedemption)
        parcel.writeValue(showNeedHelp)
        parcel.writeValue(enableNeedHelp)
        parcel.writeString(needHelpMessage)
        parcel.writeString(immediateTimer)
        parcel.writeString(immediateOrderTitle)
        parcel.writeString(razorpayKey)
        parcel.writeString(paymentGateway)
    }

    /**
     * Returns 0 because none of the written values are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild YourOrderModel instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<YourOrderModel> {
        override fun createFromParcel(parcel: Parcel): YourOrderModel {
            return YourOrderModel(parcel)
        }

        /**
         * Android fills the array itself; for a size of 3 it starts as three null slots.
         */
        override fun newArray(size: Int): Array<YourOrderModel?> {
            return arrayOfNulls(size)
        }
    }


}
