/*
 * Builds the account tab. It inflates the layout, binds its views, fills them from the database's
 * user and profile streams and from AppUtils flags and Preferences, then wires each row to an
 * activity or a main-pager tab switch. onCreateView must call initViews first, then
 * initialisation, then clicks, because the later two read lateinit fields that only initViews
 * assigns. The wallet/rewards "new" tag is worked out once when the view is built and checked
 * again in onResume. The wallet row click writes the HIDE_*_BADGE preferences that both of those
 * checks read, so the tag disappears after the user has opened the wallet.
 */
package com.telbefen.user.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.telbefen.user.R
import com.telbefen.user.activities.NeedHelp.NeedHelpActivity
import com.telbefen.user.activities.PaymentOptionActivity
import com.telbefen.user.activities.address.ManageAddressActivity
import com.telbefen.user.activities.login.LoginActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.activities.profile.ProfileActivity
import com.telbefen.user.activities.statements.StatementsListActivity
import com.telbefen.user.activities.wallet.WalletActivity
import com.telbefen.user.activities.wallet.referandearn.ReferAndEarnActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.utils.Analytics
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.DeviceUtils
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.Preferences

class AccountFragment : Fragment() {

    var position = 0
    /**
     * Root of the inflated layout; initViews dereferences it with !!, so it must be assigned
     * before initViews runs.
     */
    private var mView: View? = null
    private lateinit var tv_userName: TextViewBold
    private lateinit var tv_version: TextViewSemiBold
    private lateinit var profile_image: ImageView
    private lateinit var logout: LinearLayout
    private lateinit var bottomExtraView: View
    private lateinit var cvBusinessContact: CardView
    private lateinit var businessMessage: TextViewRegular
    private lateinit var ivBusinessContact: ImageView
    private lateinit var ivBusinessWhatsapp: ImageView

    private lateinit var layoutProfile: RelativeLayout
    private lateinit var layoutWallet: RelativeLayout
    private lateinit var layoutPayment: RelativeLayout
    private lateinit var layout_needHelp: RelativeLayout
    private lateinit var layoutManageAddress: RelativeLayout

    private lateinit var layoutYourOrder: RelativeLayout
    private lateinit var layoutStatement: RelativeLayout
    private lateinit var cvRefer: CardView
    private lateinit var tvInviteNow: TextViewBold
    private lateinit var ivWalletTagNew: ImageView
    private lateinit var tvWalletRewards: TextViewSemiBold
    private lateinit var ivWalletRewards: ImageView

    /**
     * Order matters: initialisation and clicks touch lateinit views, which throw
     * UninitializedPropertyAccessException if initViews has not bound them yet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_account, container, false)
        initViews()
        initialisation(mView)
        clicks()
        return mView
    }

    /**
     * Binds every lateinit view field from mView; the other methods assume this has already run.
     */
    private fun initViews() {
        tv_version = mView!!.findViewById(R.id.tv_version)
        cvRefer =  mView!!.findViewById(R.id.cvRefer)
        tv_userName = mView!!.findViewById(R.id.tv_userName)
        profile_image = mView!!.findViewById(R.id.profile_image)
        bottomExtraView = mView!!.findViewById(R.id.bottomExtraView)
        cvBusinessContact = mView!!.findViewById(R.id.cvBusinessContact)
        businessMessage = mView!!.findViewById(R.id.businessMessage)

        layoutProfile = mView!!.findViewById(R.id.layoutProfile)
        layoutWallet = mView!!.findViewById(R.id.layoutWallet)
        layoutPayment = mView!!.findViewById(R.id.layoutPayment)
        layout_needHelp = mView!!.findViewById(R.id.layout_needHelp)
        layoutManageAddress = mView!!.findViewById(R.id.layoutManageAddress)

        layoutYourOrder = mView!!.findViewById(R.id.layoutYourOrder)
        layoutStatement = mView!!.findViewById(R.id.layoutStatement)
        logout = mView!!.findViewById(R.id.logout)
        tvInviteNow = mView!!.findViewById(R.id.tvInviteNow)
        ivBusinessContact = mView!!.findViewById(R.id.ivBusinessContact)
        ivBusinessWhatsapp = mView!!.findViewById(R.id.ivBusinessWhatsapp)
        ivWalletTagNew =  mView!!.findViewById(R.id.ivWalletTagNew)
        tvWalletRewards = mView!!.findViewById(R.id.tvWalletRewards)
        ivWalletRewards = mView!!.findViewById(R.id.ivWalletRewards)

    }

    /**
     * The parameter shadows the field of the same name and is only passed on to
     * manageWalletRewardsTag for its null check.
     */
    private fun initialisation(mView: View?) {

        // Shows only the part of the version name before any "-" suffix
        tv_version.text = "v." + DeviceUtils.getAppBuildVersion()

        // Hidden by default and shown only when the stored user type is exactly "individual" and
        // both rewards and refer-and-earn are enabled; any other or missing user type keeps the
        // card gone.
        cvRefer.visibility = View.GONE
        val userType = Preferences.getSharedPreferenceString(requireActivity(), Preferences.USER_TYPE)
        if (userType == "individual" && AppUtils.isRewardsEnabled && AppUtils.showReferAndEarn)
            cvRefer.visibility = View.VISIBLE

        // Both lookups use !!, so a null database instance or DAO throws here before any observer
        // is attached.
        val profileDao = AppDatabase.getInstance(requireActivity())!!.profile()!!
        val userData = AppDatabase.getInstance(requireActivity())!!.userData()!!

        // The view is the lifecycle owner here, so these observers stop with this fragment's view.
        userData.getUserData.observe(viewLifecycleOwner, Observer {
            // The stream can emit null, for example once logout deletes the row; the greeting then
            // keeps its previous text. name and phone are forced non-null, so a stored row with
            // either missing throws inside the observer.
            if (it != null) {
                tv_userName.text = "Hi, " + it.name!! + "!"
                MixPanel.updateUserDetails(it.dataId, it.phone!!, it.name!!, null, it.email.toString())
            }
        })
        profileDao.getProfile.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Glide.with(this) ties the request to this fragment's lifecycle; if the avatar is
                // null or fails to load, the bundled placeholder picture is shown instead.
                Glide.with(this)
                        .load(it.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.drawable.user_profile_pic)
                        .into(profile_image)
            }
        })
        manageWalletRewardsTag(mView)

        // The default is the extra bottom view shown and the contact card hidden. They swap only
        // when the contact number, the WhatsApp number and the message are all non-null and the
        // user is "individual"; for example, an individual user with no WhatsApp number keeps the
        // default.
        bottomExtraView.visibility = View.VISIBLE
        cvBusinessContact.visibility = View.GONE
        if (AppUtils.businessContact != null
                && AppUtils.businessWhatsapp != null
                && AppUtils.businessWhatsappMessage != null
                && userType == "individual") {
            businessMessage.text = AppUtils.businessWhatsappMessage
            bottomExtraView.visibility = View.GONE
            cvBusinessContact.visibility = View.VISIBLE
        }

    }

    private fun clicks() {

        layoutProfile.setOnClickListener { startActivity(Intent(activity, ProfileActivity::class.java)) }

        layoutWallet.setOnClickListener {

            // Marks the badge as seen for each enabled feature, so onResume hides the tag when the
            // user returns. For example, with wallet on and rewards off, only HIDE_WALLET_BADGE
            // becomes true.
            if (AppUtils.isWalletEnabled && AppUtils.isRewardsEnabled) {
                Preferences.setBoolean(requireContext(), Preferences.HIDE_WALLET_BADGE, true)
                Preferences.setBoolean(requireContext(), Preferences.HIDE_REWARDS_BADGE, true)
            } else if (AppUtils.isWalletEnabled)
                Preferences.setBoolean(requireContext(), Preferences.HIDE_WALLET_BADGE, true)
            else if (AppUtils.isRewardsEnabled)
                Preferences.setBoolean(requireContext(), Preferences.HIDE_REWARDS_BADGE, true)

            startActivity(Intent(activity, WalletActivity::class.java))
        }

        layoutPayment.setOnClickListener {
            startActivity(Intent(activity, PaymentOptionActivity::class.java))
        }

        layout_needHelp.setOnClickListener { startActivity(Intent(activity, NeedHelpActivity::class.java)) }

        layoutManageAddress.setOnClickListener { startActivity(Intent(activity, ManageAddressActivity::class.java)) }

        layoutYourOrder.setOnClickListener {
            // Switches the main pager to index 2 and keeps the bottom navigation in step; both are
            // static MainActivity references, so a null one throws here.
            MainActivity.viewPager!!.currentItem = 2
            MainActivity.bubbleNavigationLinearView!!.setCurrentActiveItem(2)
        }

        layoutStatement.setOnClickListener {
            startActivity(Intent(activity, StatementsListActivity::class.java))
        }

        logout.setOnClickListener {
            // Both tracking calls run before any local data is cleared.
            Analytics.addEvent("profile_fragment", "logout", "clicked")

            MixPanel.netcoreLogoutEvent()

            // Each table is cleared through its own DAO call on the click thread; every lookup is
            // forced non-null.
            AppDatabase.getInstance(requireContext())!!.oAuthDao()!!.deleteOauth()
            AppDatabase.getInstance(requireContext())!!.profile()!!.deleteProfile()
            AppDatabase.getInstance(requireContext())!!.userData()!!.deleteUserData()
            AppDatabase.getInstance(requireContext())!!.searchData()!!.deleteSearchData()
            AppDatabase.getInstance(requireContext())!!.favouritesDao()!!.deleteAll()
            AppDatabase.getInstance(requireContext())!!.itemsEntityDao()!!.deleteAll()
            // In-memory selections are reset as well, so a later login does not inherit the
            // previous user's address or order.
            AppUtils.activeAddress = null
            AppUtils.activeOrder = null
            Preferences.clearLogoutPrefs(requireContext())
            val intent = Intent(requireActivity(), LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the existing back stack, so pressing back
            // from the login screen cannot return to the logged-in screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            requireActivity().startActivity(intent)
        }

        tvInviteNow.setOnClickListener {
            requireActivity().startActivity(Intent(activity, ReferAndEarnActivity::class.java))
        }

        ivBusinessContact.setOnClickListener {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. If businessContact is null at click time, string concatenation makes the
            // number the text "null".
            dialIntent.data = Uri.parse("tel:" + AppUtils.businessContact)
            startActivity(dialIntent)
        }

        ivBusinessWhatsapp.setOnClickListener {
            // The installed check guards the launch; when WhatsApp is not found, only a toast is
            // shown.
            if (isAppInstalled(requireActivity().packageManager, "com.whatsapp")) {
                val myIntent = Intent(Intent.ACTION_VIEW)
                // The link is opened with a generic view intent, so the system chooses which
                // installed app handles it.
                myIntent.data = Uri.parse("http://api.whatsapp.com/send?phone=" + AppUtils.businessWhatsapp)
                startActivity(myIntent)
            } else {
                Toast.makeText(requireContext(), "Whatsapp is not installed!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * getApplicationInfo throws when the package is not found; any exception, not only that one,
     * is reported as false.
     */
    private fun isAppInstalled(packageManager: PackageManager, packageName: String): Boolean {
        return try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (ignored: Exception) {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 2 moves the main pager and bottom navigation to index 1; any other
        // result code changes nothing.
        if (resultCode == 2) {
            MainActivity.viewPager!!.currentItem = 1
            MainActivity.bubbleNavigationLinearView!!.setCurrentActiveItem(1)
        }
    }

    /**
     * First resets everything to the hidden state with the combined label, then picks at most one
     * branch. For example, if both features are on, HIDE_WALLET_BADGE is true and
     * HIDE_REWARDS_BADGE is false, the tag stays visible; if neither feature is on, the wallet row
     * stays gone.
     */
    private fun manageWalletRewardsTag(view: View?) {

        if (view != null) {
            layoutWallet.visibility = View.GONE
            ivWalletTagNew.visibility = View.GONE
            this.tvWalletRewards.setText(getString(R.string.wallet_and_rewards))

            if (AppUtils.isWalletEnabled && AppUtils.isRewardsEnabled) {
                layoutWallet.visibility = View.VISIBLE
                ivWalletTagNew.visibility = View.VISIBLE
                this.tvWalletRewards.setText(getString(R.string.wallet_and_rewards))
                // With both features on, the tag is hidden only once both badges have been marked
                // as seen.
                if (Preferences.getBoolean(requireContext(), Preferences.HIDE_WALLET_BADGE)) {
                    if (Preferences.getBoolean(requireContext(), Preferences.HIDE_REWARDS_BADGE)) {
                        ivWalletTagNew.visibility = View.GONE
                    }
                }
                // Each branch also sets the row icon: the wallet icon when the wallet is enabled,
                // the rewards icon when only rewards is enabled.
                Glide.with(requireContext()).load(R.drawable.ic_wallet).into(ivWalletRewards)
            } else if (AppUtils.isWalletEnabled) {
                layoutWallet.visibility = View.VISIBLE
                ivWalletTagNew.visibility = View.VISIBLE
                this.tvWalletRewards.setText(getString(R.string.wallet))
                if (Preferences.getBoolean(requireContext(), Preferences.HIDE_WALLET_BADGE)) {
                    ivWalletTagNew.visibility = View.GONE
                }
                Glide.with(requireContext()).load(R.drawable.ic_wallet).into(ivWalletRewards)
            } else if (AppUtils.isRewardsEnabled) {
                layoutWallet.visibility = View.VISIBLE
                ivWalletTagNew.visibility = View.VISIBLE
                this.tvWalletRewards.setText(getString(R.string.rewards))
                if (Preferences.getBoolean(requireContext(), Preferences.HIDE_REWARDS_BADGE)) {
                    ivWalletTagNew.visibility = View.GONE
                }
                Glide.with(requireContext()).load(R.drawable.ic_rewards).into(ivWalletRewards)
            }
        }
    }

    /**
     * Only ever hides the tag, never shows it again, using the same per-feature rules as
     * manageWalletRewardsTag. Any exception, such as an unbound view, is swallowed so that the
     * analytics call below still runs.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (AppUtils.isWalletEnabled && AppUtils.isRewardsEnabled) {
                if (Preferences.getBoolean(requireContext(), Preferences.HIDE_WALLET_BADGE)) {
                    if (Preferences.getBoolean(requireContext(), Preferences.HIDE_REWARDS_BADGE)) {
                        ivWalletTagNew.visibility = View.GONE
                    }
                }
            } else if (AppUtils.isWalletEnabled) {
                if (Preferences.getBoolean(requireContext(), Preferences.HIDE_WALLET_BADGE)) {
                    ivWalletTagNew.visibility = View.GONE
                }
            } else if (AppUtils.isRewardsEnabled) {
                if (Preferences.getBoolean(requireContext(), Preferences.HIDE_REWARDS_BADGE)) {
                    ivWalletTagNew.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
        MixPanel.updateEvent("account")
    }

    companion object {

        /**
         * Stores the position under "pos" in the fragment's arguments bundle, which the framework
         * keeps across fragment recreation; nothing shown here reads it back into the position
         * field.
         */
        fun getInstance(position: Int): Fragment {
            val fragment = AccountFragment()
            val args = Bundle()
            args.putInt("pos", position)
            fragment.arguments = args
            return fragment
        }
    }
}
