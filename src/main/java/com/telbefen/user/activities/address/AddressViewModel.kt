package com.telbefen.user.activities.address

import androidx.lifecycle.ViewModel
import com.telbefen.user.activities.login.resourceOf
import com.telbefen.user.services.ApiClient

class AddressViewModel : ViewModel() {

    fun getAddressList() = resourceOf(ApiClient.getApiService().getAddressList())

    fun setDefaultAddress(addressId: Int) = resourceOf(ApiClient.getApiService().setDefaultAddress(addressId))

    fun deleteAddress(addressId: Int) = resourceOf(ApiClient.getApiService().deleteAddress(addressId))
}
