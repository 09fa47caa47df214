/*
 * Callbacks the cart list uses for a changed quantity and for a removal, each given the row's
 * progress view.
 */
package com.telbefen.user.base

import android.view.View
import com.telbefen.user.database.categories.ItemsEntity

interface AddCartCallback {
    fun updateCart(itemEntity: ItemsEntity, llCartProgressBar: View)
    fun deleteCartWithLoading(itemEntity: ItemsEntity, llCartProgressBar: View)
}
