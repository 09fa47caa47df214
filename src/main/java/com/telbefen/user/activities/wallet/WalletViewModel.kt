package com.telbefen.user.activities.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.WalletResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Converters
import com.telbefen.user.utils.Resource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** As YourOrdersViewModel: one request and one new LiveData per call; null means no HTTP response. */
class WalletViewModel : ViewModel() {

    fun getWalletDetails(): MutableLiveData<Resource<WalletResponse>?> =
        enqueue(ApiClient.getApiService().getWalletDetails())

    fun addAmountToWallet(body: JsonObject): MutableLiveData<Resource<AddAmountResponse>?> =
        enqueue(ApiClient.getApiService().addAmountToWallet(body))

    private fun <T> enqueue(call: Call<T>): MutableLiveData<Resource<T>?> {
        val data = MutableLiveData<Resource<T>?>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                data.value = if (response.isSuccessful) Resource.success(response.body()!!)
                else Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                data.value = null
            }
        })
        return data
    }
}
