/*
 * Wraps the app's order and cart web requests for the order screens, and each call hands back its
 * own LiveData for the caller to observe. Every public method builds a new MutableLiveData, starts
 * an asynchronous Retrofit call through ApiClient, and returns that LiveData at once, before any
 * answer arrives. The Retrofit callback later fills it with one of three values: Resource.success,
 * Resource.error, or null. The view model keeps no fields and no cache, so calling a method twice
 * sends two requests and yields two separate LiveData objects.
 */
package com.telbefen.user.fragments.orders

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telbefen.user.database.addremovecart.AddRemoveCart
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.models.OrderListResponse
import com.telbefen.user.models.YourOrderDetailResponse
import com.telbefen.user.models.YourOrdersResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Converters
import com.telbefen.user.utils.FBPixel
import com.telbefen.user.utils.Resource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YourOrdersViewModel : ViewModel() {

    /**
     * The returned LiveData starts with no value and is set exactly once, when the request for the
     * given page completes.
     */
    fun getYourOrders(pageNo: Int): MutableLiveData<Resource<YourOrdersResponse>?> {
        val yourOrdersResponseData = MutableLiveData<Resource<YourOrdersResponse>?>()

        val call: Call<YourOrdersResponse> = ApiClient.getApiService().getYourOrders(pageNo)
        call.enqueue(object : Callback<YourOrdersResponse> {
            override fun onResponse(call: Call<YourOrdersResponse>, response: Response<YourOrdersResponse>) {
                // Only 2xx responses reach the success branch, and here the parsed body goes into
                // Resource.success.
                if (response.isSuccessful) {
                    val yourOrdersResponse = response.body()!!
                    yourOrdersResponseData.value = Resource.success(yourOrdersResponse)
                } else {
                    // Retrofit leaves body() null for non-2xx responses, so the error details the
                    // caller needs come from the decoded errorBody together with the HTTP status
                    // code.
                    yourOrdersResponseData.value =
                        Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
                }
            }

            override fun onFailure(call: Call<YourOrdersResponse>, t: Throwable) {
                // A null value means the request never got an HTTP response, for example on a
                // network failure, which observers can tell apart from a Resource.error.
                yourOrdersResponseData.value = null
            }
        })

        return yourOrdersResponseData
    }

    /**
     * Uses the same three-way outcome as getYourOrders, but against the order-list endpoint.
     */
    fun getOrderList(pageNo: Int): MutableLiveData<Resource<OrderListResponse>?> {
        val orderListResponseData = MutableLiveData<Resource<OrderListResponse>?>()

        val call: Call<OrderListResponse> = ApiClient.getApiService().getOrderList(pageNo)
        call.enqueue(object : Callback<OrderListResponse> {
            override fun onResponse(call: Call<OrderListResponse>, response: Response<OrderListResponse>) {
                if (response.isSuccessful) {
                    val orderListResponse = response.body()!!
                    orderListResponseData.value = Resource.success(orderListResponse)
                } else {
                    orderListResponseData.value =
                        Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
                }
            }

            override fun onFailure(call: Call<OrderListResponse>, t: Throwable) {
                orderListResponseData.value = null
            }
        })

        return orderListResponseData
    }

    fun getOrderDetails(orderId: String): MutableLiveData<Resource<YourOrderDetailResponse>?> {
        val yourOrderDetailResponseData = MutableLiveData<Resource<YourOrderDetailResponse>?>()

        // The order id and the literal true are passed unchanged to getYourOrderDetails.
        val call = ApiClient.getApiService().getYourOrderDetails(orderId, true)
        call.enqueue(object : Callback<YourOrderDetailResponse> {
            override fun onResponse(call: Call<YourOrderDetailResponse>, response: Response<YourOrderDetailResponse>) {
                if (response.isSuccessful) {
                    val yourOrderDetailResponse = response.body()!!
                    yourOrderDetailResponseData.value = Resource.success(yourOrderDetailResponse)
                } else {
                    yourOrderDetailResponseData.value =
                        Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
                }
            }

            override fun onFailure(call: Call<YourOrderDetailResponse>, t: Throwable) {
                yourOrderDetailResponseData.value = null
            }
        })

        return yourOrderDetailResponseData
    }

    /**
     * Builds a body of the form {"items":[...]} with one entry per ItemsEntity, then posts it to
     * addCart and reports the outcome the same way as the fetch methods.
     */
    fun addToCart(itemList: List<ItemsEntity>): MutableLiveData<Resource<AddRemoveCart>?> {

        val jsonBody = JsonObject()
        val itemsJsonArray = JsonArray()

        for (item in itemList) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("item_code", item.itemCode)
            val variantUomJsonArray = JsonArray()
            // An item without unit variants sends its decimal quantity directly, while an item
            // with variants sends a nested "uom" array instead of a top-level qty.
            if (item.multipleUoms.isNullOrEmpty()) {
                jsonObject.addProperty("qty", item.decimalCartQuantity)
                itemsJsonArray.add(jsonObject)
                // One pixel event is sent for each cart line built here, keyed by the item code
                // and using the item's price.
                FBPixel.addToCart(item.itemCode!!, item.price)
            } else {
                for (uomModel in item.multipleUoms!!) {
                    // Variants with zero quantity are kept and negative ones are skipped. For
                    // example, quantities 2, 0 and -1 produce two uom entries.
                    if (uomModel.cartQuantity >= 0) {
                        val variantJsonObject = JsonObject()
                        variantJsonObject.addProperty("id", uomModel.variantId)
                        variantJsonObject.addProperty("qty", uomModel.cartQuantity)
                        variantUomJsonArray.add(variantJsonObject)
                        // For variant lines, the pixel event is keyed by the variant id as text
                        // rather than by the item code.
                        FBPixel.addToCart(uomModel.variantId.toString(), uomModel.price)
                    }
                }
                // If every variant is skipped, the item is still sent with an empty "uom" array.
                jsonObject.add("uom", variantUomJsonArray)
                itemsJsonArray.add(jsonObject)
            }
        }
        jsonBody.add("items", itemsJsonArray)

        val addToCartData: MutableLiveData<Resource<AddRemoveCart>?> = MutableLiveData()
        val call = ApiClient.getApiService().addCart(jsonBody)
        call.enqueue(object : Callback<AddRemoveCart> {
            override fun onResponse(call: Call<AddRemoveCart>, response: Response<AddRemoveCart>) {
                if (response.isSuccessful) {
                    val addToCartResponse = response.body()!!
                    addToCartData.value = Resource.success(addToCartResponse)
                } else {
                    addToCartData.value =
                        Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
                }
            }

            override fun onFailure(call: Call<AddRemoveCart>, t: Throwable) {
                addToCartData.value = null
            }
        })

        return addToCartData
    }

    /**
     * Sends only item codes, with no quantities, in the same {"items":[...]} shape that addToCart
     * uses. An empty list sends an empty items array.
     */
    fun removeFromCart(itemCodeList: List<String>): MutableLiveData<Resource<AddRemoveCart>?> {

        val jsonBody = JsonObject()
        val itemsJsonArray = JsonArray()

        for (itemCode in itemCodeList) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("item_code", itemCode)
            itemsJsonArray.add(jsonObject)
        }
        jsonBody.add("items", itemsJsonArray)

        val removeFromCartData: MutableLiveData<Resource<AddRemoveCart>?> = MutableLiveData()
        // Outcome handling matches addToCart: a success or error Resource for any HTTP response,
        // and null when no response arrives.
        val call = ApiClient.getApiService().removeCart(jsonBody)
        call.enqueue(object : Callback<AddRemoveCart> {
            override fun onResponse(call: Call<AddRemoveCart>, response: Response<AddRemoveCart>) {
                if (response.isSuccessful) {
                    val removeFromCartResponse = response.body()!!
                    removeFromCartData.value = Resource.success(removeFromCartResponse)
                } else {
                    removeFromCartData.value =
                        Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
                }
            }

            override fun onFailure(call: Call<AddRemoveCart>, t: Throwable) {
                removeFromCartData.value = null
            }
        })

        return removeFromCartData
    }
}
