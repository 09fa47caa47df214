/*
 * Lists delivery instructions from a string-array resource as checkboxes, keeps the ticked ones in
 * tick order, and exposes them joined as deliveryInstructions. updatePaymentType decides whether
 * the last array entry is listed and drops it from the selection when the type is not cash.
 */
package com.telbefen.user.adapters.checkout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.user.R
import com.telbefen.user.interfaces.checkout.DeliveryInstructionCallback

/**
 * Delivery instructions to tick; the last one is offered for cash orders only. Each tick reports the ticked
 * instructions, joined, to the callback.
 */
class DeliveryInstructionsAdapter(private val context: Context, private val callback: DeliveryInstructionCallback) :
    RecyclerView.Adapter<DeliveryInstructionsAdapter.ViewHolder>() {

    private val instructions = context.resources.getStringArray(R.array.delivery_instructions)
    /**
     * A LinkedHashSet keeps tick order and holds no duplicates: ticking B then A gives "B, A".
     */
    private val selected = LinkedHashSet<String>()
    private var paymentType = "online"

    /**
     * Null, not an empty string, when nothing is ticked; the callback gets "" in that case.
     */
    val deliveryInstructions: String?
        get() = selected.joinToString(", ").ifEmpty { null }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbInstruction: CheckBox = view.findViewById(R.id.cbInstruction)
    }

    /** "online" or "cash"; leaving cash drops the cash-only instruction. */
    fun updatePaymentType(type: String) {
        paymentType = type
        if (type != "cash") selected.remove(instructions.last())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_delivery_instruction, parent, false))

    /**
     * The cash-only entry is hidden only by lowering the count, so it must stay the last entry in
     * the array.
     */
    override fun getItemCount() = if (paymentType == "cash") instructions.size else instructions.size - 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val instruction = instructions[position]
        // The listener is removed before isChecked is set, so restoring a recycled checkbox does
        // not fire the earlier row's listener and change the selection.
        holder.cbInstruction.setOnCheckedChangeListener(null)
        holder.cbInstruction.text = instruction
        holder.cbInstruction.isChecked = instruction in selected
        holder.cbInstruction.setOnCheckedChangeListener { _, checked ->
            if (checked) selected.add(instruction) else selected.remove(instruction)
            callback.onInstructionSelected(deliveryInstructions ?: "")
        }
    }
}
