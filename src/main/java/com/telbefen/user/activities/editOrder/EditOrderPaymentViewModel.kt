/*
 * Requests for the order-edit flow. Each method sends one request through ApiClient and returns
 * its Resource as MutableLiveData, where null means no answer arrived, which is how
 * EditOrderActivity treats it.
 */
package com.telbefen.user.activities.editOrder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.telbefen.user.models.EditOrderDetailResponse
import com.telbefen.user.models.YourOrderDetailResponse
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.WalletResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Resource
import com.telbefen.user.utils.toLiveData

class EditOrderPaymentViewModel : ViewModel() {

    /** The placed order as the editor needs it (EditOrderActivity). */
    fun getEditOrderDetails(orderId: String): MutableLiveData<Resource<EditOrderDetailResponse>?> =
        ApiClient.getApiService().getEditOrderDetails(orderId).toLiveData()

    /**
     * Sends the changed order as a JSON body for the given order id; the reply is the full order
     * detail.
     */
    fun editOrder(orderId: String, body: JsonObject): MutableLiveData<Resource<YourOrderDetailResponse>?> =
        ApiClient.getApiService().editOrder(orderId, body).toLiveData()

    /**
     * Starts a new request each time it is called, so the balance is read again rather than kept
     * here.
     */
    fun getWalletDetails(): MutableLiveData<Resource<WalletResponse>?> =
        ApiClient.getApiService().getWalletDetails().toLiveData()

    fun addAmountToWallet(body: JsonObject): MutableLiveData<Resource<AddAmountResponse>?> =
        ApiClient.getApiService().addAmountToWallet(body).toLiveData()
}
