/*
 * Collects payment for an edit to an existing order by comparing the previous order, passed in as
 * intent extras, with the edited cart read from the local database. initialization normalises the
 * previous payment method and fills the previous-order section. setCartListAdapter then derives
 * coTotal, the change amount, and builds jsonArray, the items payload that getEditOrderParams
 * later sends. The wallet switch, manageWalletDetails and managePaymentMethod together keep
 * mainPaymentMethod, subPaymentMethod, remainingWalletAmount and the displayed totals in step. On
 * submit, callEditOrderApi posts the edit and, when the server returns a gateway order id, opens
 * Razorpay checkout or the Easebuzz activity, and both report back through onSuccessPayment and
 * onFailedPayment.
 */
package com.telbefen.user.activities.editOrder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.easebuzz.payment.kit.PWECouponsActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telbefen.user.R
import com.telbefen.user.activities.payment.PaymentActivity
import com.telbefen.user.activities.wallet.AddMoneyActivity
import com.telbefen.user.activities.wallet.KYCDetailsActivity
import com.telbefen.user.adapters.OrderDetailListAdapter
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.categories.ItemsEntity
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.interfaces.AddAmountInterface
import com.telbefen.user.models.YourOrderItemsModel
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.WalletResponse
import com.telbefen.user.utils.Analytics
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Converters
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.RecursiveMethods
import com.telbefen.user.utils.Resource
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Besides being the screen, the class receives wallet top-up amounts through
 * AddAmountInterface.onAmountSelected and Razorpay checkout results through
 * PaymentResultWithDataListener. It sends those results into the same success and failure handlers
 * that the Easebuzz result launcher uses.
 */
class EditOrderPaymentActivity : BaseActivity(), AddAmountInterface, PaymentResultWithDataListener {
    private lateinit var tvOrderId: TextViewBold
    private lateinit var imageBack: ImageView
    private lateinit var tvOrderTime: TextViewSemiBold
    private lateinit var rvOrderedItems: RecyclerView
    private lateinit var cvMoney: CardView
    private lateinit var tvMoney: TextViewSemiBold
    private lateinit var tvAddMoney: TextViewRegular
    private lateinit var swMoney: SwitchCompat
    private lateinit var tvCOSubTotalValue: TextViewRegular
    private lateinit var tvCOPackagingFeeValue: TextViewRegular
    private lateinit var tvCOTaxValue: TextViewRegular
    private lateinit var tvCODiscount: TextViewRegular
    private lateinit var tvCODiscountValue: TextViewRegular
    private lateinit var tvCORoundOffValue: TextViewRegular
    private lateinit var rlCOMoneyDetails: RelativeLayout
    private lateinit var tvCOMoneyValue: TextViewRegular
    private lateinit var rlCOCoinDetails: RelativeLayout
    private lateinit var tvCOCoinValue: TextViewRegular
    private lateinit var tvCOTotalValue: TextViewBold
    private lateinit var tvCOPayableTotalValue: TextViewBold
    private lateinit var rlCOPackagingFee: RelativeLayout
    private lateinit var rlPODeliveryFee: RelativeLayout
    private lateinit var rlPOPackagingFee: RelativeLayout
    private lateinit var tvPOSubTotalValue: TextViewRegular
    private lateinit var tvPODeliveryFeeValue: TextViewRegular
    private lateinit var tvPOPackagingFeeValue: TextViewRegular
    private lateinit var tvPOTaxValue: TextViewRegular
    private lateinit var rlPODiscount: RelativeLayout
    private lateinit var tvPODiscount: TextViewRegular
    private lateinit var tvPODiscountValue: TextViewRegular
    private lateinit var tvPORoundOffValue: TextViewRegular
    private lateinit var tvPOTotalValue: TextViewBold
    private lateinit var llPOPaidDetails: LinearLayout
    private lateinit var rlPOTotalPaid: RelativeLayout
    private lateinit var tvPOTotalPaidValue: TextViewBold
    private lateinit var rlPOMoneyDetails: RelativeLayout
    private lateinit var tvPOMoneyValue: TextViewRegular
    private lateinit var rlPOCoinDetails: RelativeLayout
    private lateinit var tvPOCoinValue: TextViewRegular
    private lateinit var llPaymentMethod: LinearLayout
    private lateinit var rlPMWallet: RelativeLayout
    private lateinit var tvChangeWallet: TextViewRegular
    private lateinit var rlPMPayLater: RelativeLayout
    private lateinit var tvChangePayLater: TextViewRegular
    private lateinit var rlPMPayLaterMM: RelativeLayout
    private lateinit var tvChangePayLaterMM: TextViewRegular
    private lateinit var rlPMCard: RelativeLayout
    private lateinit var tvChangeCard: TextViewRegular
    private lateinit var rlPMPayOnDelivery: RelativeLayout
    private lateinit var tvChangePayOnDelivery: TextViewRegular
    private lateinit var rlPMNetBanking: RelativeLayout
    private lateinit var tvChangeNetBanking: TextViewRegular
    private lateinit var rlPMUpi: RelativeLayout
    private lateinit var tvChangeUpi: TextViewRegular
    private lateinit var btnProceedToPay: ButtonRegular

    /**
     * Part of the payable amount that the wallet does not cover while the switch is on.
     * manageWalletDetails sets it to 0 when the wallet covers everything or the switch is off, and
     * initRazorPay charges it when the switch is checked.
     */
    private var remainingWalletAmount = 0.0

    /**
     * Item count of the previous order, used only as the divisor for packagingPricePerItem.
     */
    private var totalPrevOrderedItems = 0
    private var individualPackagingEnabled = false
    /**
     * Packaging fee already charged on the previous order; the change section charges only the
     * difference from it.
     */
    private var orderedItemsPackagingFee = 0.0
    private var orderedItemsDiscount = 0.0
    private var walletSpent = 0.0
    private var rewardSpent = 0.0
    /**
     * Item value of the previous order, subtracted from the edited cart subtotal to get coTotal.
     */
    private var orderItemsValue = 0f
    /**
     * Amount still due on the previous order; it is added to the change total wherever a payable
     * amount is shown or charged.
     */
    private var totalPayableAmount = 0.0
    private var packagingPricePerItem = 0.0

    private var orderId = ""
    /**
     * Payment method of the previous order as passed in; initialization may rewrite "cash" or
     * "wallet" to "razorpay" before anything reads it.
     */
    private var orderPaymentMethod = "cash"
    /**
     * Value sent as payment_method: one of "razorpay", "cash" or "wallet". managePaymentMethod
     * forces "wallet" whenever the wallet switch is on.
     */
    private var mainPaymentMethod = "razorpay"
    /**
     * Holds a display label only briefly during initialization; after each managePaymentMethod
     * call it holds an API code ("upi", "card", "paylater", "netbanking", "cash") or null.
     */
    private var subPaymentMethod: String? = "upi"
    /**
     * Display label of the last non-wallet method chosen, restored by manageWalletDetails when the
     * wallet switch is turned off.
     */
    private var prevPaymentMethod: String? = "upi"

    /**
     * Lets only the first wallet response set the switch, so later refreshes from onResume keep
     * whatever the user toggled.
     */
    private var isFirstTimeWalletCheck = true
    private var orderTimeSlot = ""
    private var appliedCoupon = ""
    /**
     * Shown verbatim in the previous-order section; it is never parsed.
     */
    private var roundOff = ""
    private var enableCodForRedemption = true
    private var walletOnlinePayment = false
    /**
     * Gateway order id from the edit response. A non-empty value tells the payment handlers that
     * the result belongs to the order rather than a wallet top-up, and both handlers clear it.
     */
    private var razorPayOrderId = ""

    /**
     * Change amount, unrounded: edited cart subtotal minus the previous item value plus any extra
     * packaging fee. It is set by setCartListAdapter and read by the wallet logic, the request
     * params and checkout.
     */
    private var coTotal = 0.0
    /**
     * Replaced by the key in the edit-order response when that key is non-empty.
     */
    private var razorpayKey = "RAZORPAY_KEY_ID"

    /**
     * Items payload that setCartListAdapter appends to and getEditOrderParams sends; nothing in
     * this class clears it.
     */
    private val jsonArray = JsonArray()

    private lateinit var mViewModel: EditOrderPaymentViewModel

    private lateinit var paymentLauncher: ActivityResultLauncher<Intent>
    private lateinit var pweActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Gateway name from the edit response; callEditOrderApi treats null or the text "null" as
     * "razorpay".
     */
    private var paymentGateway: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splashscreen library requires installSplashScreen before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // The layout goes into content_frame rather than being set with setContentView.
        layoutInflater.inflate(R.layout.activity_edit_order_payment, content_frame)

        mViewModel = ViewModelProvider(this)[EditOrderPaymentViewModel::class.java]

        // initViews must come first because initialization writes to the views. setupClicks comes
        // last, so state set during initialization does not fire the switch listener.
        initViews()
        initialization()
        setupClicks()
        MixPanel.updateEvent("edit_order_checkout")
    }

    override fun onResume() {
        super.onResume()
        if (AppUtils.isWalletEnabled) {
            // Refreshing on every resume updates the balance after returning from
            // AddMoneyActivity, KYC or a checkout.
            getWalletDetailsFromServer()
        }
        // Clicking proceed disables the button. Returning from any launched screen passes through
        // here, so the button becomes usable again even if no result handler ran.
        btnProceedToPay.isEnabled = true
    }

    private fun initViews() {
        tvOrderId = findViewById(R.id.tvOrderId)
        imageBack = findViewById(R.id.img_back)
        tvOrderTime = findViewById(R.id.tv_OrderTime)
        rvOrderedItems = findViewById(R.id.rvOrderedItems)
        cvMoney = findViewById(R.id.cvMoney)
        tvMoney = findViewById(R.id.tvMoney)
        tvAddMoney = findViewById(R.id.tvAddMoney)
        swMoney = findViewById(R.id.swMoney)
        tvCOSubTotalValue = findViewById(R.id.tvCOSubTotalValue)
        tvCOPackagingFeeValue = findViewById(R.id.tvCOPackagingFeeValue)
        tvCOTaxValue = findViewById(R.id.tvCOTaxValue)
        tvCODiscount = findViewById(R.id.tvCODiscount)
        tvCODiscountValue = findViewById(R.id.tvCODiscountValue)
        tvCORoundOffValue = findViewById(R.id.tvCORoundOffValue)
        rlCOMoneyDetails = findViewById(R.id.rlCOMoneyDetails)
        tvCOMoneyValue = findViewById(R.id.tvCOMoneyValue)
        rlCOCoinDetails = findViewById(R.id.rlCOCoinDetails)
        tvCOCoinValue = findViewById(R.id.tvCOCoinValue)
        tvCOTotalValue = findViewById(R.id.tvCOTotalValue)
        tvCOPayableTotalValue = findViewById(R.id.tvCOPayableTotalValue)
        rlCOPackagingFee = findViewById(R.id.rlCOPackagingFee)
        rlPODeliveryFee = findViewById(R.id.rlPODeliveryFee)
        rlPOPackagingFee = findViewById(R.id.rlPOPackagingFee)
        tvPOSubTotalValue = findViewById(R.id.tvPOSubTotalValue)
        tvPODeliveryFeeValue = findViewById(R.id.tvPODeliveryFeeValue)
        tvPOPackagingFeeValue = findViewById(R.id.tvPOPackagingFeeValue)
        tvPOTaxValue = findViewById(R.id.tvPOTaxValue)
        rlPODiscount = findViewById(R.id.rlPODiscount)
        tvPODiscount = findViewById(R.id.tvPODiscount)
        tvPODiscountValue = findViewById(R.id.tvPODiscountValue)
        tvPORoundOffValue = findViewById(R.id.tvPORoundOffValue)
        tvPOTotalValue = findViewById(R.id.tvPOTotalValue)
        llPOPaidDetails = findViewById(R.id.llPOPaidDetails)
        rlPOTotalPaid = findViewById(R.id.rlPOTotalPaid)
        tvPOTotalPaidValue = findViewById(R.id.tvPOTotalPaidValue)
        rlPOMoneyDetails = findViewById(R.id.rlPOMoneyDetails)
        tvPOMoneyValue = findViewById(R.id.tvPOMoneyValue)
        rlPOCoinDetails = findViewById(R.id.rlPOCoinDetails)
        tvPOCoinValue = findViewById(R.id.tvPOCoinValue)
        llPaymentMethod = findViewById(R.id.llPaymentMethod)
        rlPMWallet = findViewById(R.id.rlPMWallet)
        tvChangeWallet = findViewById(R.id.tvChangeWallet)
        rlPMPayLater = findViewById(R.id.rlPMPayLater)
        tvChangePayLater = findViewById(R.id.tvChangePayLater)
        rlPMPayLaterMM = findViewById(R.id.rlPMPayLaterMM)
        tvChangePayLaterMM = findViewById(R.id.tvChangePayLaterMM)
        rlPMCard = findViewById(R.id.rlPMCard)
        tvChangeCard = findViewById(R.id.tvChangeCard)
        rlPMPayOnDelivery = findViewById(R.id.rlPMPayOnDelivery)
        tvChangePayOnDelivery = findViewById(R.id.tvChangePayOnDelivery)
        rlPMNetBanking = findViewById(R.id.rlPMNetBanking)
        tvChangeNetBanking = findViewById(R.id.tvChangeNetBanking)
        rlPMUpi = findViewById(R.id.rlPMUpi)
        tvChangeUpi = findViewById(R.id.tvChangeUpi)
        btnProceedToPay = findViewById(R.id.btnProceedToPay)
    }

    private fun initialization() {
        val extras = intent.extras
        if (extras != null) {
            // Read with getInt, so a missing key yields "0".
            orderId = extras.getInt("orderId").toString()
            // The !! here, and on timeSlot and roundOff, means these extras must be present
            // whenever any extras exist, or initialization throws.
            orderPaymentMethod = extras.getString("orderPaymentMethod")!!
            subPaymentMethod = extras.getString("orderSubPaymentMethod")
            orderTimeSlot = extras.getString("timeSlot")!!
            totalPrevOrderedItems = extras.getInt("totalOrderedItems")
            individualPackagingEnabled = extras.getBoolean("individualPackagingEnabled")
            orderedItemsPackagingFee = extras.getDouble("orderedItemsPackagingFee")
            orderedItemsDiscount = extras.getDouble("orderedItemsDiscountValue")
            enableCodForRedemption = extras.getBoolean("enableCodForRedemption", true)
            walletSpent = extras.getDouble("walletSpent", 0.0)
            rewardSpent = extras.getDouble("rewardSpent", 0.0)
            orderItemsValue = extras.getFloat("orderedItemsValue")
            totalPayableAmount = extras.getDouble("totalPayableAmount", 0.0)
            roundOff = extras.getString("roundOff")!!
            // A coupon id of 0 counts as no coupon. appliedCoupon then stays empty, which turns
            // off the COD-for-offers rule below and is what PaymentActivity receives.
            val coupon = extras.getInt("applied_coupon", 0)
            if (coupon != 0) {
                appliedCoupon = coupon.toString()
            }

            // Plain double division, for example a fee of 20 over 4 items gives 5 per item. A
            // count of 0 gives an infinite or NaN value rather than an exception.
            packagingPricePerItem = orderedItemsPackagingFee / totalPrevOrderedItems

            tvChangeWallet.visibility = View.VISIBLE
            tvChangePayLater.visibility = View.VISIBLE
            tvChangePayLaterMM.visibility = View.VISIBLE
            tvChangeCard.visibility = View.VISIBLE
            tvChangePayOnDelivery.visibility = View.VISIBLE
            tvChangeNetBanking.visibility = View.VISIBLE
            tvChangeUpi.visibility = View.VISIBLE

            // The change labels stay visible only when the method picker is enabled, matching the
            // guard on the llPaymentMethod click.
            if (!AppUtils.enableMultipleOptionsForEditOrder) {
                tvChangeWallet.visibility = View.GONE
                tvChangePayLater.visibility = View.GONE
                tvChangePayLaterMM.visibility = View.GONE
                tvChangeCard.visibility = View.GONE
                tvChangePayOnDelivery.visibility = View.GONE
                tvChangeNetBanking.visibility = View.GONE
                tvChangeUpi.visibility = View.GONE
            }

            // Only a "cash" method is replaced, and it becomes UPI through Razorpay; any other
            // previous method is kept.
            if ((AppUtils.editOrderDisableCODForOffers && appliedCoupon.isNotEmpty()) || !enableCodForRedemption) {
                if (orderPaymentMethod == "cash") {
                    orderPaymentMethod = "razorpay"
                    subPaymentMethod = "upi"
                }
            }

            if (!AppUtils.editOrderCODEnabled) {
                if (orderPaymentMethod == "cash") {
                    orderPaymentMethod = "razorpay"
                    subPaymentMethod = "upi"
                }
            }

            // The comparison is case-insensitive, so a previous wallet order is re-offered as UPI
            // and any wallet use goes through the switch instead.
            if (orderPaymentMethod.lowercase(Locale.ROOT) == "wallet") {
                orderPaymentMethod = "razorpay"
                mainPaymentMethod = "razorpay"
                subPaymentMethod = "upi"
            }

            // Converts the API code into the display label that managePaymentMethod matches on,
            // and seeds prevPaymentMethod with it. Any other code, including null or "cash", ends
            // as null. managePaymentMethod treats null as pay on delivery: for example "cash" with
            // COD allowed gives main "cash" and sub null.
            when (subPaymentMethod) {
                "upi" -> {
                    subPaymentMethod = getString(R.string.pay_by_upi)
                    prevPaymentMethod = subPaymentMethod
                }

                "card" -> {
                    subPaymentMethod = getString(R.string.pay_by_card)
                    prevPaymentMethod = subPaymentMethod
                }

                "paylater" -> {
                    subPaymentMethod = getString(R.string.pay_later)
                    prevPaymentMethod = subPaymentMethod
                }

                "netbanking" -> {
                    subPaymentMethod = getString(R.string.pay_by_net_banking)
                    prevPaymentMethod = subPaymentMethod
                }

                else -> {
                    subPaymentMethod = null
                    prevPaymentMethod = null
                    if (orderPaymentMethod.lowercase(Locale.ROOT) == "wallet") {
                        subPaymentMethod = getString(R.string.pay_by_upi)
                        prevPaymentMethod = subPaymentMethod
                    }
                }
            }
            // Wallet details only load from onResume, which runs after onCreate, so swMoney is
            // still unchecked during this call.
            managePaymentMethod(subPaymentMethod)
            setOrderDetails()
        }

        // Both launchers are registered during onCreate, because the Activity Result API requires
        // registration before the activity starts. PaymentActivity returns a display label, which
        // goes straight into managePaymentMethod.
        paymentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val selectedPaymentMethod = result.data?.getStringExtra("payment_method")
                    selectedPaymentMethod?.let {
                        managePaymentMethod(it)
                    }
                }
            }

        pweActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                result.data?.let {
                    val status = it.getStringExtra("result")
                    // Only this exact status string counts as success and any other value is a
                    // failure. If no data intent comes back, neither handler runs.
                    if (status == "payment_successfull") {
                        onSuccessPayment()
                    } else {
                        onFailedPayment()
                    }
                }
            }
    }

    private fun setupClicks() {
        imageBack.setOnClickListener { onBackPressed() }

        btnProceedToPay.setOnClickListener {
            // Blocks repeat submissions. Error paths, both payment handlers and onResume re-enable
            // it.
            btnProceedToPay.isEnabled = false
            callEditOrderApi()
        }

        tvAddMoney.setOnClickListener {
            // Users without KYC are sent to KYC first; the balance refreshes in onResume when they
            // return.
            if (AppUtils.kycUpdated) {
                val intent = Intent(this, AddMoneyActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, KYCDetailsActivity::class.java)
                startActivity(intent)
            }
        }

        // Also fires when code sets isChecked, in setWalletDetails or managePaymentMethod, but, as
        // for any CompoundButton, only when the checked state actually changes.
        swMoney.setOnCheckedChangeListener { _, _ ->
            manageWalletDetails()
        }

        llPaymentMethod.setOnClickListener {
            if (AppUtils.enableMultipleOptionsForEditOrder) {
                val intent = Intent(this, PaymentActivity::class.java)
                // Passes API codes, not labels; the picker's choice comes back through
                // paymentLauncher as a label.
                intent.putExtra("payment_method", mainPaymentMethod)
                intent.putExtra("sub_payment_method", subPaymentMethod)
                intent.putExtra("enable_code", AppUtils.editOrderCODEnabled)
                intent.putExtra("disable_cod_for_offers", AppUtils.editOrderDisableCODForOffers)
                intent.putExtra("enable_cod_for_redemption", enableCodForRedemption)
                intent.putExtra("applied_coupon", appliedCoupon)
                paymentLauncher.launch(intent)
            }
        }
    }

    /**
     * Accepts a display label, hides every method row, shows the one matching row and sets both
     * codes from it. Any unmatched value, including null, falls through to the final else.
     */
    private fun managePaymentMethod(paymentMethod: String?) {
        refreshPaymentMethods()

        // Records every non-null label other than wallet, so manageWalletDetails can restore the
        // last real method when the switch goes off.
        if (paymentMethod != null) {
            if (paymentMethod != getString(R.string.wallet)) {
                prevPaymentMethod = paymentMethod
            }
        }

        if (paymentMethod == getString(R.string.wallet)) {
            rlPMWallet.visibility = View.VISIBLE
            mainPaymentMethod = "wallet"
            subPaymentMethod = null
        } else if (paymentMethod == getString(R.string.pay_later)) {
            rlPMPayLater.visibility = View.VISIBLE
            mainPaymentMethod = "razorpay"
            subPaymentMethod = "paylater"
        } else if (paymentMethod == getString(R.string.pay_later_mm)) {
            rlPMPayLaterMM.visibility = View.VISIBLE
            mainPaymentMethod = "cash"
            // With the switch on, cash is sent as sub method "cash", so the request reads wallet
            // plus cash; with it off the sub method is null.
            subPaymentMethod = if (swMoney.isChecked) {
                "cash"
            } else {
                null
            }
        } else if (paymentMethod == getString(R.string.pay_by_card)) {
            rlPMCard.visibility = View.VISIBLE
            mainPaymentMethod = "razorpay"
            subPaymentMethod = "card"
        } else if (paymentMethod == getString(R.string.pay_on_delivery)) {
            rlPMPayOnDelivery.visibility = View.VISIBLE
            mainPaymentMethod = "cash"
            subPaymentMethod = if (swMoney.isChecked) {
                "cash"
            } else {
                null
            }
        } else if (paymentMethod == getString(R.string.pay_by_upi)) {
            rlPMUpi.visibility = View.VISIBLE
            mainPaymentMethod = "razorpay"
            subPaymentMethod = "upi"
        } else if (paymentMethod == getString(R.string.pay_by_net_banking)) {
            rlPMNetBanking.visibility = View.VISIBLE
            mainPaymentMethod = "razorpay"
            subPaymentMethod = "netbanking"
        } else {
            // This comparison is case-sensitive, unlike the lowercase checks in initialization.
            if (orderPaymentMethod == "wallet") {
                rlPMWallet.visibility = View.VISIBLE
                mainPaymentMethod = "wallet"
                subPaymentMethod = null
            } else {
                rlPMPayOnDelivery.visibility = View.VISIBLE
                mainPaymentMethod = "cash"
                subPaymentMethod = if (swMoney.isChecked) {
                    "cash"
                } else {
                    null
                }
            }
        }

        // Example: switch on and the UPI label picked gives the UPI row plus "razorpay" and "upi",
        // then main becomes "wallet", so the request reads wallet plus upi for the remainder.
        // Unchecking in the else fires the switch listener, which makes manageWalletDetails
        // restore prevPaymentMethod and recompute totals.
        if (swMoney.isChecked) {
            if (remainingWalletAmount >= 0.00) {
                mainPaymentMethod = "wallet"
            } else {
                if (paymentMethod != getString(R.string.wallet)) {
                    swMoney.isChecked = false
                }
            }
        }
    }

    private fun refreshPaymentMethods() {
        rlPMWallet.visibility = View.GONE
        rlPMPayLater.visibility = View.GONE
        rlPMPayLaterMM.visibility = View.GONE
        rlPMCard.visibility = View.GONE
        rlPMPayOnDelivery.visibility = View.GONE
        rlPMUpi.visibility = View.GONE
        rlPMNetBanking.visibility = View.GONE
    }

    private fun getWalletDetailsFromServer() {
        showLoading()
        // The loader shows until the first emission; hideLoading then runs after every emission,
        // whatever its status.
        mViewModel.getWalletDetails().observe(this) { uiState ->
            if (uiState != null) {
                when (uiState.status) {
                    Resource.Status.SUCCESS -> {
                        uiState.data?.let {
                            setWalletDetails(it)
                        }
                    }

                    Resource.Status.ERROR -> {
                        // Error results are expected to carry a code; a null code throws on the
                        // !!.
                        handleErrorResponse(uiState.errors, uiState.code!!)
                    }

                    else -> {}
                }
            }
            hideLoading()
        }
    }

    private fun setWalletDetails(response: WalletResponse) {
        // These values go into shared AppUtils fields, which manageWalletDetails and the switch
        // logic read.
        AppUtils.minWalletAmount = response.minAmount
        AppUtils.maxWalletAmount = response.maxAmount
        AppUtils.defaultWalletAmountList = response.defaultAmountList

        if (response.data != null) {
            cvMoney.visibility = View.VISIBLE
            AppUtils.walletBalance = response.data!!.walletBalance
            AppUtils.rewardsBalance = response.data!!.rewardBalance
            // The response must include kycUpdated whenever data is present, or this !! throws.
            AppUtils.kycUpdated = response.data!!.kycUpdated!!

            tvMoney.text = getString(R.string.mm_money) + ": " + AppUtils.getFormattedCurrency(AppUtils.walletBalance)

            swMoney.visibility = View.VISIBLE
            // The switch is offered only with a positive balance. Only the first response may
            // check or clear it, and isFirstTimeWalletCheck is then cleared so later refreshes
            // leave it alone.
            if (AppUtils.walletBalance > 0.00) {
                if (isFirstTimeWalletCheck) {
                    if (orderPaymentMethod.lowercase(Locale.ROOT) == "wallet") {
                        swMoney.isChecked = true
                    }
                }
            } else {
                swMoney.visibility = View.GONE
                if (isFirstTimeWalletCheck) {
                    swMoney.isChecked = false
                }
            }
            isFirstTimeWalletCheck = false
        } else {
            cvMoney.visibility = View.GONE
        }
    }

    /**
     * Recomputes the wallet deduction, payable total, balance text and button label for the
     * current switch state. Each branch ends by calling managePaymentMethod so the codes match
     * that state.
     */
    private fun manageWalletDetails() {
        rlCOMoneyDetails.visibility = View.GONE
        if (swMoney.isChecked) {
            rlCOMoneyDetails.visibility = View.VISIBLE

            var amount = coTotal
            try {
                // If rounding throws, the unrounded coTotal is used instead.
                amount = AppUtils.getRoundedIntegerValue(coTotal).toDouble()
            } catch (_: Exception) {
            }

            // Example: a rounded change of 150 plus 50 still due gives 200. A balance of 300
            // covers it all, showing "- 200" and 100 left; a balance of 120 leaves
            // remainingWalletAmount at 80.
            val totalAmount = amount + totalPayableAmount

            if (totalAmount <= AppUtils.walletBalance) {
                // Order item total can be paid only using wallet money
                tvCOMoneyValue.text = "- " + AppUtils.getFormattedCurrency(totalAmount)
                tvMoney.text = getString(R.string.mm_money) + ": " + AppUtils.getFormattedCurrency(AppUtils.walletBalance - totalAmount)

                remainingWalletAmount = 0.00
                btnProceedToPay.text = getString(R.string.place_order)
                tvCOPayableTotalValue.text = AppUtils.getFormattedCurrency(remainingWalletAmount)
                managePaymentMethod(getString(R.string.wallet))
            } else {
                // Order item total can't be paid only using wallet money
                tvCOMoneyValue.text = "- " + AppUtils.getFormattedCurrency(AppUtils.walletBalance)
                tvMoney.text = getString(R.string.mm_money) + ": " + AppUtils.getFormattedCurrency(0.00)

                // Always positive here, since totalAmount exceeds the balance. managePaymentMethod
                // below sees a non-negative value and sets main to "wallet".
                remainingWalletAmount = totalAmount - AppUtils.walletBalance

                val paymentMethod = RecursiveMethods.getFormattedPaymentMethod(this, subPaymentMethod)
                // A null or "cash" sub method means nothing is charged online, so the button
                // offers to place the order instead of showing an amount.
                if (subPaymentMethod == null || subPaymentMethod == "cash") {
                    btnProceedToPay.text = getString(R.string.place_order)
                } else {
                    btnProceedToPay.text = "Pay " + AppUtils.getFormattedCurrency(remainingWalletAmount)
                }
                tvCOPayableTotalValue.text = AppUtils.getFormattedCurrency(remainingWalletAmount)
                managePaymentMethod(paymentMethod)
            }
        } else {
            // This branch rounds the combined sum, while the checked branch rounds coTotal alone
            // before adding totalPayableAmount.
            var totalAmount = AppUtils.getRoundedIntegerValue(coTotal + totalPayableAmount)
            tvCOPayableTotalValue.text = AppUtils.getFormattedCurrency(totalAmount)
            tvMoney.text = getString(R.string.mm_money) + ": " + AppUtils.getFormattedCurrency(AppUtils.walletBalance)
            // Restoring the label resets subPaymentMethod to its code, which the when below uses
            // to pick the button text.
            managePaymentMethod(prevPaymentMethod)

            remainingWalletAmount = 0.00
            when (subPaymentMethod) {
                "upi" -> btnProceedToPay.text =
                    "Pay " + AppUtils.getFormattedCurrency(totalAmount)

                "card" -> btnProceedToPay.text =
                    "Pay " + AppUtils.getFormattedCurrency(totalAmount)

                "paylater" -> btnProceedToPay.text =
                    "Pay " + AppUtils.getFormattedCurrency(totalAmount)

                "netbanking" -> btnProceedToPay.text =
                    "Pay " + AppUtils.getFormattedCurrency(totalAmount)

                else -> btnProceedToPay.text = getString(R.string.place_order)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setOrderDetails() {
        tvOrderId.text = "Order #$orderId"
        tvOrderTime.text = orderTimeSlot

        tvPOSubTotalValue.text = AppUtils.getFormattedCurrency(orderItemsValue.toDouble())
        tvPOPackagingFeeValue.text = AppUtils.getFormattedCurrency(orderedItemsPackagingFee)
        tvPOTaxValue.text = "0.0"

        tvPODiscountValue.text = "- " + AppUtils.getFormattedCurrency(orderedItemsDiscount)
        tvPORoundOffValue.text = roundOff

        rlPODiscount.visibility = View.GONE
        if (orderedItemsDiscount > 0.00) {
            rlPODiscount.visibility = View.VISIBLE
        }
        var orderTotalValue = orderItemsValue - orderedItemsDiscount
        orderTotalValue += orderedItemsPackagingFee

        val totalValue = AppUtils.getRoundedIntegerValue(orderTotalValue)

        tvPOTotalValue.text = AppUtils.getFormattedCurrency(totalValue)

        // What was paid by other means: the rounded total less wallet, rewards and the amount
        // still due.
        val totalPaid = totalValue - walletSpent - rewardSpent - totalPayableAmount

        tvPOMoneyValue.text = "- " + AppUtils.getFormattedCurrency(walletSpent)
        tvPOCoinValue.text = "- " + AppUtils.getFormattedCurrency(rewardSpent)
        tvPOTotalPaidValue.text = AppUtils.getFormattedCurrency(totalPaid)

        llPOPaidDetails.visibility = View.VISIBLE
        rlPOMoneyDetails.visibility = View.GONE
        rlPOCoinDetails.visibility = View.GONE
        rlPOTotalPaid.visibility = View.GONE

        if (walletSpent > 0.00) {
            rlPOMoneyDetails.visibility = View.VISIBLE
        }

        if (rewardSpent > 0.00) {
            rlPOCoinDetails.visibility = View.VISIBLE
        }

        if (totalPaid > 0) {
            rlPOTotalPaid.visibility = View.VISIBLE
        }

        // The whole paid block hides only when wallet, rewards and the paid figure are all exactly
        // zero.
        if (walletSpent == 0.00 && rewardSpent == 0.00 && totalPaid == 0.00) {
            llPOPaidDetails.visibility = View.GONE
        }

        // Must run before callEditOrderApi, because it sets coTotal and fills jsonArray.
        setOrderedItems()
    }

    /**
     * Reads the edited cart directly from the local database rather than from extras.
     */
    private fun setOrderedItems() {
        // This cast throws if allItems returns a list that is not an ArrayList.
        setCartListAdapter(AppDatabase.getInstance(this)!!.itemsEntityDao()!!.allItems as ArrayList<ItemsEntity>)
    }

    /**
     * From the edited cart it builds the list rows, the change totals, the request payload and an
     * analytics summary, in that order.
     */
    private fun setCartListAdapter(cartItemsList: ArrayList<ItemsEntity>) {
        val yourOrderItemsList = ArrayList<YourOrderItemsModel>()
        var cvSubTotal = 0.0
        for (i in cartItemsList.indices) {
            val cartItem: ItemsEntity = cartItemsList[i]
            yourOrderItemsList.add(Converters.convertItemsEntityToYourOrderItems(cartItem))

            // Items without unit variants use the decimal quantity; items with variants sum the
            // price times quantity of each variant.
            if (cartItem.multipleUoms.isNullOrEmpty()) {
                cvSubTotal += cartItem.price * cartItem.decimalCartQuantity
            } else {
                for (uomModel in cartItem.multipleUoms!!) {
                    cvSubTotal += uomModel.price * uomModel.cartQuantity
                }
            }
        }
        // Example: an edited cart of 650 against a previous item value of 500 gives a change of
        // 150.
        coTotal = cvSubTotal - orderItemsValue
        tvCOSubTotalValue.text = AppUtils.getFormattedCurrency(coTotal)

        var packagingFeeValue = 0.00
        // Counts cart rows, not quantities. Example: 6 rows at 5 each is 30, minus the 20 already
        // charged, gives 10.
        if (individualPackagingEnabled) {
            packagingFeeValue = cartItemsList.size * packagingPricePerItem - orderedItemsPackagingFee
        }
        tvCOPackagingFeeValue.text = AppUtils.getFormattedCurrency(packagingFeeValue)
        tvCOTaxValue.text = "0.0"
        tvCODiscountValue.text = "- " + AppUtils.getFormattedCurrency(0.00)

        // Continuing the example, coTotal becomes 160. Tax and discount on the change are always
        // zero here.
        coTotal += packagingFeeValue

        tvCORoundOffValue.text = AppUtils.getRoundOffFormattedCurrency(coTotal)
        tvCOTotalValue.text = AppUtils.getFormattedCurrency(AppUtils.getRoundedIntegerValue(coTotal))
        // Example: a rounded change of 160 plus 50 still due shows 210 payable.
        val coPayableTotal = AppUtils.getRoundedIntegerValue(coTotal) + totalPayableAmount
        tvCOPayableTotalValue.text = AppUtils.getFormattedCurrency(coPayableTotal)

        val adapter = OrderDetailListAdapter(this, yourOrderItemsList, null)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvOrderedItems.layoutManager = layoutManager
        rvOrderedItems.adapter = adapter
        adapter.notifyDataSetChanged()

        // Analytics map keyed by item name; two items with the same name keep only the later
        // entry, since JSONObject.put replaces.
        val cart = JSONObject()
        for (i in cartItemsList.indices) {
            val unitQty = JsonObject()
            val jsonObject = JsonObject()
            jsonObject.addProperty("item_code", cartItemsList[i].itemCode)

            // Each payload entry carries item_code plus either qty or a uom array; itemUnit, unit
            // and name must be non-null, or the !! throws.
            if (cartItemsList[i].multipleUoms == null || cartItemsList[i].multipleUoms!!.isEmpty()) {
                jsonObject.addProperty("qty", cartItemsList[i].decimalCartQuantity)
                jsonArray.add(jsonObject)

                unitQty.addProperty(cartItemsList[i].itemUnit!!, cartItemsList[i].decimalCartQuantity)
            } else {
                val uoms = JsonArray()
                for (uomModel in cartItemsList[i].multipleUoms!!) {
                    // Only variants with a positive quantity are sent, so an item whose variants
                    // are all zero still gets an entry with an empty uom array.
                    if (uomModel.cartQuantity > 0) {
                        val uomObject = JsonObject()
                        uomObject.addProperty("variant_id", uomModel.variantId)
                        uomObject.addProperty("qty", uomModel.cartQuantity)
                        uoms.add(uomObject)

                        unitQty.addProperty(uomModel.unit!!, uomModel.cartQuantity)
                    }
                }
                jsonObject.add("uom", uoms)
                jsonArray.add(jsonObject)
            }
            cart.put(cartItemsList[i].name!!, unitQty)
        }
        MixPanel.updateEventProps("uom_edit_all_cart_items", cart)
    }

    /**
     * sub_total and total carry the same rounded change amount, excluding totalPayableAmount, and
     * tax is always 0. A null subPaymentMethod is stored as a JSON null in the Gson tree.
     */
    private fun getEditOrderParams(): JsonObject {
        var amount = coTotal
        try {
            amount = AppUtils.getRoundedIntegerValue(coTotal).toDouble()
        } catch (_: Exception) {
        }

        return JsonObject().apply {
            add("items", jsonArray)
            addProperty("payment_method", mainPaymentMethod)
            addProperty("sub_payment_method", subPaymentMethod)
            addProperty("sub_total", amount)
            addProperty("tax", 0)
            addProperty("total", amount)
        }
    }

    /**
     * Logs the items payload and the formatted change amount, falling back to the raw coTotal if
     * formatting throws.
     */
    private fun updatedToMixPanel() {
        var amount = coTotal
        try {
            amount = AppUtils.getFormattedDoubleValue(coTotal)
        } catch (_: Exception) {
        }

        val eventData = JSONObject().apply {
            put("edit_cart_items", jsonArray)
            put("edit_cart_sub_total", amount)
        }
        MixPanel.updateEventProps("edit_all_cart_items", eventData)
    }

    private fun callEditOrderApi() {
        showLoading()

        // Fills phone and email asynchronously for the checkout prefill. If either is null, the !!
        // throws inside the try, leaving the earlier values, empty by default, which initRazorPay
        // replaces with fallbacks.
        AppDatabase.getInstance(this)!!.userData()!!.getUserData.observe(this) { userDataEntity ->
            if (userDataEntity != null) {
                try {
                    phone = userDataEntity.phone!!
                    email = userDataEntity.email!!
                } catch (_: Exception) {
                }
            }
        }

        mViewModel.editOrder(orderId, getEditOrderParams()).observe(this) { uiState ->
            if (uiState != null) {
                when (uiState.status) {
                    Resource.Status.SUCCESS -> {
                        updatedToMixPanel()
                        // A success result must carry data and inner data, or these !! throw.
                        val razorpayOrderId = uiState.data!!.data!!.razorpay_order_id
                        uiState.data!!.data!!.razorpayKey?.let {
                            if (it.isNotEmpty()) {
                                razorpayKey = it
                            }
                        }

                        paymentGateway = uiState.data!!.data!!.paymentGateway
                        if (paymentGateway == "null") {
                            paymentGateway = null
                        }
                        if (paymentGateway == null) {
                            paymentGateway = "razorpay"
                        }

                        if (razorpayOrderId != null) {
                            razorPayOrderId = razorpayOrderId

                            // Any gateway other than "razorpay", in any case, sends the same id to
                            // Easebuzz as its access key.
                            if (paymentGateway!!.lowercase(Locale.ROOT) != "razorpay") {
                                initiatePayment(razorpayOrderId)
                            } else {
                                initRazorPay(razorpayOrderId)
                            }

                            // The result is set before payment finishes, so the caller sees OK
                            // even if checkout is dismissed. The activity stays open until a
                            // payment handler finishes it.
                            setResult(RESULT_OK)
                        } else {
                            // No gateway order id means nothing is left to charge online, so the
                            // edit is complete.
                            btnProceedToPay.isEnabled = true
                            setResult(RESULT_OK)
                            finish()
                        }
                    }

                    Resource.Status.ERROR -> {
                        btnProceedToPay.isEnabled = true
                        handleErrorResponse(uiState.errors, uiState.code!!)
                    }

                    else -> {}
                }
                hideLoading()
            } else {
                // A null state is treated as a failed request.
                btnProceedToPay.isEnabled = true
                showError()
                hideLoading()
            }
        }
    }

    /**
     * Wallet top-up checkout started from onAmountSelected. The amount is sent exactly as the
     * server returned it, and razorPayOrderId is not set, so the result reaches the top-up
     * branches of the handlers.
     */
    private fun initRazorPay(addAmountResponse: AddAmountResponse) {
        val co = Checkout()
        co.setKeyID(razorpayKey)
        co.setImage(R.mipmap.ic_launcher_new_round)

        val customerEmail = if (addAmountResponse.email.isNullOrEmpty()) {
            "void@razorpay.com"
        } else {
            addAmountResponse.email
        }

        try {
            val options = JSONObject()
            options.put("order_id", addAmountResponse.razorpayId)
            options.put("name", getString(R.string.app_name_new))
            options.put("description", getString(R.string.app_name_new))

            val notes = JSONObject()
            notes.put("wallet_id", addAmountResponse.walletId)
            options.put("notes", notes)

            options.put("currency", "INR")
            options.put("amount", addAmountResponse.amount)

            val preFill = JSONObject()
            preFill.put("email", customerEmail)
            preFill.put("contact", addAmountResponse.phone)

            options.put("prefill", preFill)

            val paymentMethods = RecursiveMethods.getValidPaymentMethods()
            options.put("method", paymentMethods)

            co.open(this, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Filled by callEditOrderApi and read only by the order checkout prefill.
     */
    var email = ""
    var phone = ""
    /**
     * Opens the Easebuzz payment activity in production mode; its result arrives through
     * pweActivityResultLauncher.
     */
    private fun initiatePayment(accessKey: String) {
        val orderIntent = Intent(baseContext, PWECouponsActivity::class.java)
        // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
        // stacking a new one.
        orderIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        orderIntent.putExtra("access_key", accessKey)
        orderIntent.putExtra("pay_mode", "production")
        pweActivityResultLauncher.launch(orderIntent)
    }

    /**
     * Order checkout for the payable amount shown: the rounded edit total plus what is still due
     * on the order, or what the wallet leaves. Razorpay expects amounts in paise, so for example
     * 150.0 becomes 15000.0.
     */
    private fun initRazorPay(razorPayId: String) {
        val co = Checkout()
        co.setKeyID(razorpayKey)
        co.setImage(R.mipmap.ic_launcher_new_round)

        val options = JSONObject()
        try {
            options.put("order_id", razorPayId)
            options.put("name", getString(R.string.app_name_new))
            options.put("description", getString(R.string.app_name_new))
            options.put("currency", "INR")
            // Amount is always passed in currency subunits
            val payable = if (swMoney.isChecked) remainingWalletAmount else AppUtils.getRoundedIntegerValue(coTotal) + totalPayableAmount
            options.put("amount", payable * 100)

            val preFill = JSONObject()
            if (email.equals("", true)) {
                preFill.put("email", "void@razorpay.com")
            } else {
                preFill.put("email", email)
            }

            if (phone.equals("", true)) {
                preFill.put("contact", "")
            } else {
                preFill.put("contact", phone)
            }

            // Prefills the chosen API code, such as "upi" or "card"; a null sub method adds
            // nothing.
            if (!subPaymentMethod.isNullOrEmpty()) {
                preFill.put("method", subPaymentMethod)
            }

            options.put("prefill", preFill)

            val paymentMethods = RecursiveMethods.getValidPaymentMethods()
            options.put("method", paymentMethods)

            co.open(this, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles success from either gateway. It tells an order payment from a top-up by
     * razorPayOrderId, after first checking walletOnlinePayment. It then clears both flags and
     * re-enables the button so the next result starts clean.
     */
    private fun onSuccessPayment() {
        Analytics.addEvent("payment", "pay_online", "success")
        if (walletOnlinePayment) {
            remainingWalletAmount = 0.00
            callEditOrderApi()
        } else {
            // The order is paid, so the screen closes with OK for the caller.
            if (razorPayOrderId.isNotEmpty()) {
                try {
                    setResult(RESULT_OK)
                    finish()
                } catch (e: Exception) {
                    Log.e("TAG", "Exception in onPaymentSuccess", e)
                }
            } else {
                toastMessage("Successfully added money to your wallet.")
            }
        }

        razorPayOrderId = ""
        walletOnlinePayment = false
        btnProceedToPay.isEnabled = true
    }

    /**
     * Handles failure from either gateway. If the wallet was involved, the screen stays open so
     * the user can retry. Otherwise it finishes with OK, since the edit request itself already
     * succeeded on the server.
     */
    private fun onFailedPayment() {
        Analytics.addEvent("payment", "pay_online", "failed")
        if (walletOnlinePayment) {
            toastMessage("Failed to add amount to wallet")
        } else {
            if (razorPayOrderId.isNotEmpty()) {
                if (orderPaymentMethod.lowercase(Locale.ROOT) == "wallet" || mainPaymentMethod.lowercase(Locale.ROOT) == "wallet") {
                    toastMessage("Failed to add amount to wallet")
                } else {
                    try {
                        toastMessage("Payment failed! Please contact support.")
                        setResult(RESULT_OK)
                        finish()
                    } catch (e: Exception) {
                        Log.e("TAG", "Exception in onPaymentError", e)
                    }
                }
            } else {
                toastMessage("Failed to add amount to wallet")
            }
        }
        razorPayOrderId = ""
        walletOnlinePayment = false
        btnProceedToPay.isEnabled = true
    }

    /**
     * Both Razorpay checkouts report here; the payment id and data are ignored.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        onSuccessPayment()
    }

    /**
     * The error code and response are ignored; every Razorpay error counts as a failed payment.
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        onFailedPayment()
    }

    /**
     * Amounts below 1, including zero and negatives, are sent as 1.0. Checkout opens only when the
     * response carries both a Razorpay id and a wallet id.
     */
    override fun onAmountSelected(amount: Double) {
        showLoading()

        val params = JsonObject().apply {
            if (amount >= 1) {
                addProperty("amount", amount)
            } else {
                addProperty("amount", 1.0)
            }
        }

        mViewModel.addAmountToWallet(params).observe(this) { response ->
            if (response != null) {
                when (response.status) {
                    Resource.Status.SUCCESS -> {
                        // A success with no data does nothing beyond hiding the loader.
                        if (response.data != null) {
                            if (response.data!!.razorpayId != null && response.data!!.walletId != null) {
                                initRazorPay(response.data!!)
                            } else {
                                btnProceedToPay.isEnabled = true
                                toastMessage("Not available, please tray again later.")
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        btnProceedToPay.isEnabled = true
                        handleErrorResponse(response.errors, response.code!!)
                    }

                    else -> {}
                }
            } else {
                btnProceedToPay.isEnabled = true
            }
            hideLoading()
        }
    }

}
