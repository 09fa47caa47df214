/*
 * Wraps the API service's two wallet calls, one that reads the wallet details and one that adds an
 * amount, and turns each into LiveData of a Resource through toLiveData.
 */
package com.telbefen.user.activities.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.WalletResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Resource
import com.telbefen.user.utils.toLiveData

/** As YourOrdersViewModel: one request and one new LiveData per call; null means no HTTP response. */
class WalletViewModel : ViewModel() {

    fun getWalletDetails(): MutableLiveData<Resource<WalletResponse>?> =
        ApiClient.getApiService().getWalletDetails().toLiveData()

    /**
     * The JsonObject body goes to the service unchanged; the caller builds its fields.
     */
    fun addAmountToWallet(body: JsonObject): MutableLiveData<Resource<AddAmountResponse>?> =
        ApiClient.getApiService().addAmountToWallet(body).toLiveData()
}
