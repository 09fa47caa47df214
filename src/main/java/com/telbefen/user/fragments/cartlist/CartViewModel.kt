/*
 * Gives the cart screen one object for its server calls and for trimming the local cart table. The
 * cart list is fetched straight from ApiService; everything else goes through the held
 * YourOrdersViewModel.
 */
package com.telbefen.user.fragments.cartlist

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.addremovecart.AddRemoveCart
import com.telbefen.user.database.cartlist.CartListResponse
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.fragments.orders.YourOrdersViewModel
import com.telbefen.user.models.YourOrdersResponse
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.Resource
import com.telbefen.user.utils.toLiveData

/**
 * The cart's server calls. Add, remove and orders reuse YourOrdersViewModel's requests; each
 * returns a new LiveData holding null when no response arrived.
 */
class CartViewModel : ViewModel() {

    /**
     * Created directly rather than through a ViewModelProvider, so this object alone owns it.
     */
    private val orders = YourOrdersViewModel()

    /** Local rows left with no quantity (plain or in any unit) are dropped from the cart table. */
    fun validCartItems(context: Context, items: ArrayList<ItemsEntity>) {
        for (item in items) {
            // Example: quantity 0 with variants at 0 and 2 is kept. Quantity 0 with no variant
            // list is deleted, because orEmpty treats null as no variants.
            if (item.decimalCartQuantity <= 0.0 && item.multipleUoms.orEmpty().none { it.cartQuantity > 0.0 }) {
                // Deletes by primary key on the calling thread; the list passed in is left
                // unchanged.
                AppDatabase.getInstance(context)!!.itemsEntityDao().delete(item)
            }
        }
    }

    fun addItemsToCart(items: List<ItemsEntity>) = orders.addToCart(items)

    /**
     * A null code sends an empty list rather than a list holding null.
     */
    fun removeFromCart(itemCode: String?) = orders.removeFromCart(listOfNotNull(itemCode))

    /**
     * Always asks for the first page only.
     */
    fun getYourOrders(): MutableLiveData<Resource<YourOrdersResponse>?> = orders.getYourOrders(1)

    fun getCartList(): MutableLiveData<Resource<CartListResponse>?> = ApiClient.getApiService().getCartList().toLiveData()
}
