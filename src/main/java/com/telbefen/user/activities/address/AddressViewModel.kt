/*
 * Thin layer over the address endpoints used by both address screens: each method sends one
 * request through ApiClient and returns its result as LiveData, and the class keeps no state
 * between calls.
 */
package com.telbefen.user.activities.address

import androidx.lifecycle.ViewModel
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.toLiveData

class AddressViewModel : ViewModel() {

    fun getAddressList() = ApiClient.getApiService().getAddressList().toLiveData()

    fun setDefaultAddress(addressId: Int) = ApiClient.getApiService().setDefaultAddress(addressId).toLiveData()

    fun deleteAddress(addressId: Int) = ApiClient.getApiService().deleteAddress(addressId).toLiveData()
}
