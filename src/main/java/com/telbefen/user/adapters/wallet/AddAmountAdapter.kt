/*
 * Shows preset wallet amounts as bold labels, each prefixed with "+ " and formatted as a whole
 * currency amount, and passes the tapped model's amount to the AddAmountInterface.
 */
package com.telbefen.user.adapters.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.interfaces.AddAmountInterface
import com.telbefen.user.models.wallet.DefaultAmountModel
import com.telbefen.user.utils.AppUtils

/** Preset amounts; a tap hands the amount to [addAmountInterface]. */
class AddAmountAdapter(
    private val context: Context,
    private val amounts: ArrayList<DefaultAmountModel>,
    private val addAmountInterface: AddAmountInterface
) : RecyclerView.Adapter<AddAmountAdapter.AmountHolder>() {

    /**
     * The cast throws a ClassCastException unless the root of item_add_amount is a TextViewBold;
     * that view is the holder's entire item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountHolder =
        AmountHolder(LayoutInflater.from(context).inflate(R.layout.item_add_amount, parent, false) as TextViewBold)

    override fun onBindViewHolder(holder: AmountHolder, position: Int) {
        val amount = amounts[position].amount
        holder.tvAmount.text = "+ " + AppUtils.getIntegerFormattedCurrency(amount)
        // The amount passed on is the model's value, not the label text.
        holder.tvAmount.setOnClickListener { addAmountInterface.onAmountSelected(amount) }
    }

    override fun getItemCount(): Int = amounts.size

    class AmountHolder(val tvAmount: TextViewBold) : RecyclerView.ViewHolder(tvAmount)
}
