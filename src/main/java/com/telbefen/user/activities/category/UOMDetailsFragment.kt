/*
 * Bottom sheet built row by row from the item's multipleUoms. The click handlers change each
 * unit's cartQuantity in place on the ItemsEntity it was given, then pass the whole item to the
 * UomCallback, which handles saving it. The item and the callback are set only by newInstance, so
 * the fragment must be created that way before it is shown.
 */
package com.telbefen.user.activities.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telbefen.user.R
import com.telbefen.user.adapters.CartListAdapter
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.interfaces.UomCallback
import com.telbefen.user.utils.AppUtils

/**
 * The item's units with price and a stepper each. Every step goes back through the callback:
 * deleteCart once no unit keeps a quantity, updateCart otherwise. Out-of-stock units and units at
 * their maximum cannot be raised.
 */
class UOMDetailsFragment : BottomSheetDialogFragment() {

    private lateinit var item: ItemsEntity
    private lateinit var callback: UomCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_uom_details, container, false)
        view.findViewById<TextViewBold>(R.id.tvUomItemName).text = item.name
        val llUomList = view.findViewById<LinearLayout>(R.id.llUomList)
        for (uom in item.multipleUoms.orEmpty()) {
            val row = inflater.inflate(R.layout.item_uom, llUomList, false)
            val tvQuantity = row.findViewById<TextViewSemiBold>(R.id.tvUomQuantity)
            row.findViewById<TextViewSemiBold>(R.id.tvUomUnit).text = uom.unit
            row.findViewById<TextViewRegular>(R.id.tvUomPrice).text = AppUtils.getFormattedCurrency(uom.price)
            row.findViewById<TextViewRegular>(R.id.tvUomOutOfStock).visibility =
                if (uom.availability == false) View.VISIBLE else View.GONE
            tvQuantity.text = CartListAdapter.quantity(uom.cartQuantity)
            row.findViewById<ImageView>(R.id.ivUomPlus).setOnClickListener {
                // Raises the quantity by one whole unit only while the result stays within
                // maximumQuantity. With a maximum of 3 and a quantity of 2.5, the result 3.5 is
                // over, so nothing happens.
                if (uom.availability != false && uom.cartQuantity + 1 <= uom.maximumQuantity) {
                    uom.cartQuantity += 1
                    changed(tvQuantity, uom.cartQuantity)
                }
            }
            row.findViewById<ImageView>(R.id.ivUomMinus).setOnClickListener {
                // Lowers the quantity by one only from 1 or more, so it never drops below zero; a
                // quantity of 0.5 cannot be lowered from here.
                if (uom.cartQuantity >= 1) {
                    uom.cartQuantity -= 1
                    changed(tvQuantity, uom.cartQuantity)
                }
            }
            llUomList.addView(row)
        }
        return view
    }

    private fun changed(tvQuantity: TextViewSemiBold, qty: Double) {
        tvQuantity.text = CartListAdapter.quantity(qty)
        // Checks every unit of the item, not just the tapped row. With units at 0 and 2, lowering
        // the second to 1 still updates the cart, and lowering it to 0 deletes the item.
        if (item.multipleUoms!!.all { it.cartQuantity <= 0.0 }) callback.deleteCart(item) else callback.updateCart(item)
    }

    companion object {
        fun newInstance(item: ItemsEntity, callback: UomCallback, from: String) = UOMDetailsFragment().apply {
            this.item = item
            this.callback = callback
        }
    }
}
