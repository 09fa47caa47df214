package com.telbefen.user.services

import com.google.gson.JsonObject
import com.telbefen.user.database.addremovecart.AddRemoveCart
import com.telbefen.user.database.cartlist.CartListResponse
import com.telbefen.user.models.OrderListResponse
import com.telbefen.user.models.YourOrderDetailResponse
import com.telbefen.user.models.YourOrdersResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @GET("orders")
    fun getYourOrders(@Query("page") pageNo: Int): Call<YourOrdersResponse>

    @GET("order-list")
    fun getOrderList(@Query("page") pageNo: Int): Call<OrderListResponse>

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

    // Wallet
    @GET("wallet/details")
    fun getWalletDetails(): Call<com.telbefen.user.models.wallet.WalletResponse>

    // Body: {"amount":500.0}; answers a gateway order for the amount
    @POST("wallet/add")
    fun addAmountToWallet(@Body body: JsonObject): Call<com.telbefen.user.models.wallet.AddAmountResponse>
}
