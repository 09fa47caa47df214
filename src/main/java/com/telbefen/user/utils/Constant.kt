/*
 * Collects named String and Int constants in one stateless object so other code refers to a single
 * spelling of each key, status text and type tag. Each member is a const val, so the compiler
 * inlines the literal value wherever it is used. Callers compare against these exact texts, and
 * Kotlin String equality is case-sensitive, so changing a value changes every match that depends
 * on it.
 */
package com.telbefen.user.utils

object Constant {
    const val DEFAULT_USER_EMAIL = "void@razorpay.com"
    /**
     * Key values mix camelCase and snake_case. Each one is matched exactly as written, so
     * reformatting a value breaks any code that expects the old text.
     */
    const val TOTAL_ORDERED_ITEMS: String = "totalOrderedItems"
    const val ORDERED_ITEMS:String = "orderedItems"
    const val TOTAL_PAYABLE_AMOUNT: String = "totalPayableAmount"
    const val ORDERED_ITEMS_VALUE: String = "orderedItemsValue"
    const val ORDERED_ITEMS_DISCOUNT: String = "orderedItemsDiscount"
    const val ORDERED_ITEMS_DISCOUNT_VALUE: String = "orderedItemsDiscountValue"
    const val ORDERED_ITEMS_PACKAGING_FEE: String = "orderedItemsPackagingFee"
    const val ORDER_PAYMENT_METHOD: String = "orderPaymentMethod"
    const val ORDER_SUB_PAYMENT_METHOD: String = "orderSubPaymentMethod"
    const val APPLIED_COUPON: String = "applied_coupon"
    const val WALLET_SPENT: String = "walletSpent"
    const val REWARD_SPENT: String = "rewardSpent"
    /**
     * These status and tag values are all lowercase. A value that arrives with different casing
     * will not equal them.
     */
    const val DELIVERING_NEARBY:String="delivering nearby"
    const val NOT_DELIVERED:String="not delivered"
    const val EDITED:String="edited"
    const val HIDE:String="hide"
    const val SHOW:String="show"
    const val CHAT_LOADER:String = "chat_loader"
    const val CHAT_MESSAGE:String = "message"
    const val CHAT_OPTION:String = "option"
    const val CHAT_ORDERED_ITEM:String = "items"
    const val CHAT_QUESTION:String = "question"
    const val CHAT_CLOSED:String = "closed"
    /**
     * CHAT_REFUND_ITEM holds the same text, "items", as CHAT_ORDERED_ITEM. A type check against
     * either constant therefore matches both, and they cannot be told apart by value.
     */
    const val CHAT_REFUND_ITEM:String="items"
    const val CHAT_RATING:String="rating"
    /**
     * Holds the same text as PAYMENT_GATEWAY_RAZORPAY below, so the two compare equal.
     */
    const val RAZORPAY:String="razorpay"
    const val COUPON_TYPE_PERCENTAGE : String = "percentage"
    const val COUPON_TYPE_FIXED : String = "fixed"
    const val TRANSACTION_TYPE_PLUS : String = "plus"
    const val TRANSACTION_TYPE_MINUS : String = "minus"
    const val CATEGORY_TYPE_POPULAR:String="popular"
    const val ORDER_TYPE_STORE:String="store"
    const val DELIVERY_FAST:String="fast"
    const val DELIVERY_NEXT_DAY:String="app"
    const val DELIVERY_INSTANT:String="instant"
    /**
     * Several title-case texts here have a lowercase twin. For example, OUT_FOR_DELIVERY ("Out For
     * Delivery") pairs with OUT_FOR_DELIVERY_STATUS ("out for delivery"). Because equality is
     * case-sensitive, the two forms are not interchangeable in comparisons.
     */
    const val ORDER_PLACED:String="Order placed"
    const val ORDER_IS_CONFIRMED:String="Order confirmed"
    const val PROCESSING:String="processing"
    const val OUT_FOR_DELIVERY:String="Out For Delivery"
    const val OUT_FOR_DELIVERY_STATUS:String="out for delivery"
    const val ON_THE_WAY:String="On the way"
    const val ON_THE_WAY_STATUS:String="on the way"
    const val ARRIVED_AT_LOCATION:String = "Arrived at location"
    const val ARRIVED_AT_LOCATION_STATUS:String = "arrived at location"
    const val DELIVERED:String="delivered"
    const val ORDER_DELIVERED:String="Order delivered"
    const val ORDER_NOT_DELIVERED:String="Order not delivered"
    const val ORDER_IS_BEING_DISPATCHED:String="Preparing for dispatch"
    const val PACKED:String="packed"
    const val YOUR_ORDER_IS_BEING_PACKED:String="Packing in progress"
    const val WAITING_FOR_CONFIRMATION:String="Waiting for confirmation"
    const val COMPANY:String="company"
    const val NEARBY:String="nearby"
    /**
     * ORDER_NEARBY differs from NEARBY only in its first letter's case, so "Nearby" and "nearby"
     * never compare equal.
     */
    const val ORDER_NEARBY:String="Nearby"
    const val PAYMENT_FAILED:String="payment_failed"
    const val PENDING:String="pending"
    const val ACCEPTED:String="accepted"
    const val PREPARING_FOR_DISPATCH:String="preparing for dispatch"
    const val PICKED_UP:String="picked up"
    const val INDIVIDUAL_PACKAGING_ENABLED:String="individualPackagingEnabled"
    const val ENABLED_COD_FOR_REDEMPTION:String="enableCodForRedemption"
    const val USER_DP = "user_dp"
    const val COMPANY_DP = "company_dp"
    const val IS_DEFAULT = "is_default"
    const val PROFILE_PIC = "profile_pic"
    const val GST_NO = "gst_no"
    const val REGISTRATION_NO = "registration_no"
    const val BRAND_NAME = "brand_name"
    const val INDIVIDUAL = "individual"
    const val ORDER_IS_REJECTED: String = "Order Is Rejected"

    const val RATE_PRODUCTS: String = "rate_products"
    const val RATE_SERVICES: String = "rate_services"
    const val RATING_ORDER_ID: String = "order_id"
    const val FEEDBACK: String = "feedback"
    const val IS_LIKED_PRODUCTS: String = "is_liked_products"
    const val IS_LIKED_SERVICES: String = "is_liked_services"

    const val NAME = "name"
    const val PHONE = "phone"
    const val EMAIL = "email"
    const val PASSWORD = "password"
    const val USERNAME = "username"
    const val GOOGLE_ADDRESS = "google_address"
    const val ADDRESS = "address"
    const val REFERRAL_CODE = "referral_code"
    const val CLIENT_ID = "client_id"
    const val CLIENT_SECRET = "client_secret"
    const val GRANT_TYPE = "grant_type"
    /**
     * The constant names say FROM and TO, but the values are "start_date" and "end_date". When
     * searching for where a key is set, search by its value as well as its name.
     */
    const val STATEMENT_FROM ="start_date"
    const val STATEMENT_TO ="end_date"
    const val STATEMENT_DESC ="description"
    const val SCOPE = "scope"
    const val DEVICE_TOKEN = "device_token"
    const val SUBSCRIPTION_ID = "onesignal_subscription_id"
    const val DEVICE_ID = "device_id"
    const val VERSION_NAME = "app_version"
    const val DEVICE_MODEL = "device_model"
    const val DEVICE_OS_VERSION = "device_os_version"
    const val APP_INSTALL_TIME="app_install_time"
    const val REFERRER_URL = "referrer_url"
    const val REFERRER_CLICK_TIME = "referrer_click_time"
    const val FROM_CART="fromCart"
    const val FROM_VIEW="fromView"
    const val INSTANT_EXPERIENCE_LAUNCHED="instant_experience_launched"

    /**
     * The value is stored as text, so it is sent as the String "2" and not as an Int.
     */
    const val CLIENT_ID_VALUE = "2"
    const val CLIENT_SECRET_VALUE = "YOUR_CLIENT_SECRET"

    // Location
    const val LATITUDE = "latitude"
    const val LONGITUDE = "longitude"
    const val ADDRESS_NAME = "address_name"
    const val DOOR_NO = "door_no"
    const val LANDMARK = "landmark"
    const val LOCALITY = "locality"

    const val CHAT_IMAGE: String = "image"
    const val TYPE: String = "type"

    /**
     * These three request codes are distinct Ints (10, 11, 12). Keep them distinct from one
     * another so code that dispatches on the code can tell the three results apart.
     */
    const val USER_IMAGE_REQUEST: Int = 10
    const val COMPANY_IMAGE_REQUEST: Int = 11
    const val PAYMENT_REQUEST: Int = 12

    const val MULTIPART_FORM_DATA = "multipart/form-data"

    const val USER_TYPE: String = "user_type"
    const val USER_TYPE_SUPPORT = "support"
    const val USER_TYPE_USER = "user"

    /**
     * BANNER_IMAGE holds the same "image" text as CHAT_IMAGE, so a "type" value of "image" matches
     * both constants.
     */
    const val BANNER_IMAGE: String = "image"
    const val BANNER_VIDEO: String = "video"

    const val CONTACT_SUBJECT = "subject"
    /**
     * CONTACT_MESSAGE holds the same "message" text as CHAT_MESSAGE, so the two compare equal.
     */
    const val CONTACT_MESSAGE = "message"
    const val RAZORPAY_PAYMENT_ID = "razorpay_payment_id"
    const val ORDER_ID = "orderId"
    const val WALLET_INFO_URL = "wallet_info_url"
    const val WALLET_INFO_TYPE = "wallet_info_type"
    const val BROWSER_INFO_URL = "browser_info_url"
    const val BROWSER_INFO_TYPE = "browser_info_type"

    // Payment Status
    const val PAYMENT_STATUS:String="payment_status"
    const val PAYMENT_SUCCESSFUL: String = "payment_successfull"

    const val PAYMENT_GATEWAY: String = "payment_gateway"
    /**
     * Gateway names are lowercase and are compared exactly as written.
     */
    const val PAYMENT_GATEWAY_EASEBUZZ: String = "easebuzz"
    const val PAYMENT_GATEWAY_RAZORPAY: String = "razorpay"

    const val REJECTED_BY_ADMIN:String="rejected by admin"

    const val  PACKAGING_PRICE:String="packagingPrice"
    const val EDIT_ADDRESS_NAME:String="edit_address_name"
    const val EDIT_ROUND_OFF:String="roundOff"
    const val  TIME_SLOT: String="timeSlot"
    const val EDIT_LATITUDE:String="edit_latitude"
    const val EDIT_LONGITUDE:String="edit_longitude"
    const val EDIT_DOOR_NO:String="edit_door_no"
    const val EDIT_LANDMARK:String="edit_landmark"
    const val EDIT_LOCALITY:String="edit_locality"

    /**
     * These values are the title-case forms. The lowercase forms below, such as
     * STATUS_ORDER_IN_TRANSIT, are separate values that match only lowercase input.
     */
    const val  ORDER_DELIVERED_SUCCESSFULLY:String="Order Delivered Successfully"
    const val  ORDER_DETAILS:String="orderDetails"
    const val  ORDER_PLACED_SUCCESSFULLY:String="Order Placed Successfully"
    const val   FINISH_ORDER_PLACED_ACTIVITIES:String="finish_order_placed_activities"
    const val   FAVOURITES:String="Favourites"
    const val   ORDER_NOT_ACCEPTED:String="Order Not Accepted"
    const val  ORDER_IN_TRANSIT:String="Order in Transit"
    /**
     * This lowercase twin of ORDER_IN_TRANSIT puts STATUS as a prefix, whereas the other twins use
     * a _STATUS suffix. Search both spellings when looking for status constants.
     */
    const val  STATUS_ORDER_IN_TRANSIT:String="order in transit"
    const val  ORDER_EDITED:String="Order Edited"
    const val  ORDER_IS_BEING_DISPATCHED_STATUS:String="order is being dispatched"
    const val  ORDER_IS_BEING_PACKED_STATUS:String="order is being packed"

    /**
     * These three keys write out the same prefix as PACKAGE_NAME literally instead of building on
     * it, so editing PACKAGE_NAME does not change them.
     */
    const val RESULT_DATA_KEY = "com.telbefen.user.activities.locationpick.RESULT_DATA_KEY"

    const val LOCATION_DATA_EXTRA = "com.telbefen.user.activities.locationpick.LOCATION_DATA_EXTRA"
    const val RECEIVER = "com.telbefen.user.activities.locationpick.RECEIVER"

    /**
     * Result codes 0 and 1 must stay different so a receiver can tell success from failure.
     */
    const val SUCCESS_RESULT = 0
    const val FAILURE_RESULT = 1

    /**
     * Being private, this value can be read only inside Constant.
     */
    private const val PACKAGE_NAME = "com.telbefen.user.activities.locationpick"
}
