/*
 * Callback pair that lets a unit view ask its host to update or delete a cart row.
 */
package com.telbefen.user.interfaces

import com.telbefen.user.database.categories.ItemsEntity

interface UomCallback {
    fun updateCart(itemEntity: ItemsEntity)
    fun deleteCart(itemEntity: ItemsEntity)
}
