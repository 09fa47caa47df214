/*
 * AppUtils is a process-wide singleton that holds mutable app state, such as configuration flags,
 * message texts, balances and the active order and address, which other code reads and overwrites
 * directly. It also provides helpers that format dates and turn prices into rupee strings or
 * rounded numbers. Most price helpers first render the price with toString, parse that text with
 * an English NumberFormat, and then round or format the result. getRoundOffValue and
 * getRoundOffFormattedCurrency both build on getRoundedIntegerValue, so any change to its tie rule
 * moves their results too. The two MutableLiveData fields let observers react when their values
 * are replaced.
 */
package com.telbefen.user.utils

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import com.telbefen.user.BuildConfig
import com.telbefen.user.database.profile.Data
import com.telbefen.user.models.YourOrderModel
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.models.home.MainCategoryModel
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.round as rint
import kotlin.math.roundToInt

object AppUtils {

    /**
     * Nothing in this object keeps activeOrderId in step with activeOrder, so callers must set
     * each one themselves.
     */
    var activeOrder: YourOrderModel? = null
    var activeOrderId: String? = null
    /**
     * This holds no value until one is set or posted, so an observer receives nothing before the
     * first update.
     */
    var showTemporarilyClosed: MutableLiveData<Boolean> = MutableLiveData()
    var businessWhatsapp: String? = null
    var businessWhatsappMessage: String? = null
    var businessContact: String? = null
    var noAddress = true
    var walletBalance = 0.0
    var rewardsBalance = 0.0
    var notificationTitle = ""
    var notificationBody = ""

    const val LOCAL_NOTIFICATION_TYPE_ONCE = "once"
    const val LOCAL_NOTIFICATION_TYPE_REPEAT = "repeat"

    var localNotificationTitle: String = "Cart items"
    var localNotificationDescription: String =
        "You forgot to do your payment for your cart items."
    var localNotificationType: String = LOCAL_NOTIFICATION_TYPE_ONCE
    var localNotificationTimeInterval: Int = 3600

    var orderCOD: String =
        "Thank you for your order. You will shortly receive a call for confirm."
    var orderPayOnline: String = "Thank you for your order."
    var paymentFailedOnline: String = "Payment failed, please try again."
    var paymentFailed: String =
        "Payment failed, please do complete your payment in order details view."
    var shopClosed: String = "Shop has been temporarily closed."
    /**
     * Defaults to PCS. KGS and PCS, declared below, are the only two unit values defined in this
     * object.
     */
    var uomType: String = PCS
    var uomTitle: String = "UOM Info"
    var uomDescription: String =
        "1. Items will be displayed based on selected UOM (Unit of Measure) along with other UOMs.\n\n2. You can add both kg and pc of same item to cart."

    var editOrderTimeCondition: Int = 1800
    var orderDetailsRefreshTimeInterval: Int = 2 * 15

    var isEditOrderSearch: Boolean = false
    var preOrderPopUpDisplayed: Boolean = false

    const val KGS = "kgs"
    const val PCS = "pcs"

    /**
     * This is one shared list, so a change made through this reference is seen by every reader.
     */
    var mainCategories: ArrayList<MainCategoryModel> = ArrayList()

    var itemsRangeInstant: String = ""
    var itemsRangeNextDay: String = ""

    var isWalletEnabled: Boolean = false
    var isRewardsEnabled: Boolean = false

    var callbackId: Int = 1
    var callbackDuration: Int = 30 * 60
    var callbackTitle: String = "Requested Callback"
    var callbackDescription: String = "Our team will be giving you a callback within the next"
    var callbackRequested: String = "We have already got your request. Our team will call you shortly."
    var callbackTomorrow: String = "Thank you for reaching out! Our support team is available from 8 am to 7 pm. If you need assistance, please request for callback during these hours, and we'll get back to you within"

    var enableMultipleOptionsForEditOrder: Boolean = true

    var maintenanceShown = false
    var temporarilyClosedShown = false
    var stopNextDayDelivery = false
    var skippedLogin = false

    var noCancelRequest: String = ""

    var appMaintenanceTitle: String = ""
    var appMaintenanceDescription: String = ""

    var instantDeliveryTitle: String = "Xpress Mandi"
    var deliverablePlacesMessage: String = "Currently we are delivering in chennai only."
    var showCallback: Boolean = false
    var showDirections: Boolean = false

    var earliestTimeslot: String? = null

    var instantDeliveryDisabledMessage: String? = null
    var editOrderCODEnabled: Boolean = true
    var editOrderDisableCODForOffers: Boolean = false

    var featuredBanner = ""
    var featuredAnimation = ""
    var featuredVideo = ""
    /**
     * This stays private and is reached only through getStoredFeaturedVideoList and
     * setFeaturedVideoList. The getter returns this same instance, so a caller that mutates it
     * changes the stored state.
     */
    private var featuredVideoList: ArrayList<String> = ArrayList()

    var rewardsMessage: String = ""

    var fastDeliveryTitle: String = ""

    var fastDeliveryTag: String = ""

    var appDisabledMessage: String = "We are sorry, we do not deliver to this location"

    var isFestiveUpdateEnabled: Boolean = false

    var showReferAndEarn = false
    var hideOrderHover = false
    var hideCashBack = false

    var originUrl = ""
    var logoUpdate: String = ""
    var showPaymentButton: Boolean = true
    var isMultipleAddressPresent: Boolean = true

    var activeAddress: AddressModel? = null

    var appInBackground: Boolean = false
    var addressInLaunch: Boolean = false
    var navigatedFromCart: Boolean = false
    var navigatedFromHome: Boolean = false
    var isAppLaunchedByNormalFlow: Boolean = false

    var userProfileUpdated: MutableLiveData<Data> = MutableLiveData()
    var kycUpdated: Boolean = false

    var minWalletAmount: Double = 1.0
    var maxWalletAmount: Double = 5000.0
    /**
     * This starts empty until it is assigned.
     */
    var defaultWalletAmountList: List<Double> = ArrayList()

    var earnCoinsUrl: String = "https://admin.staging.store.example/rewards-info"
    var moneyUrl: String = "https://admin.staging.store.example/wallet-info"

    /**
     * Unlike refundPolicy and orderPolicy, this is a path with no scheme or host.
     */
    var termsAndConditions: String = "/terms-and-conditions?view_type=app"
    var refundPolicy: String = "https://store.example/return-refund?view_type=app"
    var orderPolicy: String = "https://store.example/return-refund?view_type=app"
    /**
     * The result comes from the secure LOCATION_MODE setting. If that setting is absent, the
     * SettingNotFoundException branch reports location as disabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        try {
            // Every mode other than LOCATION_MODE_OFF counts as enabled.
            val locationMode =
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * The input must begin with a yyyy-MM-dd date, because parse reads from the start and ignores
     * trailing text. A null input, unparseable text or an invalid dateFormat pattern is caught and
     * yields an empty string, never null. Output words such as month names follow the default
     * locale.
     */
    fun getFormattedDate(dateToFormat: String?, dateFormat: String): String? {
        try {
            val input = SimpleDateFormat("yyyy-MM-dd")
            val output = SimpleDateFormat(dateFormat)
            val date: Date? = input.parse(dateToFormat)
            return output.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * This is true only when fromDate is strictly earlier, so equal dates give false, and
     * unparseable input also gives false. SimpleDateFormat is lenient by default, so an
     * out-of-range month or day rolls over instead of failing.
     */
    fun checkDates(fromDate: String, toDate: String): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd")
        try {
            val date1 = format.parse(fromDate)
            val date2 = format.parse(toDate)
            return date1.before(date2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * toInt truncates toward zero: 12.99 gives 12, and -3.7 gives -3.
     */
    fun getIntegerFormattedValue(price: Double?): Int {
        // A null price becomes the text "null", which NumberFormat.parse rejects with a
        // ParseException, caught below as 0.
        return try {
            NumberFormat.getInstance(Locale.ENGLISH).parse(price.toString()).toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * This rounds to the nearest integer, with exact halves rounded upward. For 2.5, rint gives
     * 2.0, decimal is 0.5, and (2.5 + 0.5) gives 3. For 2.4, rint gives 2.0 and decimal is about
     * 0.4, so the result is 2. For -2.5 the result is -2. A null price fails to parse and returns
     * 0.
     */
    fun getRoundedIntegerValue(price: Double?): Int {
        return try {
            val parsedValue = NumberFormat.getInstance(Locale.ENGLISH).parse(price.toString())
            val number = parsedValue.toDouble()
            val rounded = rint(number)
            // decimal ends up as the absolute distance between number and rounded. It is 0.5 only
            // for exact halves.
            var decimal = number - rounded
            if (rounded > number) {
                decimal = rounded - number
            }
            // Exact halves are rounded up instead of rint's round-half-to-even
            if (decimal == 0.5) (number + decimal).toInt() else rounded.toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Nothing here is caught, so a null price throws ParseException. %.2f uses the default locale,
     * so the decimal separator may differ from the English one used for parsing. For example, 7.5
     * gives "7.50".
     */
    @Throws(ParseException::class)
    fun getFormattedValue(price: Double?): String {
        val parsedValue = NumberFormat.getInstance(Locale.ENGLISH).parse(price.toString())
        return String.format("%.2f", parsedValue?.toDouble())
    }

    /**
     * Scaling by 100 keeps two decimals: 3.14159 becomes 314.159, which roundToInt turns into 314,
     * giving 3.14. Ties go up, so 2.345 normally gives 2.35, subject to binary representation. A
     * null price returns 0.0.
     */
    fun getFormattedDoubleValue(price: Double?): Double {
        return try {
            val parsedValue = NumberFormat.getInstance(Locale.ENGLISH).parse(price.toString())
            (parsedValue.toDouble() * 100.0).roundToInt() / 100.0
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * rint rounds exact halves to even, so 2.5 gives "₹ 2", whereas getRoundedIntegerValue gives
     * 3. When parsing fails, the catch branch truncates price directly.
     */
    fun getIntegerFormattedCurrency(price: Double?): String {
        return try {
            val parsedValue = NumberFormat.getInstance(Locale.ENGLISH).parse(price.toString())
            val finalValue = rint(parsedValue.toDouble()).toInt()
            "\u20B9 $finalValue"
        } catch (e: Exception) {
            "\u20B9 ${price?.toInt()}"
        }
    }

    /**
     * This overload has no catch, so a null price throws ParseException to the caller.
     */
    fun getFormattedCurrency(price: Double?): String {
        val parsedValue = NumberFormat.getInstance(Locale.ENGLISH).parse(price.toString())
        return "\u20B9 " + String.format("%.2f", parsedValue?.toDouble())
    }

    /**
     * Widening to Double exposes binary digits, so 0.1f becomes 0.10000000149011612. %.2f still
     * prints 0.10.
     */
    fun getFormattedFloatCurrency(price: Float): String {
        val parsedValue = NumberFormat.getInstance(Locale.ENGLISH).parse(price.toDouble().toString())
        return "\u20B9 " + String.format("%.2f", parsedValue?.toDouble())
    }

    /**
     * This is the absolute gap between price and getRoundedIntegerValue(price). For 10.6 the
     * rounded value is 11, giving about 0.4. For 10.4 it is 10, also giving about 0.4. A null
     * price throws at the !! and returns 0.0.
     */
    fun getRoundOffValue(price: Double?): Double {
        return try {
            val priceValue = price!!
            val finalValue = getRoundedIntegerValue(price).toDouble()
            val roundOffValue = if (finalValue > priceValue) {
                finalValue - priceValue
            } else {
                priceValue - finalValue
            }
            val value = NumberFormat.getInstance(Locale.ENGLISH).parse(roundOffValue.toString())
            value?.toDouble()!!
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * The sign shows which way rounding moved the price: 10.6 gives "+ ₹ 0.40", 10.4 gives "- ₹
     * 0.40", and 10.0 gives "₹ 0.00". A null price falls through to "₹ 0.00".
     */
    fun getRoundOffFormattedCurrency(price: Double?): String {
        return try {
            val priceValue = price!!
            val finalValue = getRoundedIntegerValue(price).toDouble()
            val roundOffValue =
                if (finalValue > priceValue) finalValue - priceValue else priceValue - finalValue
            val value = NumberFormat.getInstance(Locale.ENGLISH).parse(roundOffValue.toString())?.toDouble()
            if (finalValue == priceValue)
                "\u20B9 " + String.format("%.2f", value)
            else if (finalValue > priceValue)
                "+ \u20B9 " + String.format("%.2f", value)
            else
                "- \u20B9 " + String.format("%.2f", value)
        } catch (e: Exception) {
            "\u20B9 0.00"
        }
    }

    /**
     * Each string key is PACKAGE_NAME followed by its own suffix, so all keys share one prefix.
     * The two Int codes tell success and failure results apart.
     */
    object LocationConstants {
        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
        const val PACKAGE_NAME = "com.sample.demo.maplocation"
        const val RECEIVER = "$PACKAGE_NAME.RECEIVER"
        const val RESULT_DATA_KEY = "$PACKAGE_NAME.RESULT_DATA_KEY"
        const val LOCATION_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_DATA_EXTRA"
        const val LOCATION_DATA_STREET = "$PACKAGE_NAME.LOCATION_DATA_STREET"
        const val LOCATION_DATA_CITY = "$PACKAGE_NAME.LOCATION_DATA_CITY"
        const val LOCATION_DATA_AREA = "$PACKAGE_NAME.LOCATION_DATA_AREA"
    }

    fun hasLollipop(): Boolean {
        return true
    }

    fun getStoreUrl(): String {
        return "https://play.google.com/store/apps/details?id=com.telbefen.user"
    }

    /**
     * The list has exactly one element, the version code from this build's BuildConfig.
     */
    fun getCurrentAppBuildNumber(): List<Int> {
        return arrayListOf(BuildConfig.VERSION_CODE)
    }

    /**
     * Each call builds a new seven-element list, separate from the list that
     * getStoredFeaturedVideoList returns.
     */
    fun getFeaturedVideoList(): List<String> {
        return arrayListOf(
            "", "", "", "", "", "", ""
        )
    }

    fun getStoredFeaturedVideoList(): ArrayList<String> {
        return featuredVideoList
    }

    fun setFeaturedVideoList(featuredVideoList: ArrayList<String>) {
        this.featuredVideoList = featuredVideoList
    }

    /**
     * LiveData.setValue must be called on the main thread. Passing null replaces the current value
     * with null for every observer.
     */
    fun setUserProfileUpdated(userDetails: Data?) {
        userProfileUpdated.value = userDetails
    }

    // getRoundedIntegerValue's Int result, as EditOrderPaymentActivity formats it.
    fun getFormattedCurrency(price: Int): String = getFormattedCurrency(price.toDouble())
}
