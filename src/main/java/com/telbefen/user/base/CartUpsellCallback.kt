/*
 * Callbacks keyed by an ItemsEntity: an update that also receives a View, and a delete.
 */
package com.telbefen.user.base

import android.view.View
import com.telbefen.user.database.categories.ItemsEntity

interface CartUpsellCallback {
    fun updateCartUpsell(itemEntity: ItemsEntity, llCartProgressBar: View)
    fun deleteCartUpsell(itemEntity: ItemsEntity)
}
