/*
 * Address picker on the way into the app. It loads the list once in onCreate, and on a tap it
 * changes the default on the server through AddressViewModel before the adapter is updated.
 * Confirming the default starts MainActivity as a fresh task.
 */
package com.telbefen.user.activities.address

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.adapters.address.SelectAddressAdapter
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.base.SelectAddressCallback
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.utils.Resource

/** The user's addresses: tap the default to go on, tap another to make it the default. */
class SelectAddressActivity : BaseActivity(), SelectAddressCallback {

    private lateinit var mViewModel: AddressViewModel
    private lateinit var selectAddressAdapter: SelectAddressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_address_list, content_frame)
        findViewById<TextView>(R.id.tvAddressListTitle).setText(R.string.title_select_address)
        mViewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        selectAddressAdapter = SelectAddressAdapter(this, this)
        findViewById<RecyclerView>(R.id.rvAddress).adapter = selectAddressAdapter
        // The list loads only here and not on resume, so it is not refreshed when the user comes
        // back to this screen.
        showLoading()
        mViewModel.getAddressList().observe(this) { apiResponse ->
            if (apiResponse == null) {
                showError()
            } else if (apiResponse.status == Resource.Status.SUCCESS) {
                selectAddressAdapter.addAddressList(ArrayList(apiResponse.data!!.data.orEmpty()))
            } else {
                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
            }
            hideLoading()
        }
    }

    override fun onAddressConfirmed(addressModel: AddressModel) {
        val home = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back from the
        // home screen cannot return here.
        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(home)
        finish()
    }

    override fun onAddressSelected(position: Int, addressModel: AddressModel) {
        showLoading()
        // addressId must be non-null, or the call throws before the request goes out.
        mViewModel.setDefaultAddress(addressModel.addressId!!).observe(this) { apiResponse ->
            if (apiResponse == null) {
                showError()
            } else if (apiResponse.status == Resource.Status.SUCCESS) {
                // Unlike the manage screen, this does not set AppUtils.activeAddress; only the
                // model and the adapter learn the new default.
                addressModel.isDefault = true
                selectAddressAdapter.setDefaultAddress(position, addressModel)
            } else {
                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
            }
            hideLoading()
        }
    }
}
