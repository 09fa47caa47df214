/*
 * Shows upsell items as cards with a name, a price per unit, and either an Add button or a
 * quantity stepper. A plain item's changes go to a CartUpsellCallback; an item with units opens
 * the units sheet instead. updateItem and deleteItem patch one entry by id, so a caller can
 * refresh a single card.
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
import com.telbefen.user.base.CartUpsellCallback
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.interfaces.UomInterface
import com.telbefen.user.utils.AppUtils

/**
 * The "before you checkout" carousel: "Add" or a stepper per item. Plain items step by 1 (0
 * removes them from the cart); items sold in units open the units sheet.
 */
class CartUpsellAdapter(
    private val context: Context,
    private val callback: CartUpsellCallback,
    private val uomInterface: UomInterface
) : RecyclerView.Adapter<CartUpsellAdapter.ViewHolder>() {

    /**
     * A separate list: addItems copies the given entries into it, so later changes to the caller's
     * list do not reach the adapter, though the entry objects are shared.
     */
    private val items = ArrayList<ItemsEntity>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextViewSemiBold = view.findViewById(R.id.tvUpsellName)
        val tvPrice: TextViewRegular = view.findViewById(R.id.tvUpsellPrice)
        val tvAdd: TextViewBold = view.findViewById(R.id.tvUpsellAdd)
        val llStepper: LinearLayout = view.findViewById(R.id.llUpsellStepper)
        val ivMinus: ImageView = view.findViewById(R.id.ivUpsellMinus)
        val tvQuantity: TextViewSemiBold = view.findViewById(R.id.tvUpsellQuantity)
        val ivPlus: ImageView = view.findViewById(R.id.ivUpsellPlus)
        val llCartProgressBar: LinearLayout = view.findViewById(R.id.llUpsellProgressBar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart_upsell, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val uoms = item.multipleUoms.orEmpty()
        // For items with units, the quantity sums every unit with no positive-only filter: 2 of
        // 1kg plus 1 of 500g shows 3.
        val qty = if (uoms.isEmpty()) item.decimalCartQuantity else uoms.sumOf { it.cartQuantity }
        holder.tvName.text = item.name
        // For items with units, the price line uses the first unit's price and unit.
        holder.tvPrice.text = if (uoms.isEmpty()) "${AppUtils.getFormattedCurrency(item.price)} / ${item.itemUnit}"
        else "${AppUtils.getFormattedCurrency(uoms[0].price)} / ${uoms[0].unit}"
        holder.tvQuantity.text = CartListAdapter.quantity(qty)
        // Add and the stepper never show together: a quantity above 0 shows the stepper, and 0
        // shows Add.
        holder.tvAdd.visibility = if (qty > 0) View.GONE else View.VISIBLE
        holder.llStepper.visibility = if (qty > 0) View.VISIBLE else View.GONE
        holder.llCartProgressBar.visibility = View.GONE
        // Add does the same as plus: a plain item at 0 goes to 1, and updateCartUpsell is called.
        holder.tvAdd.setOnClickListener { step(item, 1.0, holder.llCartProgressBar) }
        holder.ivPlus.setOnClickListener { step(item, 1.0, holder.llCartProgressBar) }
        holder.ivMinus.setOnClickListener { step(item, -1.0, holder.llCartProgressBar) }
    }

    /**
     * Plain items change in place and then go to updateCartUpsell. A result of 0 or less goes to
     * deleteCartUpsell without changing the quantity, and that call gets no progress view.
     */
    private fun step(item: ItemsEntity, by: Double, llCartProgressBar: View) {
        if (!item.multipleUoms.isNullOrEmpty()) {
            uomInterface.showUomSheet(item)
        } else if (item.decimalCartQuantity + by <= 0.0) {
            callback.deleteCartUpsell(item)
        } else {
            item.decimalCartQuantity += by
            callback.updateCartUpsell(item, llCartProgressBar)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItems(items: ArrayList<ItemsEntity>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /** The entry with the item's id takes the item's quantities. */
    fun updateItem(item: ItemsEntity) {
        // Entries are matched by id, so a different object with the same id replaces the held
        // entry; an id that is not in the list is ignored.
        val index = items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            items[index] = item
            notifyItemChanged(index)
        }
    }

    /** The entry stays on offer with no quantity. */
    fun deleteItem(item: ItemsEntity) {
        // Both the plain quantity and every unit's quantity are zeroed, so the sum in
        // onBindViewHolder comes to 0 and the card shows Add again.
        val index = items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            items[index].decimalCartQuantity = 0.0
            items[index].multipleUoms?.forEach { it.cartQuantity = 0.0 }
            notifyItemChanged(index)
        }
    }
}
