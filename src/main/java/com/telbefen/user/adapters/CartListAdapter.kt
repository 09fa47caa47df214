/*
 * Binds cart items to rows that show the name, unit text, quantity, price and an out-of-stock
 * label. Plus, minus, delete and row taps go to the two callbacks passed in. An item with
 * multipleUoms is shown as a sum over its units that have a positive cart quantity; any other item
 * uses its own quantity and price. refreshCartList clears and refills the list the adapter was
 * built with. The companion's quantity() also formats quantities for CartUpsellAdapter.
 */
package com.telbefen.user.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.base.AddCartCallback
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.interfaces.UomInterface
import com.telbefen.user.utils.AppUtils
import java.text.NumberFormat
import java.util.Locale

/**
 * The cart rows. A plain item steps its quantity by 1 here (down to 0 deletes it); an item sold in
 * units opens the units sheet instead. The out-of-stock label needs the server's availability.
 */
class CartListAdapter(
    private val context: Context,
    val arrayCartModel: ArrayList<ItemsEntity>,
    private val addCartCallback: AddCartCallback,
    private val uomInterface: UomInterface,
    private val isServerItems: Boolean
) : RecyclerView.Adapter<CartListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextViewSemiBold = view.findViewById(R.id.tvCartItemName)
        val tvUnit: TextViewRegular = view.findViewById(R.id.tvCartItemUnit)
        val tvPrice: TextViewBold = view.findViewById(R.id.tvCartItemPrice)
        val tvOutOfStock: TextViewRegular = view.findViewById(R.id.tvCartOutOfStock)
        val tvQuantity: TextViewSemiBold = view.findViewById(R.id.tvCartQuantity)
        val ivMinus: ImageView = view.findViewById(R.id.ivCartMinus)
        val ivPlus: ImageView = view.findViewById(R.id.ivCartPlus)
        val ivDelete: ImageView = view.findViewById(R.id.ivCartDelete)
        val llCartProgressBar: LinearLayout = view.findViewById(R.id.llCartProgressBar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false))

    override fun getItemCount() = arrayCartModel.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrayCartModel[position]
        // Only units with a positive cart quantity count toward the unit text, the total quantity
        // and the price; for an item with no units this list is empty.
        val uoms = item.multipleUoms.orEmpty().filter { it.cartQuantity > 0 }
        holder.tvName.text = item.name
        if (item.multipleUoms.isNullOrEmpty()) {
            holder.tvUnit.text = item.itemUnit
            holder.tvQuantity.text = quantity(item.decimalCartQuantity)
            // The line price is the unit price times the quantity: a price of 40.0 at a quantity
            // of 2.5 shows the formatted 100.0.
            holder.tvPrice.text = AppUtils.getFormattedCurrency(item.price * item.decimalCartQuantity)
        } else {
            // For units 1kg at 2 and 500g at 1, the text is "1kg x 2, 500g x 1", because
            // joinToString separates with ", " by default.
            holder.tvUnit.text = uoms.joinToString { "${it.unit} x ${quantity(it.cartQuantity)}" }
            holder.tvQuantity.text = quantity(uoms.sumOf { it.cartQuantity })
            holder.tvPrice.text = AppUtils.getFormattedCurrency(uoms.sumOf { it.price * it.cartQuantity })
        }
        // The comparison with false treats null as available, so only an explicit false on the
        // item or on a counted unit marks the row out of stock.
        val outOfStock = item.availability == false || uoms.any { it.availability == false }
        holder.tvOutOfStock.visibility = if (isServerItems && outOfStock) View.VISIBLE else View.GONE
        // A reused holder may still show the progress view from an earlier item, so every bind
        // hides it again.
        holder.llCartProgressBar.visibility = View.GONE
        holder.ivPlus.setOnClickListener { step(item, 1.0, holder.llCartProgressBar) }
        holder.ivMinus.setOnClickListener { step(item, -1.0, holder.llCartProgressBar) }
        holder.ivDelete.setOnClickListener { addCartCallback.deleteCartWithLoading(item, holder.llCartProgressBar) }
        holder.itemView.setOnClickListener {
            if (!item.multipleUoms.isNullOrEmpty()) uomInterface.showUomSheet(item)
        }
    }

    /**
     * A plain item's quantity is changed in place before updateCart is called, so the callback
     * gets the entity with its new quantity. A step that would reach zero or less goes to
     * deleteCartWithLoading and leaves the quantity as it was: at 1.0, minus deletes; at 0.5,
     * minus also deletes instead of going to -0.5.
     */
    private fun step(item: ItemsEntity, by: Double, llCartProgressBar: View) {
        if (!item.multipleUoms.isNullOrEmpty()) {
            uomInterface.showUomSheet(item)
        } else if (item.decimalCartQuantity + by <= 0.0) {
            addCartCallback.deleteCartWithLoading(item, llCartProgressBar)
        } else {
            item.decimalCartQuantity += by
            addCartCallback.updateCart(item, llCartProgressBar)
        }
    }

    /**
     * Clears the list, refills it and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshCartList(list: ArrayList<ItemsEntity>) {
        arrayCartModel.clear()
        arrayCartModel.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The English locale keeps the decimal separator a dot on every device, and NumberFormat's
     * default of at most three fraction digits shows 1.23456 as "1.235" and 1234.0 as "1,234".
     */
    companion object {
        /** 2.0 -> "2", 2.5 -> "2.5". */
        fun quantity(qty: Double): String = NumberFormat.getInstance(Locale.ENGLISH).format(qty)
    }
}
