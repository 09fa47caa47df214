/*
 * Binds each saved card to one text view, with the card's drawable as the background and its
 * cardType as the text. The list is the caller's and is read again on each bind.
 */
package com.telbefen.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.models.SavedCardModel

/** Saved cards: the card's image with its type letter. */
class SavedCardListAdapter(private val context: Context, private val list: ArrayList<SavedCardModel>) :
    RecyclerView.Adapter<SavedCardListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCardType: TextViewSemiBold = view.findViewById(R.id.tvCardType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_saved_card, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // cardImageInt is used as a drawable resource id; 0 removes the background, and any other
        // value must name an existing drawable.
        holder.tvCardType.setBackgroundResource(list[position].cardImageInt)
        holder.tvCardType.text = list[position].cardType
    }
}
