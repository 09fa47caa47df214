/*
 * Shows a list of addresses in a RecyclerView, drawing rows that have an address id as address
 * cards and rows without one as a pick-address row. Callers fill the list through addAddressList
 * or clearList, and setDefaultAddress moves the default flag onto one row. Each bind picks an icon
 * from the name and styles the card from the deliverable, instant and default flags and the stored
 * user type. Binding the default row also stores it in AppUtils.activeAddress and Preferences.
 * Taps go to SelectAddressCallback or show a toast when no delivery mode allows the address.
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
import com.telbefen.user.base.SelectAddressCallback
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import java.util.Locale

class SelectAddressAdapter (private val context : Context, private val callBack : SelectAddressCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * The list is public, but only the methods below call notifyDataSetChanged after changing it,
     * so changing it directly leaves the shown rows stale.
     */
    var addressList = ArrayList<AddressModel>()
    private val VIEW_TYPE_IMAGE = 1
    private val VIEW_TYPE_ADDRESS = 2

    fun clearList(){
        addressList.clear()
        notifyDataSetChanged()
    }

    /**
     * The elements are copied into this adapter's own list, so later add or remove calls on the
     * caller's list do not change the rows shown.
     */
    fun addAddressList(addresses : ArrayList<AddressModel>){
        addressList.clear()
        addressList.addAll(addresses)
        notifyDataSetChanged()
    }

    /**
     * With three rows where row 0 is default, calling this with position 2 and a model whose
     * isDefault is true makes row 2 true and row 0 false, and leaves row 1 as it was. Any other
     * row whose isDefault is null throws at the !! check.
     */
    fun setDefaultAddress(position: Int, addressModel: AddressModel){
        for(i in 0 until addressList.size){
            if(i == position){
                addressList[i].isDefault = addressModel.isDefault
            }else if(addressList[i].isDefault!!){
                addressList[i].isDefault = false
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == VIEW_TYPE_ADDRESS){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_multiple_address, parent, false)
            AddressHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pick_address, parent, false)
            ImageHolder(view)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // A row with a null addressId becomes an image row, and onCreateViewHolder inflates
        // pick_address for every view type other than VIEW_TYPE_ADDRESS.
        return if(addressList[position].addressId == null){
            VIEW_TYPE_IMAGE
        }else{
            VIEW_TYPE_ADDRESS
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is AddressHolder){
            holder.onBind(position)
        }else if (holder is ImageHolder){
            holder.onBind(position)
        }
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    inner class ImageHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        /**
         * The pick-address row has no per-position data to bind.
         */
        fun onBind(position: Int){

        }
    }

    inner class AddressHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        private var rlAddress : RelativeLayout = itemView.findViewById(R.id.rlAddress)
        private var ivAddressIcon : ImageView = itemView.findViewById(R.id.ivAddressIcon)
        private var tvAddressTitle :TextViewRegular = itemView.findViewById(R.id.tvAddressTitle)
        private var clAddressAvailability : ConstraintLayout = itemView.findViewById(R.id.clAddressAvailability)
        private var llNextDayDelivery : LinearLayout = itemView.findViewById(R.id.llNextDayDelivery)
        private var nextDayDelivery : TextViewRegular = itemView.findViewById(R.id.nextDayDelivery)
        private var llInstantDelivery : LinearLayout = itemView.findViewById(R.id.llInstantDelivery)
        private var instantDelivery : TextViewRegular = itemView.findViewById(R.id.instantDelivery)
        private var llNotDeliverable : LinearLayout = itemView.findViewById(R.id.llNotDeliverable)
        private var tvAddress :TextViewRegular = itemView.findViewById(R.id.tvAddress)

        fun onBind(position: Int){
            val addressModel = addressList[position]
            if(addressModel.addressName != null){
                tvAddressTitle.text = addressModel.addressName
                // The lowercase match with Locale.ROOT ignores case, and "home" is checked first,
                // so a name that contains both "home" and "office" gets the home icon.
                if(addressModel.addressName!!.lowercase(Locale.ROOT).contains("home")){
                    Glide.with(context).load(R.drawable.ic_address_home).into(ivAddressIcon)
                }else if(addressModel.addressName!!.lowercase(Locale.ROOT).contains("office")){
                    Glide.with(context).load(R.drawable.ic_address_office).into(ivAddressIcon)
                }else{
                    Glide.with(context).load(R.drawable.ic_address_other).into(ivAddressIcon)
                }
            }else{
                // With no name, the title falls back to the default-address string and the icon to
                // the "other" one.
                tvAddressTitle.text = context.getString(R.string.default_address)
                Glide.with(context).load(R.drawable.ic_address_other).into(ivAddressIcon)
            }
            tvAddress.text = AddressModel.getFormattedAddress(addressModel)

            // This runs on every bind of the default row, so scrolling it back into view writes it
            // to AppUtils and Preferences again.
            if(addressModel.isDefault!!){
                AppUtils.activeAddress = addressModel
                Preferences.setActiveAddress(context, addressModel)
            }

            val userType = Preferences.getSharedPreferenceString(context, Preferences.USER_TYPE)

            // Individual users with next-day delivery stopped never see the next-day block. The
            // card shows the instant option only when the address is both deliverable and set to
            // show instant delivery; otherwise it is marked not deliverable and greyed.
            if(userType == "individual" && AppUtils.stopNextDayDelivery){
                llNotDeliverable.visibility = View.GONE
                if(!addressModel.deliverable!! || !addressModel.showInstantDelivery!!){
                    clAddressAvailability.visibility = View.VISIBLE
                    llNotDeliverable.visibility = View.VISIBLE
                    llNextDayDelivery.visibility = View.GONE
                    llInstantDelivery.visibility = View.GONE
                    rlAddress.setBackgroundResource(R.drawable.bg_rectangle_grey_black_border)
                }else{
                    clAddressAvailability.visibility = View.GONE
                    llNextDayDelivery.visibility = View.GONE
                    llInstantDelivery.visibility = View.VISIBLE
                    instantDelivery.text = AppUtils.instantDeliveryTitle
                    if(addressModel.isDefault!!){
                        rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_green_border)
                    } else{
                        rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_black_border)
                    }
                }
            }else{
                if(addressModel.deliverable!!){
                    llNotDeliverable.visibility = View.GONE
                    llNextDayDelivery.visibility = View.VISIBLE
                    // The instant title is set even when the instant block is hidden just below.
                    instantDelivery.text = AppUtils.instantDeliveryTitle

                    if(addressModel.showInstantDelivery!!){
                        llInstantDelivery.visibility = View.VISIBLE
                    }else{
                        llInstantDelivery.visibility = View.GONE
                    }

                    if(addressModel.isDefault!!){
                        rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_green_border)
                    } else{
                        rlAddress.setBackgroundResource(R.drawable.bg_rectangle_white_black_border)
                    }
                }else{
                    llNotDeliverable.visibility = View.VISIBLE
                    llNextDayDelivery.visibility = View.GONE
                    llInstantDelivery.visibility = View.GONE
                    rlAddress.setBackgroundResource(R.drawable.bg_rectangle_grey_black_border)
                }
            }

            // This runs after both branches and replaces the background they chose. A
            // non-individual address with neither delivery mode enabled is greyed even if it is
            // deliverable or default.
            if(!addressModel.enableNextDayDelivery!! && !addressModel.enableInstantDelivery!! && userType != "individual"){
                rlAddress.setBackgroundResource(R.drawable.bg_rectangle_grey_black_border)
            }

            // The click handler captures the position from this bind, and that value is what
            // onAddressSelected receives.
            itemView.setOnClickListener {
                // Individual users with next-day delivery stopped can always pick; others need some delivery mode enabled
                val enableAddress = if(userType == "individual" && AppUtils.stopNextDayDelivery){
                    true
                }else if(addressModel.enableNextDayDelivery!! || addressModel.enableInstantDelivery!!){
                    true
                }else{
                    false
                }
                if(enableAddress){
                    // Tapping the address that is already default confirms it rather than
                    // selecting it again.
                    if(addressModel.isDefault!!) {
                        callBack.onAddressConfirmed(addressModel)
                    }else{
                        // For a non-default address, an individual user can always select it.
                        // Other users can select it only if it is deliverable; otherwise the tap
                        // does nothing and shows no message.
                        if(userType == "individual"){
                            callBack.onAddressSelected(position,addressModel)
                        }else if(addressModel.deliverable!!){
                            callBack.onAddressSelected(position,addressModel)
                        }
                    }
                }else{
                    // The toast appears only when the user is not an individual with next-day
                    // delivery stopped and both enable flags are false.
                    Toast.makeText(context, "Not delivering in this location at the moment", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

}
