/*
 * Two address listeners; only the selection call also passes the item's position.
 */
package com.telbefen.user.base

import com.telbefen.user.models.address.AddressModel

interface SelectAddressCallback {
    fun onAddressConfirmed(addressModel: AddressModel)
    fun onAddressSelected(position: Int, addressModel: AddressModel)
}
