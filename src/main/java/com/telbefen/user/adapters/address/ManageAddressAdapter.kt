/*
 * Shows a user's saved delivery addresses in a RecyclerView, one card per AddressModel, and sends
 * taps back through two callbacks. The whole list is replaced by addAddressList or emptied by
 * clearList. setDefaultAddress moves the default flag to one row. Each of these redraws every row
 * with notifyDataSetChanged. When a card is bound, its icon comes from the address name and its
 * border and delivery badges come from the deliverable and delivery flags; the default address is
 * also written to Preferences as the active one. Card taps go to SelectAddressCallback, and the
 * edit and delete buttons go to ManageAddressCallback.
 */
package com.telbefen.user.adapters.address

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.telbefen.user.R
import com.telbefen.user.base.ManageAddressCallback
import com.telbefen.user.base.SelectAddressCallback
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences

import java.util.Locale

class ManageAddressAdapter(
    private val context: Context,
    private val selectAddressCallback: SelectAddressCallback,
    private val manageAddressCallback: ManageAddressCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list read by getItemCount and onBind; the helpers below change it in place and then
     * redraw every row.
     */
    var addressList: ArrayList<AddressModel> = ArrayList()
    fun clearList() {
        addressList.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces rather than appends: the old rows are dropped before the new ones are copied in, so
     * calling it twice with the same addresses leaves a single copy.
     */
    fun addAddressList(addresses: ArrayList<AddressModel>) {
        addressList.clear()
        addressList.addAll(addresses)
        notifyDataSetChanged()
    }

    /**
     * The row at position takes the isDefault value of addressModel, and every other row that was
     * default is cleared. For example, if row 0 was default and position is 2 with isDefault true,
     * row 0 ends false and row 2 ends true. If position is out of range, no row matches and every
     * default is cleared. A null isDefault on a non-matching row throws.
     */
    fun setDefaultAddress(position: Int, addressModel: AddressModel) {
        for (i in addressList.indices) {
            if (i == position) {
                addressList[i].isDefault = addressModel.isDefault
            } else if (addressList[i].isDefault!!) addressList[i].isDefault = false
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_manage_address, parent, false)
        return AddressHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddressHolder) {
            holder.onBind(position)
        }
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    inner class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rlAddress: RelativeLayout = itemView.findViewById(R.id.rlAddress)
        private val ivAddressIcon: ImageView = itemView.findViewById(R.id.ivAddressIcon)
        private val tvAddressTitle: TextViewRegular = itemView.findViewById(R.id.tvAddressTitle)
        private val clAddressAvailability: ConstraintLayout = itemView.findViewById(R.id.clAddressAvailability)
        private val llNotDeliverable: LinearLayout = itemView.findViewById(R.id.llNotDeliverable)
        private val llNextDayDelivery: LinearLayout = itemView.findViewById(R.id.llNextDayDelivery)
        private val nextDayDelivery: TextViewRegular = itemView.findViewById(R.id.nextDayDelivery)
        private val llInstantDelivery: LinearLayout = itemView.findViewById(R.id.llInstantDelivery)
        private val instantDelivery: TextViewRegular = itemView.findViewById(R.id.instantDelivery)
        private val tvAddress: TextViewRegular = itemView.findViewById(R.id.tvAddress)
        private val dividerView: View = itemView.findViewById(R.id.dividerView)
        private val tvEditAddress: TextViewBold = itemView.findViewById(R.id.tvEditAddress)
        private val tvDeleteAddress: TextViewBold = itemView.findViewById(R.id.tvDeleteAddress)

        /**
         * The row is read from addressList at bind time, so the listeners set below keep this
         * bind's mAddress and position until the holder is rebound.
         */
        fun onBind(position: Int) {
            val mAddress = addressList[position]
            val userType = Preferences.getSharedPreferenceString(context, Preferences.USER_TYPE)
            if (mAddress.addressName != null) {
                tvAddressTitle.text = mAddress.addressName
                // Case-insensitive substring match, with home tested before office: "Home Office"
                // gets the home icon, and any other name gets the generic icon.
                if (mAddress.addressName!!.lowercase(Locale.ROOT)
                        .contains("home")
                ) Glide.with(context).load(R.drawable.ic_address_home)
                    .into(ivAddressIcon) else if (mAddress.addressName!!.lowercase(Locale.ROOT)
                        .contains("office")
                ) Glide.with(context).load(R.drawable.ic_address_office)
                    .into(ivAddressIcon) else Glide.with(context).load(R.drawable.ic_address_other)
                    .into(ivAddressIcon)
            } else {
                tvAddressTitle.text = context.getString(R.string.default_address)
                Glide.with(context).load(R.drawable.ic_address_other).into(ivAddressIcon)
            }
            tvAddress.text = AddressModel.getFormattedAddress(mAddress)
            // The default card hides edit, delete and the divider. Each bind of it stores it as
            // the active address, so scrolling it back into view writes Preferences again.
            if (mAddress.isDefault!!) {
                dividerView.visibility = View.GONE
                tvDeleteAddress.visibility = View.GONE
                tvEditAddress.visibility = View.GONE
                Preferences.setActiveAddress(context, mAddress)
            } else {
                dividerView.visibility = View.VISIBLE
                tvDeleteAddress.visibility = View.VISIBLE
                tvEditAddress.visibility = View.VISIBLE
            }
            // For individual users while next-day delivery is stopped, only instant delivery
            // counts. The card looks deliverable only when both deliverable and
            // showInstantDelivery are true; otherwise it is greyed with the not-deliverable
            // banner.
            if (userType == "individual" && AppUtils.stopNextDayDelivery) {
                llNotDeliverable.visibility = View.GONE
                if (mAddress.deliverable!! && mAddress.showInstantDelivery!!) {
                    clAddressAvailability.visibility = View.GONE
                    llNextDayDelivery.visibility = View.GONE
                    llInstantDelivery.visibility = View.VISIBLE
                    instantDelivery.text = AppUtils.instantDeliveryTitle
                    if (mAddress.isDefault!!) {
                        rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_green_border)
                    } else rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_black_border)
                } else {
                    clAddressAvailability.visibility = View.VISIBLE
                    llNotDeliverable.visibility = View.VISIBLE
                    llNextDayDelivery.visibility = View.GONE
                    llInstantDelivery.visibility = View.GONE
                    rlAddress.setBackgroundResource(R.drawable.bg_rectangle_grey_black_border)
                }
            } else {
                // Other users: a deliverable address always shows the next-day badge and shows the
                // instant badge only when showInstantDelivery is true. A green border marks the
                // default card.
                if (mAddress.deliverable!!) {
                    llNotDeliverable.visibility = View.GONE
                    llNextDayDelivery.visibility = View.VISIBLE
                    instantDelivery.text = AppUtils.instantDeliveryTitle
                    if (mAddress.showInstantDelivery!!) {
                        llInstantDelivery.visibility = View.VISIBLE
                    } else {
                        llInstantDelivery.visibility = View.GONE
                    }
                    if (mAddress.isDefault!!) { // Setting selected address as background
                        rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_green_border)
                    } else rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_black_border)
                } else {
                    llNotDeliverable.visibility = View.VISIBLE
                    llNextDayDelivery.visibility = View.GONE
                    llInstantDelivery.visibility = View.GONE
                    rlAddress.setBackgroundResource(R.drawable.bg_rectangle_grey_black_border)
                }
            }
            // This runs after both branches, so it overrides the border set above. With both
            // delivery kinds disabled, the card turns grey and edit is hidden, whatever was set
            // earlier; delete keeps its earlier visibility.
            if (!mAddress.enableNextDayDelivery!! && !mAddress.enableInstantDelivery!!) {
                tvEditAddress.visibility = View.GONE
                rlAddress.setBackgroundResource(R.drawable.bg_rectangle_grey_black_border)
            }
            itemView.setOnClickListener {
                // Mirrors the display rule. For individual users with next-day delivery stopped,
                // the result is showInstantDelivery. Otherwise it is false only when both enable
                // flags are false; for example, next-day false and instant true gives true.
                val deliveryAvailable: Boolean =
                    if (userType == "individual" && AppUtils.stopNextDayDelivery) {
                        mAddress.showInstantDelivery!!
                    } else {
                        if (!mAddress.enableNextDayDelivery!!) {
                            mAddress.enableInstantDelivery!!
                        } else {
                            true
                        }
                    }

                // Tapping the default card confirms it. Tapping a deliverable non-default card
                // selects it and passes its list position, the same index setDefaultAddress takes.
                // A non-deliverable, non-default card does nothing and shows no toast.
                if (deliveryAvailable) {
                    if (mAddress.isDefault!!) {
                        selectAddressCallback.onAddressConfirmed(mAddress)
                    } else if (mAddress.deliverable!!) {
                        selectAddressCallback.onAddressSelected(position, mAddress)
                    }
                } else {
                    Toast.makeText(
                        context,
                        "Not delivering in this location at the moment",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Edit and delete only hand the model to the callback; the adapter's list changes only
            // through the methods above.
            tvDeleteAddress.setOnClickListener {
                manageAddressCallback.onAddressRemoved(mAddress)
            }
            tvEditAddress.setOnClickListener {
                manageAddressCallback.onAddressEdit(mAddress)
            }
        }

    }
}
