/*
 * Binds order lines to rows of name, quantity text and amount. A line with uom entries is shown
 * unit by unit; any other line is shown with its single unit and quantity.
 */
package com.telbefen.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.models.YourOrderItemsModel
import com.telbefen.user.utils.AppUtils

/** Order lines: name, quantity per unit and amount. The third argument is not used (callers pass null). */
class OrderDetailListAdapter(
    private val context: Context,
    private val items: ArrayList<YourOrderItemsModel>,
    private val listener: Any?
) : RecyclerView.Adapter<OrderDetailListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextViewSemiBold = view.findViewById(R.id.tvItemName)
        val tvQuantity: TextViewRegular = view.findViewById(R.id.tvItemQuantity)
        val tvAmount: TextViewRegular = view.findViewById(R.id.tvItemAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_detail, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.name
        if (item.uom.isNullOrEmpty()) {
            // A plain line shows its unit times its quantity, and its amount is the price times
            // the quantity.
            holder.tvQuantity.text = "${item.unit} x ${item.quantity}"
            holder.tvAmount.text = AppUtils.getFormattedCurrency(item.price * item.quantity)
        } else {
            // Units with a cart quantity of zero are left out of both the text and the sum; the !!
            // relies on the isNullOrEmpty check above.
            val units = item.uom!!.filter { it.cartQuantity > 0 }
            holder.tvQuantity.text = units.joinToString(", ") { "${it.unit} x ${it.cartQuantity}" }
            // If every unit is zero, the text is empty and the amount is the formatted sum of an
            // empty list.
            holder.tvAmount.text = AppUtils.getFormattedCurrency(units.sumOf { it.price * it.cartQuantity })
        }
    }
}
