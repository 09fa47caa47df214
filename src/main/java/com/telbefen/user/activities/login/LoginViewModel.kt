package com.telbefen.user.activities.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Converters
import com.telbefen.user.utils.Resource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each method sends one request; the LiveData gets success on 2xx, an error with the code and the
 * error body otherwise, and null when no response arrived (as in YourOrdersViewModel).
 */
class LoginViewModel : ViewModel() {

    fun getOTP(params: Map<String, String>) = resourceOf(ApiClient.getApiService().getOTP(params))

    fun verifyOTP(params: Map<String, String>) = resourceOf(ApiClient.getApiService().verifyOTP(params))

    fun getOAuthToken(params: Map<String, String>) = resourceOf(ApiClient.getApiService().getOAuthToken(params))

    fun getProfile() = resourceOf(ApiClient.getApiService().getProfile())

    fun getLaunch() = resourceOf(ApiClient.getApiService().getLaunch())

    fun getAddressList() = resourceOf(ApiClient.getApiService().getAddressList())
}

fun <T> resourceOf(call: Call<T>): MutableLiveData<Resource<T>?> {
    val data = MutableLiveData<Resource<T>?>()
    call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            data.value = if (response.isSuccessful) {
                Resource.success(response.body()!!)
            } else {
                Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            data.value = null
        }
    })
    return data
}
