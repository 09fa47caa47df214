/*
 * Declares the app's HTTP calls as Retrofit Call methods; each returns a call that runs only when
 * executed or enqueued. Gson parses responses into the model classes. Methods typed ResponseBody
 * or JsonObject leave the body raw or as a generic tree. Paths are relative to the base URL, and
 * Retrofit puts path and query values into the URL.
 */
package com.telbefen.user.services

import com.google.gson.JsonObject
import com.telbefen.user.database.addremovecart.AddRemoveCart
import com.telbefen.user.database.cartlist.CartListResponse
import com.telbefen.user.database.oauth.OAuthModel
import com.telbefen.user.models.ProfileResponse
import com.telbefen.user.models.address.AddressListResponse
import com.telbefen.user.models.init.InitModel
import okhttp3.ResponseBody
import com.telbefen.user.models.OrderListResponse
import com.telbefen.user.models.YourOrderDetailResponse
import com.telbefen.user.models.YourOrdersResponse
import com.telbefen.user.models.EditOrderDetailResponse
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.WalletResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Pages start at 1. YourOrdersFragment asks for page 1 first, then the next page after each
     * non-empty answer.
     */
    @GET("orders")
    fun getYourOrders(@Query("page") pageNo: Int): Call<YourOrdersResponse>

    /**
     * Takes the same page parameter as getYourOrders, answered as an OrderListResponse.
     */
    @GET("order-list")
    fun getOrderList(@Query("page") pageNo: Int): Call<OrderListResponse>

    /**
     * The id goes into the path as text, and details is sent in the query as true or false.
     */
    @GET("orders/{orderId}")
    fun getYourOrderDetails(@Path("orderId") orderId: String, @Query("details") details: Boolean): Call<YourOrderDetailResponse>

    @GET("cart")
    fun getCartList(): Call<CartListResponse>

    // Body: {"items":[{"item_code":"A","qty":1.5},{"item_code":"B","uom":[{"id":7,"qty":2}]}]}
    @POST("cart/add")
    fun addCart(@Body body: JsonObject): Call<AddRemoveCart>

    // Body: {"items":[{"item_code":"A"}]}
    @POST("cart/remove")
    fun removeCart(@Body body: JsonObject): Call<AddRemoveCart>

    // Login and addresses
    // Form: phone=+919876543210
    @FormUrlEncoded
    @POST("otp")
    fun getOTP(@FieldMap params: Map<String, String>): Call<ResponseBody>

    // Form: username (phone with country code), otp
    @FormUrlEncoded
    @POST("otp/verify")
    fun verifyOTP(@FieldMap params: Map<String, String>): Call<OAuthModel>

    // Form: username (phone with country code), password
    @FormUrlEncoded
    @POST("oauth/token")
    fun getOAuthToken(@FieldMap params: Map<String, String>): Call<OAuthModel>

    /**
     * Answers the user Data with its nested profile object.
     */
    @GET("profile")
    fun getProfile(): Call<ProfileResponse>

    /**
     * Answers the launch settings as an InitModel.
     */
    @GET("launch")
    fun getLaunch(): Call<InitModel>

    @GET("addresses")
    fun getAddressList(): Call<AddressListResponse>

    /**
     * Both address calls return the raw body, so the caller reads any message itself, for example
     * through Converters.
     */
    @POST("addresses/{addressId}/default")
    fun setDefaultAddress(@Path("addressId") addressId: Int): Call<ResponseBody>

    @DELETE("addresses/{addressId}")
    fun deleteAddress(@Path("addressId") addressId: Int): Call<ResponseBody>
    // Payment: order placement, order editing, gateway completion

    // Body: the checkout's {"items":[...],"coupon_code":"..."} plus "payment_method"
    @POST("orders")
    fun postOrder(@Body body: JsonObject): Call<YourOrderDetailResponse>

    // Body: {"razorpay_payment_id","razorpay_order_id","razorpay_signature"}
    @POST("payments/complete")
    fun postRazorPayOrderFinish(@Body body: JsonObject): Call<JsonObject>

    /**
     * Answers the order as an EditOrderDetail wrapped in data.
     */
    @GET("orders/{orderId}/edit")
    fun getEditOrderDetails(@Path("orderId") orderId: String): Call<EditOrderDetailResponse>

    // Body: {"items":[...],"payment_method","sub_payment_method","sub_total","tax","total"}
    @POST("orders/{orderId}/edit")
    fun editOrder(@Path("orderId") orderId: String, @Body body: JsonObject): Call<YourOrderDetailResponse>


    // Wallet
    @GET("wallet/details")
    fun getWalletDetails(): Call<WalletResponse>

    // Body: {"amount":500.0}; answers a gateway order for the amount
    @POST("wallet/add")
    fun addAmountToWallet(@Body body: JsonObject): Call<AddAmountResponse>
}
