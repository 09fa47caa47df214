/*
 * Builds a bottom sheet with an amount field, a horizontal row of preset amounts and a continue
 * button. The fragment passes itself to the preset adapter as its AddAmountInterface, so tapping a
 * preset only fills the field. Continue parses the field, then sends the number to the outside
 * listener.
 */
package com.telbefen.user.activities.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telbefen.user.R
import com.telbefen.user.adapters.wallet.AddAmountAdapter
import com.telbefen.user.elements.EditTextExtended
import com.telbefen.user.interfaces.AddAmountInterface
import com.telbefen.user.models.wallet.DefaultAmountModel
import com.telbefen.user.utils.AppUtils

/** The amount sheet: a typed or preset amount goes to the listener given by [setupListener]; the server checks it. */
class AddMoneyBottomFragment : BottomSheetDialogFragment(), AddAmountInterface {
    /**
     * Stays null until setupListener is called; while it is null, continue closes the sheet
     * without reporting an amount.
     */
    private var listener: AddAmountInterface? = null
    private lateinit var etAmount: EditTextExtended

    fun setupListener(listener: AddAmountInterface) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_money_bottom, container, false)
        etAmount = view.findViewById(R.id.etAmount)
        // Each amount in AppUtils.defaultWalletAmountList is wrapped in a DefaultAmountModel, in
        // list order.
        val amounts = ArrayList(AppUtils.defaultWalletAmountList.map { DefaultAmountModel().apply { amount = it } })
        val rvAmountList: RecyclerView = view.findViewById(R.id.rvAmountList)
        rvAmountList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvAmountList.adapter = AddAmountAdapter(requireContext(), amounts, this)
        view.findViewById<View>(R.id.btnContinue).setOnClickListener {
            // Text that does not parse as a number, such as an empty field or "12a", leaves the
            // sheet open and reports nothing; " 5.5 " is trimmed and parses to 5.5.
            val amount = etAmount.text.toString().trim().toDoubleOrNull() ?: return@setOnClickListener
            dismiss()
            listener?.onAmountSelected(amount)
        }
        return view
    }

    // A preset replaces the typed amount.
    override fun onAmountSelected(amount: Double) {
        // The field shows the Double as text, so a preset of 500.0 appears as "500.0", and
        // continue parses it back to 500.0.
        etAmount.setText(amount.toString())
    }
}
