package com.telbefen.user.activities.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.telbefen.user.models.YourOrderDetailResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Converters
import com.telbefen.user.utils.Resource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentViewModel : ViewModel() {

    fun postOrder(body: JsonObject): MutableLiveData<Resource<YourOrderDetailResponse>?> =
        ApiClient.getApiService().postOrder(body).toLiveData()

    fun postRazorPayOrderFinish(body: JsonObject): MutableLiveData<Resource<JsonObject>?> =
        ApiClient.getApiService().postRazorPayOrderFinish(body).toLiveData()
}

/**
 * Sends the call and returns a LiveData for its one result, as YourOrdersViewModel does: success with the
 * body on a 2xx, an error with the code and the server's error body otherwise, null when no response came.
 */
fun <T> Call<T>.toLiveData(): MutableLiveData<Resource<T>?> {
    val liveData = MutableLiveData<Resource<T>?>()
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            liveData.value = if (response.isSuccessful) Resource.success(response.body()!!)
            else Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            liveData.value = null
        }
    })
    return liveData
}
