/*
 * Order requests for the payment flow: postOrder returns the placed order's detail,
 * postRazorPayOrderFinish returns the raw JSON reply, and both wrap their Resource in
 * MutableLiveData.
 */
package com.telbefen.user.activities.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.telbefen.user.models.YourOrderDetailResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Resource
import com.telbefen.user.utils.toLiveData

class PaymentViewModel : ViewModel() {

    fun postOrder(body: JsonObject): MutableLiveData<Resource<YourOrderDetailResponse>?> =
        ApiClient.getApiService().postOrder(body).toLiveData()

    fun postRazorPayOrderFinish(body: JsonObject): MutableLiveData<Resource<JsonObject>?> =
        ApiClient.getApiService().postRazorPayOrderFinish(body).toLiveData()
}
