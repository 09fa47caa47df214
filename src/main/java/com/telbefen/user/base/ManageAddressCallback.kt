/*
 * Two listener methods, each handed the AddressModel concerned: removal and edit.
 */
package com.telbefen.user.base

import com.telbefen.user.models.address.AddressModel

interface ManageAddressCallback {
    fun onAddressRemoved(addressModel: AddressModel)
    fun onAddressEdit(addressModel: AddressModel)
}
