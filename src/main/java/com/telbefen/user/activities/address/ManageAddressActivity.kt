/*
 * Address screen that both lists and edits. The adapter calls back into this activity for each
 * tap, and every callback that reaches the server goes through AddressViewModel with the loading
 * indicator shown until its LiveData answers. A success either updates the adapter in place or
 * reloads the list. Setting a default also moves the app-wide AppUtils.activeAddress.
 */
package com.telbefen.user.activities.address

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.activities.locationpick.LocationPickActivity
import com.telbefen.user.adapters.address.ManageAddressAdapter
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.base.ManageAddressCallback
import com.telbefen.user.base.SelectAddressCallback
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Constant
import com.telbefen.user.utils.Resource

/**
 * The user's addresses, reloaded on every resume: tap the default to confirm it and leave, another
 * to make it the default; edit opens the location picker, delete removes it on the server.
 */
class ManageAddressActivity : BaseActivity(), SelectAddressCallback, ManageAddressCallback {

    private lateinit var mViewModel: AddressViewModel
    private lateinit var manageAddressAdapter: ManageAddressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_address_list, content_frame)
        findViewById<TextView>(R.id.tvAddressListTitle).setText(R.string.title_manage_address)
        mViewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        // The activity serves as the context and as both callback interfaces, so taps on confirm,
        // select, edit and remove all land in the overrides below.
        manageAddressAdapter = ManageAddressAdapter(this, this, this)
        findViewById<RecyclerView>(R.id.rvAddress).adapter = manageAddressAdapter
    }

    override fun onResume() {
        super.onResume()
        // This also runs on first start, right after onCreate, and on return from
        // LocationPickActivity, so an edited address shows up without a manual refresh.
        getAddressList()
    }

    private fun getAddressList() {
        showLoading()
        // Each call gets its own LiveData and observer. A null response means no answer arrived,
        // so a generic error is shown instead of reading a status code.
        mViewModel.getAddressList().observe(this) { apiResponse ->
            if (apiResponse == null) {
                showError()
            } else if (apiResponse.status == Resource.Status.SUCCESS) {
                // The server's list may be null; orEmpty turns that into an empty list, and the
                // copy hands the adapter its own ArrayList.
                manageAddressAdapter.addAddressList(ArrayList(apiResponse.data!!.data.orEmpty()))
            } else {
                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
            }
            // Runs on every branch, so each showLoading is matched by exactly one hide per
            // response.
            hideLoading()
        }
    }

    override fun onAddressConfirmed(addressModel: AddressModel) {
        finish()
    }

    override fun onAddressSelected(position: Int, addressModel: AddressModel) {
        showLoading()
        // addressId must be non-null; a model without one throws before any request is sent.
        mViewModel.setDefaultAddress(addressModel.addressId!!).observe(this) { apiResponse ->
            if (apiResponse == null) {
                showError()
            } else if (apiResponse.status == Resource.Status.SUCCESS) {
                // The model is marked default and made the active address only after the server
                // accepts, so a failed request leaves local state unchanged.
                addressModel.isDefault = true
                AppUtils.activeAddress = addressModel
                manageAddressAdapter.setDefaultAddress(position, addressModel)
            } else {
                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
            }
            hideLoading()
        }
    }

    override fun onAddressEdit(addressModel: AddressModel) {
        val edit = Intent(this, LocationPickActivity::class.java)
        edit.putExtra(Constant.EDIT_ADDRESS_NAME, addressModel.addressName)
        edit.putExtra(Constant.EDIT_LATITUDE, addressModel.latitude)
        edit.putExtra(Constant.EDIT_LONGITUDE, addressModel.longitude)
        edit.putExtra(Constant.EDIT_DOOR_NO, addressModel.doorNo)
        edit.putExtra(Constant.EDIT_LANDMARK, addressModel.landmark)
        edit.putExtra(Constant.EDIT_LOCALITY, addressModel.locality)
        startActivity(edit)
    }

    override fun onAddressRemoved(addressModel: AddressModel) {
        showLoading()
        mViewModel.deleteAddress(addressModel.addressId!!).observe(this) { apiResponse ->
            if (apiResponse == null) {
                showError()
            } else if (apiResponse.status == Resource.Status.SUCCESS) {
                // The list is fetched again instead of removing the row locally, so the adapter
                // shows exactly what the server kept.
                getAddressList()
            } else {
                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
            }
            hideLoading()
        }
    }
}
