/*
 * Inflates one item_upi row for each list entry; the row count follows the list size, and each row
 * stays as the layout was inflated.
 */
package com.telbefen.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.models.UPIModel

/** UPI apps; UPIModel carries no fields, so each row shows the plain UPI label. */
class UPIListAdapter(private val context: Context, private val list: ArrayList<UPIModel>) :
    RecyclerView.Adapter<UPIListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_upi, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
}
