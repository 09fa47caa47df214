/*
 * Shows the shopping cart, keeps a local database table of cart items in step with the server
 * cart, and decides whether checkout may start. Each resume draws the stored items and uploads
 * them for logged-in users. It then fetches the server cart, which replaces the table and supplies
 * minimums, coupon text, upsell items and flags. Edits from the list, the upsell row and the unit
 * sheet write the table first, refresh the adapter, then push changes whose replies refresh coupon
 * state. Checkout runs an out-of-stock check and an optional edit-order choice, then sends a JSON
 * payload; a RESULT_OK from any launched screen finishes this one.
 */
package com.telbefen.user.activities.cart

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telbefen.user.R
import com.telbefen.user.activities.address.ManageAddressActivity
import com.telbefen.user.activities.address.SelectAddressActivity
import com.telbefen.user.activities.category.SubCategoryActivity
import com.telbefen.user.activities.category.UOMDetailsFragment
import com.telbefen.user.activities.editOrder.EditOrderActivity
import com.telbefen.user.activities.login.LoginActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.activities.productdetail.ProductDetailActivity
import com.telbefen.user.activities.profile.ProfileActivity
import com.telbefen.user.activities.wallet.WalletActivity
import com.telbefen.user.adapters.CartListAdapter
import com.telbefen.user.adapters.CartUpsellAdapter
import com.telbefen.user.base.AddCartCallback
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.base.CartUpsellCallback
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.addremovecart.AddRemoveCart
import com.telbefen.user.database.cartlist.DataEntity
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.fragments.cartlist.CartViewModel
import com.telbefen.user.interfaces.UomCallback
import com.telbefen.user.interfaces.UomInterface
import com.telbefen.user.models.YourOrderModel
import com.telbefen.user.models.features.FeatureDataEntity
import com.telbefen.user.utils.Analytics
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Converters
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.Preferences
import com.telbefen.user.utils.RecursiveMethods
import com.telbefen.user.utils.Resource
import org.json.JSONObject
import java.util.Locale

/**
 * Implements the callbacks used by the cart list adapter, the upsell adapter and the unit sheet,
 * so every quantity change made on this screen lands in updateCart, deleteCart or their variants
 * here. Shared state lives both in these fields and in AppUtils globals such as activeOrder,
 * activeOrderId, activeAddress and skippedLogin.
 */
class CartActivity : BaseActivity(), AddCartCallback, CartUpsellCallback, UomCallback, UomInterface {

    private lateinit var btnBackStore: ButtonRegular
    private lateinit var tvDisableOrderPlacingMessage: TextViewSemiBold
    private lateinit var llDisableOrderPlacing: LinearLayout
    private lateinit var llInstantDelivery: LinearLayout
    private lateinit var llNextDayDelivery: LinearLayout
    private lateinit var rlDeliveryType: RelativeLayout
    private lateinit var llEmptyCart: LinearLayout
    /**
     * Arm flag for the coupon-unlocked animation. It is cleared when the animation plays and set
     * again only once the upsell text stops containing "unlocked", so the animation plays once
     * each time the coupon is gained.
     */
    private var showCouponAppliedAnimation = true
    /**
     * True while the animation is on screen (five seconds), which stops a second call from
     * restarting it mid-play.
     */
    private var couponAppliedAnimationVisible = false
    /**
     * Label used in the immediate-delivery minimum hint; reset to AppUtils.fastDeliveryTitle on
     * each cart fetch and replaced by the server's title when the reply has one.
     */
    private var immediateDeliveryTitle = ""

    private lateinit var llCouponUpsell: LinearLayout
    private lateinit var tvTotalCartValue: TextViewBold
    private lateinit var tvImmediateMinimumCartCount: TextViewRegular
    private lateinit var tvMinimumCartCount: TextViewRegular
    private lateinit var proceedBtnContainer: ConstraintLayout

    private lateinit var cartUpsellAdapter: CartUpsellAdapter
    private lateinit var rvCartUpsell: RecyclerView
    private lateinit var tvUpsellTitle: TextViewSemiBold
    private lateinit var rvCart: RecyclerView
    private lateinit var rlCartList: RelativeLayout
    private lateinit var rlAddress: RelativeLayout
    private lateinit var tvDeliveringTo: TextViewSemiBold
    private lateinit var tvDeliveryAddress: TextViewRegular
    private lateinit var rlOutOfStock: RelativeLayout
    private lateinit var bottomDivider: View
    private lateinit var rlAppDisabled: RelativeLayout
    private lateinit var tvAppDisabled: TextViewSemiBold

    private lateinit var tvNoOfItems: TextViewRegular
    private lateinit var tvInstantDelivery: TextViewSemiBold
    private lateinit var ivBack: ImageView
    private lateinit var tvHeaderTitle: TextViewBold
    private lateinit var btnProceed: ButtonRegular

    /**
     * Server cart minimum; setProceedButtonVisibility disables checkout while the subtotal is
     * below it.
     */
    private var cartMinimum = 0
    /**
     * Both values are reset from each cart response; the immediate-delivery hint appears only when
     * this flag is true and immediateCartMinimum is above zero.
     */
    private var immediateDeliveryEnabled = false
    private var immediateCartMinimum = 0

    /**
     * Recreated by setCartListAdapter. The totals, the stock checks and the checkout payload all
     * read its arrayCartModel with !!, so those methods must run only after it has been set.
     */
    private var cartListAdapter: CartListAdapter? = null
    lateinit var mViewModel: CartViewModel
    /**
     * couponUpsell is the text shown under the totals and couponCode is passed to checkout. Both
     * are cleared and refilled from every server reply that carries them, so an empty value in a
     * reply removes the previous one.
     */
    private var couponUpsell = ""
    private var couponCode = ""
    private lateinit var ivUpsellBanner: ImageView
    private lateinit var svCartItems: ScrollView
    private lateinit var lottieCouponApplied: LottieAnimationView
    private var email: String? = null
    /**
     * Items handed to each new CartListAdapter; filled from the local table in loadCartList and
     * rebuilt from the server list in callCartListApi.
     */
    private var arrayCartModel: ArrayList<ItemsEntity> = ArrayList()
    /**
     * Seven counters passed to checkout in the list's toString form, for example "[0, 0, 0, 0, 0,
     * 0, 0]".
     */
    var itemCategoryList: MutableList<Int> = mutableListOf(0, 0, 0, 0, 0, 0, 0)

    /**
     * Built once in setInstantDeliveryDisabledDialog and reused. It is not cancelable, so only its
     * button closes it.
     */
    private lateinit var instantDeliveryDisabledDialog: Dialog

    private lateinit var preOrderDialog: Dialog
    /**
     * Registered in initialize during onCreate, since the activity result API requires
     * registration before the activity starts. It launches checkout and order editing, and a
     * RESULT_OK from either finishes this screen with RESULT_OK as well.
     */
    private lateinit var navigationLauncher: ActivityResultLauncher<Intent>
    private lateinit var llCouponUpsellMessage: LinearLayout
    /**
     * Server message that, when non-empty, keeps checkout disabled even when the cart minimum is
     * met.
     */
    private var disableOrderPlacingMessage: String? = null

    /**
     * Guards the three-second coupon hint so repeated taps do not queue extra hide callbacks.
     */
    private var couponUpsellTintShowed = false

    var isDeliverable = true
    /**
     * Banners from the last cart response; only index 0 is drawn and opened on tap.
     */
    private var upsellBanner: ArrayList<FeatureDataEntity>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate, which is the order the splash
        // screen library expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // The layout goes into content_frame, inherited from BaseActivity, instead of being set
        // with setContentView.
        layoutInflater.inflate(R.layout.activity_cart, content_frame)
        mViewModel = ViewModelProvider(this).get(CartViewModel::class.java)

        // initViews must run first because initialize and setUpClicks touch the views it binds.
        // setupRecyclerView creates cartUpsellAdapter, and the dialogs are built here. Both happen
        // before onResume, whose cart fetch fills the upsell adapter and may show the
        // instant-delivery dialog.
        initViews()
        initialize()
        setUpClicks()
        setupRecyclerView()
        setInstantDeliveryDisabledDialog()
    }

    override fun onResume() {
        super.onResume()

        // Closes a dialog left open from an earlier visit; any exception from dismiss is
        // swallowed.
        try {
            instantDeliveryDisabledDialog.dismiss()
        } catch (_: Exception){
        }

        // Reset on every return, so the flag set by the proceed button only marks a single trip to
        // login.
        AppUtils.navigatedFromCart = false

        // When RecursiveMethods.shouldRestrictHomePage reports true, the disabled panel with
        // AppUtils.appDisabledMessage covers the screen and the cart is not loaded. Otherwise the
        // full load runs on every resume, so edits made on other screens are picked up.
        rlAppDisabled.visibility = View.GONE
        tvAppDisabled.text = AppUtils.appDisabledMessage
        if (RecursiveMethods.shouldRestrictHomePage()) {
            rlAppDisabled.visibility = View.VISIBLE
        } else {
            loadCartList()
        }

        // MixPanel logs one of two events. The cart timer started here is stopped in onPause, so
        // each visible period is timed separately.
        if (AppUtils.skippedLogin) {
            MixPanel.updateEvent("skip_login_home")
        } else {
            MixPanel.updateEvent("cart")
        }
        MixPanel.startTrackTime("track_cart")
    }

    override fun onPause() {
        super.onPause()
        MixPanel.stopTrackTime("track_cart")
    }


    /**
     * Both dialogs use dialog_custom, and their texts and buttons are filled each time
     * instantDeliveryDisabled or preOrderDialog shows them. The pre-order dialog may be cancelled
     * by back or an outside tap; the instant-delivery one may not.
     */
    private fun setInstantDeliveryDisabledDialog() {
        instantDeliveryDisabledDialog = Dialog(this)
        instantDeliveryDisabledDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        instantDeliveryDisabledDialog.setContentView(R.layout.dialog_custom)
        instantDeliveryDisabledDialog.setCancelable(false)

        preOrderDialog = Dialog(this)
        preOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        preOrderDialog.setContentView(R.layout.dialog_custom)
        preOrderDialog.setCancelable(true)
    }

    private fun initViews() {
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        tvHeaderTitle.text = getString(R.string.header_your_cart)
        ivBack = findViewById(R.id.ivBack)
        llEmptyCart = findViewById(R.id.llEmptyCart)
        btnBackStore = findViewById(R.id.btnBackStore)
        llDisableOrderPlacing = findViewById(R.id.llDisableOrderPlacing)
        tvDisableOrderPlacingMessage = findViewById(R.id.tvDisableOrderPlacingMessage)
        rlDeliveryType = findViewById(R.id.rlDeliveryType)
        llNextDayDelivery = findViewById(R.id.llNextDayDelivery)
        llInstantDelivery = findViewById(R.id.llInstantDelivery)
        tvInstantDelivery = findViewById(R.id.tvInstantDelivery)
        rlCartList = findViewById(R.id.rlCartList)
        ivUpsellBanner = findViewById(R.id.ivUpsellBanner)
        svCartItems = findViewById(R.id.svCartItems)
        rvCartUpsell = findViewById(R.id.rvCartUpsell)
        tvUpsellTitle = findViewById(R.id.tvUpsellTitle)
        rvCart = findViewById(R.id.rvCart)
        rlAddress = findViewById(R.id.rlAddress)
        tvDeliveringTo = findViewById(R.id.tvDeliveringTo)
        tvDeliveryAddress = findViewById(R.id.tvDeliveryAddress)
        rlOutOfStock = findViewById(R.id.rlOutOfStock)
        bottomDivider = findViewById(R.id.bottomDivider)
        proceedBtnContainer = findViewById(R.id.proceedBtnContainer)
        tvImmediateMinimumCartCount = findViewById(R.id.tvImmediateMinimumCartCount)
        tvMinimumCartCount = findViewById(R.id.tvMinimumCartCount)
        llCouponUpsellMessage = findViewById(R.id.llCouponUpsellMessage)
        llCouponUpsell = findViewById(R.id.llCouponUpsell)
        tvCouponUpsell = findViewById(R.id.tvCouponUpsell)
        tvNoOfItems = findViewById(R.id.tvNoOfItems)
        tvTotalCartValue = findViewById(R.id.tvTotalCartValue)
        btnProceed = findViewById(R.id.btnProceed)
        lottieCouponApplied = findViewById(R.id.lottieCouponApplied)
        // llProgressBar is inherited from BaseActivity rather than declared here.
        llProgressBar = findViewById(R.id.llProgressBar)
        rlAppDisabled = findViewById(R.id.rlAppDisabled)
        tvAppDisabled = findViewById(R.id.tvAppDisabled)
    }

    private lateinit var tvCouponUpsell: TextViewRegular
    /**
     * Picks which delivery row shows. A DELIVERY_METHOD of "app", or an empty value, shows the
     * next-day row; any other value shows the instant row. Both rows are then hidden when
     * AppUtils.stopNextDayDelivery is set and either the stored user type is "individual" or login
     * was skipped.
     */
    private fun initialize() {
        // The coupon animation starts hidden and is shown only by setProceedButtonVisibility.
        lottieCouponApplied.visibility = View.GONE

        val sharedPreferenceString =
            Preferences.getSharedPreferenceString(this, Preferences.DELIVERY_METHOD)
        tvInstantDelivery.text = AppUtils.instantDeliveryTitle

        if (sharedPreferenceString.isNotEmpty()) {
            if (sharedPreferenceString == "app") {
                llInstantDelivery.visibility = View.GONE
                llNextDayDelivery.visibility = View.VISIBLE
            } else {
                llInstantDelivery.visibility = View.VISIBLE
                llNextDayDelivery.visibility = View.GONE
            }
        } else {
            llInstantDelivery.visibility = View.GONE
            llNextDayDelivery.visibility = View.VISIBLE
        }

        if (Preferences.getSharedPreferenceString(this, Preferences.USER_TYPE) == "individual" && AppUtils.stopNextDayDelivery) {
            llInstantDelivery.visibility = View.GONE
            llNextDayDelivery.visibility = View.GONE
        }

        if (!AppUtils.skippedLogin) {
            // For logged-in users the email comes from the local user table, observed for this
            // activity's lifetime, so it updates whenever that row changes.
            AppDatabase.getInstance(this)!!.userData()!!.getUserData.observe(this) {
                if (it != null) {
                    email = it.email
                }
            }
        } else if (AppUtils.stopNextDayDelivery) {
            llInstantDelivery.visibility = View.GONE
            llNextDayDelivery.visibility = View.GONE
        }

        // The callback reacts only to RESULT_OK. Any other result leaves the cart open, and
        // onResume reloads it.
        navigationLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Draws the local table first, then syncs with the server. For guests the local items are
     * final and are marked as server items, so the checkout bar shows its login button. Logged-in
     * users see the local list with checkout hidden; uploadItemsToCart then leads to
     * callCartListApi, which redraws from the server. When stopNextDayDelivery is set and the
     * active address has no storeId, neither drawing nor upload happens.
     */
    private fun loadCartList() {
        // validCartItems receives its own read of the table, separate from the list kept in
        // arrayCartModel.
        mViewModel.validCartItems(this, AppDatabase.getInstance(this)!!.itemsEntityDao()!!.getAllItems() as ArrayList<ItemsEntity>)
        arrayCartModel = AppDatabase.getInstance(this)!!.itemsEntityDao()!!.getAllItems() as ArrayList<ItemsEntity>

        if (!AppUtils.skippedLogin) {
            val activeAddress = AppUtils.activeAddress
            if (AppUtils.stopNextDayDelivery && activeAddress != null) {
                if (activeAddress.storeId != null) {
                    setCartListAdapter(false)
                    uploadItemsToCart()
                }
            } else {
                setCartListAdapter(false)
                uploadItemsToCart()
            }
        } else {
            setCartListAdapter(true)
        }
    }

    private fun setDeliveryAddress() {
        rlAddress.visibility = View.GONE
        if (AppUtils.activeAddress != null) {
            tvDeliveringTo.text = "Delivering to: " + AppUtils.activeAddress?.addressName
            tvDeliveryAddress.text = AppUtils.activeAddress?.address
            tvDeliveryAddress.isSelected = true
            isDeliverable = true
        } else {
            tvDeliveringTo.text = "Delivering to: None"
            tvDeliveryAddress.text = getString(R.string.pick_address)
            tvDeliveryAddress.isSelected = true
            isDeliverable = false
        }

        rlAddress.setOnClickListener {
            startActivity(Intent(this, ManageAddressActivity::class.java))
        }
    }

    /**
     * Pushes the whole local table to the server and, on success, fetches the server cart so the
     * screen shows the server's view. An empty table skips the upload and goes straight to the
     * fetch. On an error or a null resource the sequence stops here, and the list stays in its
     * local, checkout-hidden state.
     */
    private fun uploadItemsToCart() {
        val list = AppDatabase.getInstance(this)!!.itemsEntityDao()!!.getAllItems() as ArrayList<ItemsEntity>
        if (list.isEmpty()) {
            callCartListApi()
            return
        }
        mViewModel.addItemsToCart(list).observe(
            this
        ) { resource: Resource<AddRemoveCart>? ->
            if (resource != null) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        callCartListApi()
                    }

                    Resource.Status.ERROR -> {
                        handleErrorResponse(resource.errors, resource.code!!)
                        hideLoading()
                    }

                    else -> {}
                }
            } else {
                showError()
                hideLoading()
            }
        }
    }

    private fun loadActiveOrder() {
        AppUtils.activeOrder = null
        mViewModel.getYourOrders().observe(this) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        try {
                            val orders = it.data!!.data as ArrayList<YourOrderModel>
                            if (orders.isNotEmpty()) {
                                validateActiveOrder(orders[0])
                            }
                        } catch (ignored: Exception) {
                        }
                    }

                    Resource.Status.ERROR -> {
                        handleErrorResponse(it.errors, it.code!!)
                    }

                    else -> {}
                }
            }
            callCartListApi()
        }
    }

    /**
     * An order counts as editable only when all of these hold: isEdit, isOrderEditable, and
     * payment is cash or already complete; editOrderType is "all" or equals the user type; status
     * is accepted or pending; neither the order nor the current method is instant; and
     * editOrderTime returns non-null. Comparisons are trimmed and case-insensitive. An order that
     * lacks any of these fields is not editable.
     */
    private fun validateActiveOrder(order: YourOrderModel) {
        val userType = Preferences.getSharedPreferenceString(this, Preferences.USER_TYPE).lowercase(Locale.getDefault())
        // Example: a user type of "business" and an editOrderType of " Business " match after trim
        // and lowercase, and an editOrderType of "all" matches any user type.
        val editOrderTypeValue =
            (order.editOrderType?.trim()?.lowercase(Locale.getDefault()) == "all") || (order.editOrderType?.trim()
                ?.lowercase(Locale.getDefault()) == userType)
        var isOrderEditable = order.isOrderEditable == true

        if (isOrderEditable) {
            // Example: a payment_method of "card" with a payment_status of "pending" clears
            // editability, while "card" with "complete" keeps it.
            if (order.payment_method?.trim()
                    ?.lowercase(Locale.getDefault()) != "cash" && order.payment_status?.trim()
                    ?.lowercase(Locale.getDefault()) != "complete"
            ) {
                isOrderEditable = false
            }
        }
        // A null active_status yields false, because let runs on null too and null equals neither
        // value.
        val orderStatus =
            order.active_status?.lowercase().let { it == "accepted" || it == "pending" }
        val sharedPreferenceString = Preferences.getSharedPreferenceString(
            this, Preferences.DELIVERY_METHOD
        )
        // Instant orders are not offered for editing
        val orderType =
            order.delivery_type.isNullOrEmpty() || !(order.delivery_type.toString() == "instant" || sharedPreferenceString == "instant")
        // RecursiveMethods.editOrderTime is consulted only for whether it returns non-null; the
        // returned value itself is not kept.
        val isExtendedToAll = order.orderCreatedAt != null && order.editOrderTime != null &&
            RecursiveMethods.editOrderTime(order.orderCreatedAt!!, order.editOrderTime!!) != null

        if (order.isEdit == true && isOrderEditable && editOrderTypeValue && orderType && orderStatus && isExtendedToAll
        ) {
            // set active order
            AppUtils.activeOrder = order
        } else {
            AppUtils.activeOrder = null
        }
    }

    /**
     * Fetches the server cart and treats it as the source of truth: settings, coupon text, the
     * editable order and the item list are all taken from this reply. hideLoading runs after every
     * reply, whether it succeeds or not.
     */
    private fun callCartListApi() {
        // Both globals are cleared before the request so an earlier response cannot leave a stale
        // order to edit; they are set again below only when this reply carries them.
        AppUtils.activeOrder = null
        AppUtils.activeOrderId = null
        mViewModel.getCartList().observe(this) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        if (it.data != null) {
                            cartMinimum = try {
                                it.data.cartMinimum
                            } catch (e: Exception) {
                                print("cart min value failed $e")
                                500
                            }

                            // Immediate Delivery
                            immediateDeliveryEnabled = false
                            immediateCartMinimum = 0
                            immediateDeliveryTitle = AppUtils.fastDeliveryTitle
                            // Immediate delivery is turned on only when both server flags are
                            // true. A missing flag throws, and the catch keeps the defaults set
                            // just above. Because the title line comes after the check, a throw
                            // there also keeps AppUtils.fastDeliveryTitle. Example: enabled true
                            // and available false give enabled false and a minimum of 0, while the
                            // server's title is still used.
                            try {
                                if (it.data.immediateDeliveryEnabled!! && it.data.immediateDeliveryAvailable!!) {
                                    immediateDeliveryEnabled = true
                                    immediateCartMinimum = it.data.immediateCartMinimum!!
                                }
                                immediateDeliveryTitle = it.data.immediateOrderTitle!!
                            } catch (_: java.lang.Exception) {
                            }

                            disableOrderPlacingMessage = it.data.disableOrderPlacingMessage

                            couponUpsell = ""
                            couponCode = ""
                            if (!it.data.couponUpsell.isNullOrEmpty()) {
                                couponUpsell = it.data.couponUpsell!!
                            }
                            if (!it.data.couponCode.isNullOrEmpty()) {
                                couponCode = it.data.couponCode!!
                            }
                            // The local table is replaced only when the reply has an item list.
                            // deleteAll runs first, then each server item is converted and
                            // inserted, so quantities stored locally are overwritten by the server
                            // values. arrayCartModel gets its own converted copy of each item, in
                            // the same order.
                            if (it.data.data != null) {
                                it.data.editableOrder?.let { order -> validateActiveOrder(order) }
                                it.data.editableOrderId?.let { orderId ->
                                    AppUtils.activeOrderId = orderId.toString()
                                }

                                arrayCartModel.clear()
                                AppDatabase.getInstance(this)!!.itemsEntityDao()!!.deleteAll()
                                for (item in it.data.data!!) {
                                    AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                                        .insert(Converters.convertDataEntityToItemsEntity(item))
                                    arrayCartModel.add(Converters.convertDataEntityToItemsEntity(item))
                                }

                                // true marks the list as server-confirmed, which shows the
                                // checkout bar, the totals hints and the out-of-stock banner.
                                setCartListAdapter(true)
                            }
                            // A non-empty message opens the blocking dialog that moves the user
                            // off instant delivery.
                            if (!it.data.instantDeliveryDisabledMessage.isNullOrEmpty()) {
                                instantDeliveryDisabled(it.data.instantDeliveryDisabledMessage!!)
                            }

                            // Only the first banner is loaded, with Glide caching both the source
                            // image and the resized image on disk.
                            upsellBanner = it.data.upsellBanner
                            ivUpsellBanner.visibility = View.GONE
                            val bannerValues = it.data.upsellBanner
                            if (!bannerValues.isNullOrEmpty()) {
                                ivUpsellBanner.visibility = View.VISIBLE
                                Glide.with(this).load(bannerValues[0].image)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivUpsellBanner)
                            }
                            // showUpsellItems hides the upsell title and row when the list is null
                            // or empty.
                            showUpsellItems(it.data.upsellItems, it.data.upsellTitle)

                            // preOrderDialog sets AppUtils.preOrderPopUpDisplayed, so the notice
                            // is shown at most once while that flag stays true.
                            if (it.data.isPreOrderEnabled != null && it.data.isPreOrderEnabled!! && !AppUtils.preOrderPopUpDisplayed) {
                                preOrderDialog()
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        // On failure the items already loaded are still drawn as server items, so
                        // checkout remains reachable; a null resource does the same before showing
                        // a generic error.
                        setCartListAdapter(true)
                        handleErrorResponse(it.errors, it.code!!)
                    }

                    else -> {}
                }
            } else {
                setCartListAdapter(true)
                showError()
            }
            hideLoading()
        }
    }


    private fun setUpClicks() {
        btnProceed.text = "Checkout"
        if (AppUtils.skippedLogin) {
            btnProceed.text = "Login to proceed"
        }

        // Guests are sent to login with navigatedFromCart set, and finishAffinity closes the whole
        // task; onResume clears the flag if this screen comes back. Logged-in users go through the
        // out-of-stock check first.
        btnProceed.setOnClickListener {
            if (AppUtils.skippedLogin) {
                AppUtils.navigatedFromCart = true
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finishAffinity()
            } else {
                checkForOutOfStockItems()
            }
        }

        btnBackStore.setOnClickListener {
            finish()
        }

        ivBack.setOnClickListener {
            finish()
        }

        // Opens the first banner's callActionUrl. The URL is split on "/", and list.contains
        // compares whole segments, so a segment must equal "item", "reward", "wallet" or
        // "category" exactly. Any exception, such as toInt on a digit string too long for Int,
        // ends the click without effect.
        ivUpsellBanner.setOnClickListener {
            if (upsellBanner == null) {
                return@setOnClickListener
            }
            try {
                val item = upsellBanner!![0]
                val callActionUrl = item.callActionUrl
                if (callActionUrl != null) {
                    val callActionUrlList = callActionUrl.split("/")
                    if (callActionUrlList.contains("item")) {
                        // Product Detail Activity
                        val productId = callActionUrlList[callActionUrlList.size - 1]
                        // Example: ".../item/245" gives productId "245", which opens the product
                        // with fromView "cart"; a last segment that is not all digits does
                        // nothing.
                        if (TextUtils.isDigitsOnly(productId)) {
                            val intent = Intent(this, ProductDetailActivity::class.java)
                            intent.putExtra("itemId", productId.toInt())
                            intent.putExtra("fromView", "cart")
                            startActivity(intent)
                        }
                    } else if (callActionUrlList.contains("reward") || callActionUrlList.contains("wallet")) {
                        // Wallet Activity
                        val walletIntent = Intent(this, WalletActivity::class.java)
                        startActivity(walletIntent)
                    } else if (callActionUrlList.contains("category")) {
                        // The last segment holds the category. Example: "12?sub-category=34"
                        // splits on "?" into the main id "12" and on "=" into the sub id "34",
                        // which opens SubCategoryActivity at category 12, sub-category 34. A plain
                        // "7" opens category 7 with no sub-category.
                        val categoryKey = callActionUrlList[callActionUrlList.size - 1]
                        if (categoryKey.contains("sub-category")) {
                            val categoryKeyList = categoryKey.split("?")
                            val subCategoryKeyList = categoryKey.split("=")
                            val subCategoryId = subCategoryKeyList[subCategoryKeyList.size - 1]
                            val mainCategoryId = categoryKeyList[0]
                            if (TextUtils.isDigitsOnly(mainCategoryId) && TextUtils.isDigitsOnly(
                                    subCategoryId
                                )
                            ) {
                                val categoryIntent =
                                    Intent(this, SubCategoryActivity::class.java)
                                categoryIntent.putExtra(
                                    "main_category_id",
                                    mainCategoryId.toInt()
                                )
                                categoryIntent.putExtra("main_category_title", "")
                                categoryIntent.putExtra("sub_category_id", subCategoryId.toInt())
                                categoryIntent.putExtra("uom_enabled", false)
                                categoryIntent.putExtra("fromView", "cart")
                                startActivity(categoryIntent)
                            }
                        } else {
                            if (TextUtils.isDigitsOnly(categoryKey)) {
                                // Sub category activity
                                val categoryIntent =
                                    Intent(this, SubCategoryActivity::class.java)
                                categoryIntent.putExtra("main_category_id", categoryKey.toInt())
                                categoryIntent.putExtra("main_category_title", "")
                                categoryIntent.putExtra("uom_enabled", false)
                                categoryIntent.putExtra("fromView", "cart")
                                startActivity(categoryIntent)
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }

        // Tapping the coupon bar shows its message for three seconds; the flag ignores further
        // taps until the delayed hide has run.
        llCouponUpsell.setOnClickListener {
            if (!couponUpsellTintShowed) {
                couponUpsellTintShowed = true
                llCouponUpsellMessage.visibility = View.VISIBLE

                Handler(Looper.getMainLooper()).postDelayed({
                    couponUpsellTintShowed = false
                    llCouponUpsellMessage.visibility = View.GONE
                }, 3000)
            }
        }
    }

    private fun setupRecyclerView() {
        // The upsell row scrolls horizontally, and this activity is passed for all three adapter
        // constructor arguments.
        cartUpsellAdapter = CartUpsellAdapter(this, this, this)
        val cartUpsellLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvCartUpsell.layoutManager = cartUpsellLayoutManager
        rvCartUpsell.adapter = cartUpsellAdapter
    }

    /**
     * An item counts as out of stock when it is unavailable, or when it is available but at least
     * one of its units is unavailable and still has a quantity above zero. Example: an available
     * item whose kg unit is unavailable with 1.0 in the cart is listed, while the same unit at 0.0
     * is not. If any item is listed, the removal dialog opens instead of checkout.
     */
    private fun checkForOutOfStockItems() {
        val outOfStockItems = arrayListOf<ItemsEntity>()
        for (item in cartListAdapter!!.arrayCartModel) {
            if (!item.availability!!) {
                outOfStockItems.add(item)
            } else {
                if (!item.multipleUoms.isNullOrEmpty()) {
                    var isOutOfStocks = false
                    for (uom in item.multipleUoms!!) {
                        if (!isOutOfStocks) {
                            if (!uom.availability!! && uom.cartQuantity > 0.0) {
                                isOutOfStocks = true
                            }
                        }
                    }
                    if (isOutOfStocks) {
                        outOfStockItems.add(item)
                    }
                }
            }
        }
        if (outOfStockItems.isEmpty()) {
            val sharedPreferenceString =
                Preferences.getSharedPreferenceString(this, Preferences.DELIVERY_METHOD)
            // With an editable order id on record whose order passed validation, and a method
            // other than instant, the user is first asked whether to edit that order or place a
            // new one.
            if (AppUtils.activeOrderId != null && AppUtils.activeOrder != null && sharedPreferenceString != "instant") {
                checkForExistingOrder()
            } else {
                paramsForCheckout()
            }
        } else {
            outOfStockItemsDialog(outOfStockItems)
        }
    }

    /**
     * Lists out-of-stock items one per line. An available item with more than one unit is named
     * once for each unavailable unit in the cart. Example: "Tomato" with unavailable kg (1.0) and
     * g (2.0) becomes "Tomato - kg", then "Tomato - g" on the next line. Cancel leaves the cart
     * unchanged.
     */
    private fun outOfStockItemsDialog(outOfStockItems: ArrayList<ItemsEntity>) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_out_of_stocks)

        val tvItems = dialog.findViewById<TextViewSemiBold>(R.id.tvItems)
        val tvCancel = dialog.findViewById<TextViewBold>(R.id.tvCancel)
        val tvRemove = dialog.findViewById<TextViewBold>(R.id.tvRemoveAndCheckout)

        var items = ""
        for (outOfStockItem in outOfStockItems) {
            var listItems = outOfStockItem.name
            // For available items with several units, each unavailable unit that has a quantity
            // gets a line of its own, "name - unit".
            if (outOfStockItem.availability!!) {
                if (!outOfStockItem.multipleUoms.isNullOrEmpty() && outOfStockItem.multipleUoms!!.size > 1) {
                    var unitListed = false
                    for (uom in outOfStockItem.multipleUoms!!) {
                        if (!uom.availability!! && uom.cartQuantity > 0) {
                            listItems = if (unitListed) {
                                "$listItems\n${outOfStockItem.name} - ${uom.unit}"
                            } else {
                                "$listItems - ${uom.unit}"
                            }
                            unitListed = true

                        }
                    }
                }
            }
            if (items.isEmpty()) {
                items = listItems.toString()
            } else {
                items += "\n" + listItems
            }
        }

        tvItems.text = items

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        // Removal runs before dismiss. Nothing continues to checkout from here, so the user must
        // press proceed again.
        tvRemove.setOnClickListener {
            removeOutOfStockItems(outOfStockItems)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * For items with more than one unit, unavailable units are set to 0.0 and written back, and
     * the item stays only if some available unit still has a quantity. Items with zero or one unit
     * never set isUomAvailable, so every such item passed in is deleted. Deletions hit the local
     * table at once, while each server removal replies later and then refreshes coupon state.
     */
    private fun removeOutOfStockItems(outOfStockItems: ArrayList<ItemsEntity>) {
        for (item in outOfStockItems) {
            var isUomAvailable = false
            if (!item.multipleUoms.isNullOrEmpty() && item.multipleUoms!!.size > 1) {
                for (uom in item.multipleUoms!!) {
                    if (!uom.availability!!) {
                        uom.cartQuantity = 0.0
                    }
                }

                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .updateUomCartList(item.multipleUoms!!, item.id)

                // Example: kg available at 1.0 and g unavailable at 2.0 leave g at 0.0 and kg at
                // 1.0, so the item is kept.
                isUomAvailable = item.multipleUoms!!.filter { it.availability!! }
                    .filter {
                        it.cartQuantity > 0
                    }.isNotEmpty()
            }
            if (!item.availability!! || !isUomAvailable) {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!.delete(item)
                mViewModel.removeFromCart(item.itemCode).observe(this) {
                    if (it != null) {
                        when (it.status) {
                            Resource.Status.SUCCESS -> {
                                if (it.data != null) {
                                    couponUpsell = ""
                                    couponCode = ""
                                    if (!it.data.couponUpsell.isNullOrEmpty()) {
                                        couponUpsell = it.data.couponUpsell!!
                                    }
                                    if (!it.data.couponCode.isNullOrEmpty()) {
                                        couponCode = it.data.couponCode!!
                                    }
                                    setProceedButtonVisibility(true)
                                }
                            }

                            Resource.Status.ERROR -> {
                                handleErrorResponse(it.errors, it.code!!)
                            }

                            else -> {}
                        }
                    }
                }
                Analytics.deleteItemFromCart(item)
                MixPanel.deleteFromCart(item, true)
            }
        }
        // The table is read back after the loop, so the list and totals reflect every local
        // deletion even before any server reply has arrived.
        val data = AppDatabase.getInstance(this)!!.itemsEntityDao()!!.getAllItems()
        cartListAdapter?.refreshCartList(data as ArrayList<ItemsEntity>)
        setProceedButtonVisibility(true)
        setCartItemsValue(true)

        if (data.isEmpty()) {
            rlCartList.visibility = View.GONE
            rlDeliveryType.visibility = View.GONE
            llEmptyCart.visibility = View.VISIBLE
        }
        else {
            llEmptyCart.visibility = View.GONE
            rlCartList.visibility = View.VISIBLE
            rlDeliveryType.visibility = View.VISIBLE
        }
    }

    private fun emailValidation() {
        if (email == null) {
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("from", "cart")
            startActivity(intent)

        } else if (AppUtils.activeOrder != null) {
            checkForExistingOrder()
        } else {
            paramsForCheckout()
        }
    }

    /**
     * Asks whether to place a new order from the cart or to open the order recorded in
     * AppUtils.activeOrderId for editing.
     */
    private fun checkForExistingOrder() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_order_warning)
        dialog.dismiss()

        val tvNo = dialog.findViewById<TextViewBold>(R.id.tvNewOrder)
        val tvYes = dialog.findViewById<TextViewBold>(R.id.tvEditOrder)

        tvNo.setOnClickListener {
            dialog.dismiss()
            paramsForCheckout()
        }

        // Editing switches the stored delivery method to "app" before EditOrderActivity opens
        // through the launcher, so a RESULT_OK from editing also finishes the cart.
        tvYes.setOnClickListener {
            dialog.dismiss()
            Preferences.setSharedPreferenceString(
                this,
                Preferences.DELIVERY_METHOD,
                "app"
            )
            navigationLauncher.launch(
                Intent(this, EditOrderActivity::class.java)
                    .putExtra("fromView", "fromCart")
                    .putExtra("orderId", AppUtils.activeOrderId.toString())
            )
        }
        dialog.show()
    }

    private fun instantDeliveryDisabled(message: String) {
        // Dismissing first lets the shared dialog be refilled and shown again when a later cart
        // reply repeats the message.
        instantDeliveryDisabledDialog.dismiss()
        var tvDialogTitle =
            instantDeliveryDisabledDialog.findViewById<TextViewSemiBold>(R.id.dialogTitle)
        var tvMessage =
            instantDeliveryDisabledDialog.findViewById<TextViewRegular>(R.id.dialogMessage)
        var tvNextDay = instantDeliveryDisabledDialog.findViewById<TextViewBold>(R.id.tvOk) // Next day delivery
        val tvCancel = instantDeliveryDisabledDialog.findViewById<TextViewBold>(R.id.tvCancel)
        // Only the tvOk button is offered. Pressing it records the message in AppUtils and turns
        // off instant delivery on the active address.
        tvCancel.visibility = View.GONE
        tvDialogTitle.text = getString(R.string.instant_delivery_disabled_title)
        tvMessage.text = message
        tvNextDay.setOnClickListener {
            AppUtils.instantDeliveryDisabledMessage = message
            AppUtils.activeAddress?.enableInstantDelivery = false
            instantDeliveryDisabledDialog.dismiss()
            // If the address supports next-day delivery, the method is switched to "app" and this
            // screen finishes with RESULT_OK. Otherwise the task is cleared and address selection
            // starts fresh. Both paths first send a broadcast with the
            // "finish_order_placed_activities" action.
            if (AppUtils.activeAddress?.enableNextDayDelivery!!) {
                Preferences.setSharedPreferenceString(this, Preferences.DELIVERY_METHOD, "app")
                setResult(Activity.RESULT_OK)
                sendBroadcast(Intent("finish_order_placed_activities"))
                finish()
            } else {
                setResult(Activity.RESULT_OK)
                sendBroadcast(Intent("finish_order_placed_activities"))
                val intent = Intent(this, SelectAddressActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }

        instantDeliveryDisabledDialog.show()
    }

    /**
     * Fills the cancelable shared dialog with a fixed note. The global flag is set before show, so
     * later cart replies in this process skip the notice.
     */
    private fun preOrderDialog() {
        preOrderDialog.dismiss()
        val tvDialogTitle = preOrderDialog.findViewById<TextViewSemiBold>(R.id.dialogTitle)
        val tvMessage = preOrderDialog.findViewById<TextViewRegular>(R.id.dialogMessage)
        val tvOk = preOrderDialog.findViewById<TextViewBold>(R.id.tvOk)
        val tvCancel = preOrderDialog.findViewById<TextViewBold>(R.id.tvCancel)
        tvCancel.visibility = View.GONE

        tvDialogTitle.text = getString(R.string.please_note_text)
        tvMessage.text = getString(R.string.pre_order_enabled_message)

        tvOk.setOnClickListener {
            preOrderDialog.dismiss()
        }
        AppUtils.preOrderPopUpDisplayed = true
        preOrderDialog.show()
    }

    /**
     * Builds the checkout payload from the adapter's items and sums the totals. A plain item adds
     * {item_code, qty}. An item with units adds {item_code, uom:[{variant_id, qty}]}, holding only
     * units with a quantity above zero. Example: plain item A at price 30 and quantity 2.0 adds
     * 60.0 to subTotal and the entry "A(2.0)" to the lite list.
     */
    private fun paramsForCheckout() {
        var subTotal = 0.0
        var discountedSubTotal = 0.0
        val updatedCart = JsonArray()
        val updatedCartLite = JsonArray()
        val updatedCartForAnalytics = JSONObject()
        for (item in cartListAdapter!!.arrayCartModel) {
            val cartObjectForGtm = JsonObject()
            val cartObject = JsonObject().apply {
                addProperty("item_code", item.itemCode)
            }

            if (item.multipleUoms.isNullOrEmpty()) {
                cartObject.addProperty("qty", item.decimalCartQuantity)
                updatedCart.add(cartObject)
                updatedCartLite.add("${item.itemCode}(${item.decimalCartQuantity})")
                subTotal += item.price * item.decimalCartQuantity
                // Lines flagged isNotDiscounted are left out of discountedSubTotal. With 60.0 of
                // unflagged lines and 40.0 of flagged lines, subTotal is 100.0 and
                // discountedSubTotal is 60.0.
                if (!item.isNotDiscounted!!) {
                    discountedSubTotal += item.price * item.decimalCartQuantity
                }

                cartObjectForGtm.addProperty(item.itemUnit!!, item.decimalCartQuantity)
            } else {
                // An item with units but no quantities still adds an entry with an empty uom
                // array. The lite list gets one entry per counted unit, for example "B(1.0)" and
                // "B(0.5)" for two units.
                val uomCart = JsonArray()
                for (uom in item.multipleUoms!!) {
                    if (uom.cartQuantity > 0) {
                        val uomObject = JsonObject().apply {
                            addProperty("variant_id", uom.variantId)
                            addProperty("qty", uom.cartQuantity)
                        }
                        uomCart.add(uomObject)
                        subTotal += uom.price * uom.cartQuantity
                        if (!uom.isNotDiscounted!!) {
                            discountedSubTotal += uom.price * uom.cartQuantity
                        }
                        cartObjectForGtm.addProperty(
                            uom.unit!!,
                            uom.cartQuantity
                        )     // Unit - Key, cartQuantity - Value
                        updatedCartLite.add("${item.itemCode}(${uom.cartQuantity})")
                    }
                }
                cartObject.add("uom", uomCart)
                updatedCart.add(cartObject)
            }

            // Analytics entries are keyed by item name. JSONObject.put replaces an existing key,
            // so when two items share a name only the last one is kept.
            updatedCartForAnalytics.put(item.name!!, cartObjectForGtm)
        }
        val itemsForAnalytics = JSONObject()
        itemsForAnalytics.put("cart_items", updatedCart)
        itemsForAnalytics.put("cart_items_lite", updatedCartLite)
        itemsForAnalytics.put("cart_sub_total", subTotal)
        MixPanel.updateEventProps("all_cart_items", itemsForAnalytics)
        MixPanel.updateEventProps("uom_all_cart_items", updatedCartForAnalytics)
        val checkoutDetails = JSONObject()
        checkoutDetails.put("amount", subTotal)
        checkoutDetails.put("items", updatedCartLite)
        MixPanel.updateEventProps("checkout_v2", checkoutDetails)
        // total_items counts item entries, not units, and categoryCountArray is the counter list's
        // string form. The checkout result comes back through navigationLauncher.
        navigationLauncher.launch(
            Intent(this@CartActivity, CheckoutActivity::class.java).putExtra(
                "items", updatedCart.toString()
            ).putExtra(
                "total_items", updatedCart.size().toString()
            ).putExtra(
                "subTotal", subTotal
            ).putExtra(
                "discountedSubTotal", discountedSubTotal
            ).putExtra("couponCode", couponCode)
                .putExtra(
                    "categoryCountArray",
                    itemCategoryList.toString()
                )
        )
        Analytics.addEvent("cart_fragment", "proceed", "clicked")
    }

    private fun setCategoryList() {
        for (item in cartListAdapter!!.arrayCartModel) {
            when (item.categoryId) {
                1 -> {
                    itemCategoryList[0] = itemCategoryList[0] + 1
                    Analytics.addEvent(
                        "staples_ordered", "count", itemCategoryList[0].toString()
                    )
                }

                2 -> {
                    itemCategoryList[1] = itemCategoryList[1] + 1
                    Analytics.addEvent(
                        "ooty_vegetables_ordered", "count", itemCategoryList[1].toString()
                    )
                }

                3 -> {
                    itemCategoryList[2] = itemCategoryList[2] + 1
                    Analytics.addEvent(
                        "leafy_greens_ordered", "count", itemCategoryList[2].toString()
                    )
                }

                4 -> {
                    itemCategoryList[3] = itemCategoryList[3] + 1
                    Analytics.addEvent(
                        "green_veggies_ordered", "count", itemCategoryList[3].toString()
                    )
                }

                5 -> {
                    itemCategoryList[4] = itemCategoryList[4] + 1
                    Analytics.addEvent(
                        "exotics_ordered", "count", itemCategoryList[4].toString()
                    )
                }

                6 -> {
                    itemCategoryList[5] = itemCategoryList[5] + 1
                    Analytics.addEvent(
                        "staple_fruits_ordered", "count", itemCategoryList[5].toString()
                    )
                }

                15 -> {
                    itemCategoryList[6] = itemCategoryList[6] + 1
                    Analytics.addEvent(
                        "items_in_kg_ordered", "count", itemCategoryList[6].toString()
                    )
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setCartListAdapter(isServerItems: Boolean) {
        var count = 0.0
        for (item in arrayCartModel) {
            count += item.decimalCartQuantity
        }
        Preferences.setSharedPreferenceDouble(this@CartActivity, "cart_count", count)
        MainActivity.updateCartCount()

        cartListAdapter = CartListAdapter(this, arrayCartModel, this, this, isServerItems)
        val cartLayoutManager =
            LinearLayoutManager(this@CartActivity, RecyclerView.VERTICAL, false)
        rvCart.layoutManager = cartLayoutManager
        rvCart.adapter = cartListAdapter
        cartListAdapter!!.notifyDataSetChanged()
        // Both of these read cartListAdapter, so they must come after the assignment above.
        setProceedButtonVisibility(isServerItems)
        setCartItemsValue(isServerItems)

        if (arrayCartModel.isNullOrEmpty()) {
            rlCartList.visibility = View.GONE
            llEmptyCart.visibility = View.VISIBLE
            rlDeliveryType.visibility = View.GONE
        } else {
            llEmptyCart.visibility = View.GONE
            rlCartList.visibility = View.VISIBLE
            rlDeliveryType.visibility = View.VISIBLE
        }

        if (!isServerItems) {
            ivUpsellBanner.visibility = View.GONE
            tvUpsellTitle.visibility = View.GONE
            rvCartUpsell.visibility = View.GONE
        }
    }

    /**
     * Each upsell item takes its unit quantities from the matching cart item in the local table,
     * matched first by item id and then by variantId, so the row shows what is already in the
     * cart. Items not in the cart get every unit set to 0.0. Example: upsell item 9 with variant
     * 3, stored in the cart at 2.0, is shown at 2.0.
     */
    private fun showUpsellItems(items: ArrayList<DataEntity>?, title: String?) {
        if (items.isNullOrEmpty()) {
            tvUpsellTitle.visibility = View.GONE
            rvCartUpsell.visibility = View.GONE
            return
        } else {
            tvUpsellTitle.visibility = View.VISIBLE
            rvCartUpsell.visibility = View.VISIBLE
        }

        if (title.isNullOrEmpty()) {
            tvUpsellTitle.text = "Before you checkout"
        } else {
            tvUpsellTitle.text = title
        }

        val upsellItems = arrayListOf<ItemsEntity>()
        val mergedItems: List<ItemsEntity>? = AppDatabase.getInstance(this)?.itemsEntityDao()?.getAllItems()

        for (upsellItem in items) {
            val upsellItemEntity = Converters.convertDataEntityToItemsEntity(upsellItem)
            var itemAdded = false
            if (!mergedItems.isNullOrEmpty()) {
                for (mergedItem in mergedItems) {
                    if (upsellItemEntity.id == mergedItem.id) {
                        for (uom in upsellItemEntity.multipleUoms!!) {
                            for (mergedUOM in mergedItem.multipleUoms!!) {
                                if (uom.variantId == mergedUOM.variantId) {
                                    uom.cartQuantity = mergedUOM.cartQuantity
                                }
                            }
                        }
                        itemAdded = true
                    }
                }
            }
            if (!itemAdded) {
                for (uom in upsellItemEntity.multipleUoms!!) {
                    uom.cartQuantity = 0.0
                }
            }
            upsellItems.add(upsellItemEntity)
        }

        cartUpsellAdapter.addItems(upsellItems)
    }

    /**
     * Plain items are updated in place when already stored, otherwise inserted. An item with units
     * is deleted once none of its units has a quantity.
     */
    override fun updateCart(itemEntity: ItemsEntity, llCartProgressBar: View) {
        val listFromDatabase: MutableList<Int>
        if (itemEntity.multipleUoms.isNullOrEmpty()) {
            val listFromDatabases = AppDatabase.getInstance(this)?.itemsEntityDao()
                ?.getAllItems()
            listFromDatabase = mutableListOf()
            listFromDatabases?.forEach { item ->
                listFromDatabase.add(item.id)
            }
            if (listFromDatabase.contains(itemEntity.id)) {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .updateCartList(itemEntity.decimalCartQuantity, itemEntity.id)
            } else {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .insert(itemEntity)
            }
        } else {
            if (itemEntity.multipleUoms!!.all { it.cartQuantity == 0.0 }) {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .delete(itemEntity)
            } else {
                val listFromDatabases = AppDatabase.getInstance(this)?.itemsEntityDao()
                    ?.getAllItems()

                listFromDatabase = mutableListOf()
                listFromDatabases?.forEach { item ->
                    listFromDatabase.add(item.id)
                }
                if (listFromDatabase.contains(itemEntity.id)) {
                    AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                        .updateUomCartList(itemEntity.multipleUoms!!, itemEntity.id)
                } else {
                    AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                        .insert(itemEntity)
                }
            }
        }

        // After the local write, the upsell row and the list are refreshed from the table, then
        // the whole table is uploaded. The reply only refreshes coupon text and checkout state.
        // When the table is empty, no upload is sent.
        cartUpsellAdapter.updateItem(itemEntity)
        val data = AppDatabase.getInstance(this)?.itemsEntityDao()?.getAllItems()
        cartListAdapter?.refreshCartList(data as ArrayList<ItemsEntity>)
        if (!data.isNullOrEmpty()) {
            mViewModel.addItemsToCart(data).observe(this) {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            if (it.data != null) {
                                couponUpsell = ""
                                couponCode = ""
                                if (!it.data.couponUpsell.isNullOrEmpty()) {
                                    couponUpsell = it.data.couponUpsell!!
                                }
                                if (!it.data.couponCode.isNullOrEmpty()) {
                                    couponCode = it.data.couponCode!!
                                }
                                setProceedButtonVisibility(true)
                            }
                        }

                        Resource.Status.ERROR -> {
                            handleErrorResponse(it.errors, it.code!!)
                        }

                        else -> {}
                    }
                }
            }
        }
        setProceedButtonVisibility(true)
        setCartItemsValue(true)
    }

    /**
     * Removes the item locally and asks the server to remove it by item code. The given progress
     * view is shown and hidden within this call, around the local delete and refresh. The server
     * reply arrives later through the observer.
     */
    override fun deleteCartWithLoading(itemEntity: ItemsEntity, llCartProgressBar: View) {
        llCartProgressBar.visibility = View.VISIBLE

        cartUpsellAdapter.deleteItem(itemEntity)

        AppDatabase.getInstance(this)!!.itemsEntityDao()!!.delete(itemEntity)
        mViewModel.removeFromCart(itemEntity.itemCode).observe(this) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        if (it.data != null) {
                            couponUpsell = ""
                            couponCode = ""
                            if (!it.data.couponUpsell.isNullOrEmpty()) {
                                couponUpsell = it.data.couponUpsell!!
                            }
                            if (!it.data.couponCode.isNullOrEmpty()) {
                                couponCode = it.data.couponCode!!
                            }
                            setProceedButtonVisibility(true)
                        }
                    }

                    Resource.Status.ERROR -> {
                        handleErrorResponse(it.errors, it.code!!)
                    }

                    else -> {}
                }
            }
        }
        val data = AppDatabase.getInstance(this)!!.itemsEntityDao()!!.getAllItems()
        cartListAdapter?.refreshCartList(data as ArrayList<ItemsEntity>)
        // MainActivity.refreshHomeWithoutLoading receives the item code with a quantity of 0.0.
        MainActivity.refreshHomeWithoutLoading(itemEntity.itemCode, 0.0)
        llCartProgressBar.visibility = View.GONE
        setProceedButtonVisibility(true)
        setCartItemsValue(true)
        Analytics.deleteItemFromCart(itemEntity)
        MixPanel.deleteFromCart(itemEntity, true)

        // Show empty cart screen
        if (data.isNullOrEmpty()) {
            rlCartList.visibility = View.GONE
            rlDeliveryType.visibility = View.GONE
            llEmptyCart.visibility = View.VISIBLE
        }
        else {
            llEmptyCart.visibility = View.GONE
            rlCartList.visibility = View.VISIBLE
            rlDeliveryType.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the unit sheet with the stored copy of the item when the table has it, so the sheet
     * starts from the saved quantities; otherwise the given item is used. The return stops the
     * loop at the first matching id.
     */
    override fun showUomSheet(item: ItemsEntity) {
        val dataFromDb = AppDatabase.getInstance(this)?.itemsEntityDao()
            ?.getAllItems()
        if (dataFromDb.isNullOrEmpty()) {
            val uomDetailsFragment = UOMDetailsFragment.newInstance(
                item,
                this@CartActivity,
                "cart"
            )
            uomDetailsFragment.show(supportFragmentManager, uomDetailsFragment.tag)
        } else {
            val itemDb = mutableListOf<Int>()
            dataFromDb.forEach {
                itemDb.add(it.id)
            }
            if (itemDb.contains(item.id)) {
                dataFromDb.forEach {
                    if (it.id == item.id) {
                        val uomDetailsFragment = UOMDetailsFragment.newInstance(
                            it,
                            this@CartActivity,
                            "cart"
                        )
                        uomDetailsFragment.show(supportFragmentManager, uomDetailsFragment.tag)
                        return
                    }
                }
            } else {
                val uomDetailsFragment = UOMDetailsFragment.newInstance(
                    item,
                    this@CartActivity,
                    "cart"
                )
                uomDetailsFragment.show(supportFragmentManager, uomDetailsFragment.tag)
            }
        }
    }

    /**
     * Unit-sheet variant of the two-argument update. An item with a single unit at 0.0, or with no
     * unit above zero, is deleted. Otherwise it is updated by id or inserted. Example: units at
     * 0.0 and 1.5 keep the item and write both quantities.
     */
    override fun updateCart(itemEntity: ItemsEntity) {
        if (itemEntity.multipleUoms.isNullOrEmpty()) {
            val listFromDatabase: MutableList<Int>
            val listFromDatabases = AppDatabase.getInstance(this)?.itemsEntityDao()
                ?.getAllItems()
            listFromDatabase = mutableListOf()
            listFromDatabases?.forEach { item ->
                listFromDatabase.add(item.id)
            }
            if (listFromDatabase.contains(itemEntity.id)) {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .updateCartList(itemEntity.decimalCartQuantity, itemEntity.id)
            } else {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .insert(itemEntity)
            }
        } else {
            if (itemEntity.multipleUoms!!.size == 1 && itemEntity.multipleUoms!![0].cartQuantity == 0.0) {
                AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                    .delete(itemEntity)
            } else {
                var quantityCheck = false
                for (checkQuantity in itemEntity.multipleUoms!!) {
                    if (checkQuantity.cartQuantity > 0) {
                        quantityCheck = true
                    }
                }
                if (quantityCheck) {
                    val listFromDatabases = AppDatabase.getInstance(this)?.itemsEntityDao()
                        ?.getAllItems()
                    val listFromDatabase = mutableListOf<Int>()
                    listFromDatabases?.forEach { item ->
                        listFromDatabase.add(item.id)
                    }
                    if (listFromDatabase.contains(itemEntity.id)) {
                        AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                            .updateUomCartList(itemEntity.multipleUoms!!, itemEntity.id)
                    } else {
                        AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                            .insert(itemEntity)
                    }
                } else {
                    AppDatabase.getInstance(this)!!.itemsEntityDao()!!
                        .delete(itemEntity)
                }
            }
        }
        // Same refresh and upload as in the two-argument updateCart.
        cartUpsellAdapter.updateItem(itemEntity)
        val data = AppDatabase.getInstance(this)?.itemsEntityDao()?.getAllItems()
        cartListAdapter?.refreshCartList(data as ArrayList<ItemsEntity>)
        if (!data.isNullOrEmpty()) {
            mViewModel.addItemsToCart(data).observe(this) {
                if (it != null) {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            if (it.data != null) {
                                couponUpsell = ""
                                couponCode = ""
                                if (!it.data.couponUpsell.isNullOrEmpty()) {
                                    couponUpsell = it.data.couponUpsell!!
                                }
                                if (!it.data.couponCode.isNullOrEmpty()) {
                                    couponCode = it.data.couponCode!!
                                }
                                setProceedButtonVisibility(true)
                            }
                        }

                        Resource.Status.ERROR -> {
                            handleErrorResponse(it.errors, it.code!!)
                        }

                        else -> {}
                    }
                }
            }
        }
        setProceedButtonVisibility(true)
        setCartItemsValue(true)
    }

    override fun deleteCart(itemEntity: ItemsEntity) {
        // Same flow as deleteCartWithLoading, minus the progress view. The upsell row drops the
        // item before the table delete, so both views agree.
        cartUpsellAdapter.deleteItem(itemEntity)

        AppDatabase.getInstance(this)!!.itemsEntityDao()!!.delete(itemEntity)
        mViewModel.removeFromCart(itemEntity.itemCode).observe(this) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        if (it.data != null) {
                            couponUpsell = ""
                            couponCode = ""
                            if (!it.data.couponUpsell.isNullOrEmpty()) {
                                couponUpsell = it.data.couponUpsell!!
                            }
                            if (!it.data.couponCode.isNullOrEmpty()) {
                                couponCode = it.data.couponCode!!
                            }
                            setProceedButtonVisibility(true)
                        }
                    }

                    Resource.Status.ERROR -> {
                        handleErrorResponse(it.errors, it.code!!)
                    }

                    else -> {}
                }
            }
        }
        val data = AppDatabase.getInstance(this)!!.itemsEntityDao()!!.getAllItems()
        cartListAdapter?.refreshCartList(data as ArrayList<ItemsEntity>)
        MainActivity.refreshHomeWithoutLoading(itemEntity.itemCode, 0.0)
        setProceedButtonVisibility(true)
        setCartItemsValue(true)
        Analytics.deleteItemFromCart(itemEntity)
        MixPanel.deleteFromCart(itemEntity, true)

        // Show empty cart screen
        if (data.isNullOrEmpty()) {
            rlCartList.visibility = View.GONE
            rlDeliveryType.visibility = View.GONE
            llEmptyCart.visibility = View.VISIBLE
        }
        else {
            llEmptyCart.visibility = View.GONE
            rlCartList.visibility = View.VISIBLE
            rlDeliveryType.visibility = View.VISIBLE
        }
    }

    override fun updateCartUpsell(itemEntity: ItemsEntity, llCartProgressBar: View) {
        // Upsell changes reuse the cart paths, so the list, the upsell row and the server all
        // follow the same rules.
        updateCart(itemEntity, llCartProgressBar)
    }

    override fun deleteCartUpsell(itemEntity: ItemsEntity) {
        deleteCart(itemEntity)
    }

    /**
     * Recomputes the subtotal from the adapter's items and sets the checkout state. Any unit whose
     * quantity exceeds its maximumQuantity blocks checkout. For server items, a subtotal below
     * cartMinimum or a quantity over its maximum turns the button grey and disabled. Otherwise the
     * coupon text shows, and the button is green unless disableOrderPlacingMessage is set.
     */
    private fun setProceedButtonVisibility(isServerItems: Boolean) {
        var subTotal = 0.0
        var isEditQuantity = true
        for (item in cartListAdapter!!.arrayCartModel) {
            if (item.multipleUoms.isNullOrEmpty()) {
                subTotal += (item.price * item.decimalCartQuantity)
            } else {
                for (uom in item.multipleUoms!!) {
                    subTotal += (uom.price * (uom.cartQuantity))

                    if ((uom.cartQuantity) > uom.maximumQuantity) {
                        isEditQuantity = false
                    }
                }
            }
        }
        if (isServerItems) {
            proceedBtnContainer.visibility = View.VISIBLE
        } else {
            proceedBtnContainer.visibility = View.INVISIBLE
        }
        if (isServerItems) {
            if (subTotal < cartMinimum || !isEditQuantity) {
                tvMinimumCartCount.visibility = View.VISIBLE
                llCouponUpsell.visibility = View.GONE
                llCouponUpsellMessage.visibility = View.GONE
                // Example: cartMinimum 200 and subTotal 150.0 give a shortfall of 50.0, formatted
                // by AppUtils.getFormattedCurrency. When the minimum is met but a quantity is over
                // its maximum, the hint is hidden and the button stays disabled.
                val shortfall = AppUtils.getFormattedCurrency(cartMinimum - subTotal)
                tvMinimumCartCount.text = "Add products more worth $shortfall to checkout"
                if ((cartMinimum - subTotal) <= 0.0 && !isEditQuantity) {
                    tvMinimumCartCount.visibility = View.GONE
                }
                btnProceed.isEnabled = false
                btnProceed.setTextColor(ContextCompat.getColor(baseContext, R.color.colorBlack))
                btnProceed.background =
                    ContextCompat.getDrawable(this, R.drawable.button_rounded_grey)
            } else {
                tvMinimumCartCount.visibility = View.GONE
                llCouponUpsell.visibility = View.GONE
                llCouponUpsellMessage.visibility = View.GONE
                if (couponUpsell.isNotEmpty()) {
                    llCouponUpsell.visibility = View.VISIBLE
                    tvCouponUpsell.text = couponUpsell

                    // Plays the five-second animation the first time the text contains "unlocked".
                    // showCouponAppliedAnimation is re-armed below only when the text no longer
                    // contains it.
                    if (couponUpsell.contains("unlocked") && !couponAppliedAnimationVisible) {
                        if (showCouponAppliedAnimation) {
                            showCouponAppliedAnimation = false
                            couponAppliedAnimationVisible = true
                            lottieCouponApplied.visibility = View.VISIBLE
                            lottieCouponApplied.playAnimation()
                            Handler(Looper.getMainLooper()).postDelayed({
                                couponAppliedAnimationVisible = false
                                lottieCouponApplied.visibility = View.GONE
                                lottieCouponApplied.cancelAnimation()
                            }, 5000)
                        }
                    }
                    if (!couponUpsell.contains("unlocked")) {
                        showCouponAppliedAnimation = true
                    }
                }
                if (disableOrderPlacingMessage.isNullOrEmpty()) {
                    llDisableOrderPlacing.visibility = View.GONE
                    btnProceed.isEnabled = true
                    btnProceed.setTextColor(ContextCompat.getColor(baseContext, R.color.colorWhite))
                    btnProceed.background =
                        ContextCompat.getDrawable(this, R.drawable.button_rounded_green)
                } else {
                    llDisableOrderPlacing.visibility = View.VISIBLE
                    tvDisableOrderPlacingMessage.text = disableOrderPlacingMessage
                    btnProceed.isEnabled = false
                    btnProceed.setTextColor(
                        ContextCompat.getColor(
                            baseContext,
                            R.color.colorBlack
                        )
                    )
                    btnProceed.background =
                        ContextCompat.getDrawable(this, R.drawable.button_rounded_grey)
                }
            }
            // The immediate-delivery hint appears only when quantities are valid and a positive
            // immediate minimum is still above the subtotal, for example a minimum of 300 with a
            // subtotal of 250.0. It shows the integer minimum after a fixed currency sign instead
            // of going through the formatter.
            tvImmediateMinimumCartCount.visibility = View.GONE

            if (isEditQuantity && immediateDeliveryEnabled && subTotal < immediateCartMinimum && immediateCartMinimum > 0) {
                tvImmediateMinimumCartCount.visibility = View.VISIBLE
                tvImmediateMinimumCartCount.text =
                    "Order for \u20B9" +
                            "$immediateCartMinimum or more to unlock $immediateDeliveryTitle!"
            }
        } else {
            // Local-only lists hide every hint. The container above is INVISIBLE rather than GONE,
            // so it keeps its space in the layout.
            tvImmediateMinimumCartCount.visibility = View.GONE
            tvMinimumCartCount.visibility = View.GONE
            llCouponUpsell.visibility = View.GONE
            llCouponUpsellMessage.visibility = View.GONE
        }
        // The delivery method has the last word: with "app" or an empty value, the immediate hint
        // is always hidden.
        val sharedPreferenceString =
            Preferences.getSharedPreferenceString(this, Preferences.DELIVERY_METHOD)
        tvInstantDelivery.text = AppUtils.instantDeliveryTitle
        if (sharedPreferenceString.isNotEmpty()) {
            if (sharedPreferenceString == "app") {
                tvImmediateMinimumCartCount.visibility = View.GONE
            }
        } else {
            tvImmediateMinimumCartCount.visibility = View.GONE
        }
    }

    /**
     * Shows the row count and the subtotal, computed by the same rule as
     * setProceedButtonVisibility, then refreshes the out-of-stock banner. The count is of rows,
     * not quantities, and "items" is used only above one, so 0 and 1 both read "item".
     */
    private fun setCartItemsValue(isServerItems: Boolean) {
        val cartSize = cartListAdapter!!.arrayCartModel.size
        var subTotal = 0.0
        for (item in cartListAdapter!!.arrayCartModel) {
            if (item.multipleUoms.isNullOrEmpty()) {
                subTotal += (item.price * item.decimalCartQuantity)
            } else {
                for (uom in item.multipleUoms!!) {
                    subTotal += (uom.price * (uom.cartQuantity))
                }
            }
        }
        if (cartSize > 1) {
            tvNoOfItems.text = "Total $cartSize items"
        } else {
            tvNoOfItems.text = "Total $cartSize item"
        }
        tvTotalCartValue.text = AppUtils.getFormattedCurrency(subTotal)

        outOfStockItemsMessage(isServerItems)
    }

    /**
     * Shows the out-of-stock banner and divider for server items, using the same rule as
     * checkForOutOfStockItems. Local-only lists always keep them hidden.
     */
    private fun outOfStockItemsMessage(isServerItems: Boolean) {
        rlOutOfStock.visibility = View.GONE
        bottomDivider.visibility = View.GONE
        if (isServerItems) {
            val outOfStockItems = arrayListOf<ItemsEntity>()
            for (item in cartListAdapter!!.arrayCartModel) {
                if (!item.availability!!) {
                    outOfStockItems.add(item)
                } else {
                    if (!item.multipleUoms.isNullOrEmpty()) {
                        var isOutOfStocks = false
                        for (uom in item.multipleUoms!!) {
                            if (!isOutOfStocks) {
                                if (!uom.availability!! && uom.cartQuantity > 0.0) {
                                    isOutOfStocks = true
                                }
                            }
                        }
                        if (isOutOfStocks) {
                            outOfStockItems.add(item)
                        }
                    }
                }
            }
            if (outOfStockItems.isEmpty()) {
                rlOutOfStock.visibility = View.GONE
                bottomDivider.visibility = View.GONE
            } else {
                rlOutOfStock.visibility = View.VISIBLE
                bottomDivider.visibility = View.VISIBLE
            }
        }
    }

    private fun getPayableAmount(): Double {
        return try {
            var payableAmount = 0.0
            AppUtils.activeOrder!!.bills!!.forEach { bill ->
                if (bill.paymentStatus != "complete") {
                    payableAmount += bill.total?.toDouble()!!
                    if (bill.walletSpent != null) {
                        payableAmount -= bill.walletSpent!!
                    }
                    if (bill.rewardSpent != null) {
                        payableAmount -= bill.rewardSpent!!
                    }
                }
            }
            payableAmount
        } catch (_: java.lang.Exception) {
            AppUtils.activeOrder!!.total?.toDouble()!!
        }
    }
}
