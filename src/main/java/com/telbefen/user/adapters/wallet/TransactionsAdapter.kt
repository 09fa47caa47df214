/*
 * Shows wallet transactions as rows with a description and a signed amount, and passes a tapped
 * row's model to the TransactionCallback. The adapter keeps its own list, and only addTransactions
 * replaces its contents.
 */
package com.telbefen.user.adapters.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.interfaces.wallet.TransactionCallback
import com.telbefen.user.models.wallet.TransactionModel
import com.telbefen.user.utils.AppUtils
import kotlin.math.abs

class TransactionsAdapter(
    private val context: Context,
    private val transactionCallback: TransactionCallback
) : RecyclerView.Adapter<TransactionsAdapter.TransactionHolder>() {
    private val transactions = ArrayList<TransactionModel>()

    /** Replaces the rows; null clears them. */
    fun addTransactions(list: List<TransactionModel>?) {
        transactions.clear()
        if (list != null) transactions.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionHolder =
        TransactionHolder(LayoutInflater.from(context).inflate(R.layout.item_transaction, parent, false))

    override fun onBindViewHolder(holder: TransactionHolder, position: Int) {
        val transaction = transactions[position]
        holder.tvTransactionDescription.text = transaction.description
        // A missing amount counts as 0.0 and shows as "+ " with a zero amount.
        val amount = transaction.amount ?: 0.0
        // The sign is written out and only the magnitude is formatted: -150.0 shows "- " plus the
        // formatted 150.0, and 75.0 shows "+ " plus the formatted 75.0.
        holder.tvTransactionAmount.text = (if (amount < 0) "- " else "+ ") + AppUtils.getFormattedCurrency(abs(amount))
        // The listener captures the model from this bind, so a recycled row reports the
        // transaction it currently shows.
        holder.itemView.setOnClickListener { transactionCallback.onTransactionSelected(transaction) }
    }

    override fun getItemCount(): Int = transactions.size

    class TransactionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTransactionDescription: TextViewRegular = itemView.findViewById(R.id.tvTransactionDescription)
        val tvTransactionAmount: TextViewBold = itemView.findViewById(R.id.tvTransactionAmount)
    }
}
