/*
 * Callback asking the host to show the unit picker for an item.
 */
package com.telbefen.user.interfaces

import com.telbefen.user.database.categories.ItemsEntity

interface UomInterface {
    fun showUomSheet(item: ItemsEntity)
}
