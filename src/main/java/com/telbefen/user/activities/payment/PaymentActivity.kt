/*
 * Lets the user pick how to pay for an order and then places it, either handing the choice back to
 * the calling screen or posting the order and running the online payment. onCreate binds the
 * views, applies the COD and pay-later availability rules from the intent extras to the selection
 * cards, and wires the click listeners. The cvPayment* cards return a display label through
 * setResult and finish, while the other rows set mPaymentMethod and subPaymentMethod and redraw
 * through resetViews. Proceed runs checkForExotelEnabled, then postOrder sends the postParam JSON
 * with the chosen method to PaymentViewModel. A reply carrying a gateway order id opens Razorpay
 * Checkout or the Easebuzz activity, and both report back through onSuccessPayment or
 * onFailedPayment, which open ThankYouOrderActivity and finish.
 */
package com.telbefen.user.activities.payment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.easebuzz.payment.kit.PWECouponsActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telbefen.user.R
import com.telbefen.user.activities.thankyou.ThankYouOrderActivity
import com.telbefen.user.adapters.SavedCardListAdapter
import com.telbefen.user.adapters.UPIListAdapter
import com.telbefen.user.adapters.checkout.DeliveryInstructionsAdapter
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.interfaces.checkout.DeliveryInstructionCallback
import com.telbefen.user.models.SavedCardModel
import com.telbefen.user.models.UPIModel
import com.telbefen.user.utils.Analytics
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Constant
import com.telbefen.user.utils.FBPixel
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.Preferences
import com.telbefen.user.utils.Resource
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements PaymentResultWithDataListener so that Razorpay Checkout, opened with this activity in
 * initRazorPay, reports back through onPaymentSuccess and onPaymentError.
 */
class PaymentActivity : BaseActivity(), PaymentResultWithDataListener {

    /**
     * Created in onCreate. It supplies the LiveData for placing the order and for confirming a
     * Razorpay payment.
     */
    lateinit var mViewModel: PaymentViewModel
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private lateinit var tvHeaderTitle: TextViewBold
    private lateinit var ivBack: ImageView
    private lateinit var tvPayOnDelivery: TextViewSemiBold
    private lateinit var tvPayOnline: TextViewSemiBold
    private lateinit var tvCard: TextViewSemiBold
    private lateinit var tvNetBanking: TextViewSemiBold
    private lateinit var tvPayLater: TextViewSemiBold
    private lateinit var tvUpi: TextViewSemiBold
    private lateinit var tvPayWithWallet: TextViewSemiBold
    private lateinit var ivExotelEnabled: ImageView
    private lateinit var cvWallet: CardView
    private lateinit var tvWalletNotAvailable: TextViewRegular
    private lateinit var tvWalletBalance: TextViewRegular
    private lateinit var tvWalletAmount: TextViewBold
    private lateinit var ivWalletDisabled: ImageView
    private lateinit var ivWalletSelect: ImageView
    private lateinit var tvMaxRedeem: TextViewRegular
    private lateinit var tvPayOnDeliveryNotAvailable: TextViewRegular
    private lateinit var ivPayOnDeliveryDisabled: ImageView
    private lateinit var ivCODSelect: ImageView
    private lateinit var cvPayOnDelivery: CardView
    private lateinit var cvRazorPay: CardView
    private lateinit var cvCard: CardView
    private lateinit var cvNetBanking: CardView
    private lateinit var cvPayLater: CardView
    private lateinit var cvUpi: CardView
    private lateinit var rlExotelEnabled: RelativeLayout
    private lateinit var btn_proceed: ButtonRegular
    private lateinit var tvDeliveryInstructions: TextViewRegular
    private lateinit var ivCardSelect: ImageView
    private lateinit var ivRazorPaySelect: ImageView
    private lateinit var ivNetBankingSelect: ImageView
    private lateinit var ivPayLaterSelect: ImageView
    private lateinit var ivUpiSelect: ImageView
    private lateinit var rvDeliveryInstructions: RecyclerView
    private lateinit var rv_card: RecyclerView
    private lateinit var rv_upiList: RecyclerView
    private lateinit var payLaterText: TextViewSemiBold
    private lateinit var cvPaymentPayLater: CardView
    private lateinit var cvPaymentBusinessPayLater: CardView
    private lateinit var businessPayLaterNotAvailable: TextViewRegular
    private lateinit var cardText: TextViewSemiBold
    private lateinit var cvPaymentCard: CardView
    private lateinit var cvPaymentPayOnDelivery: CardView
    private lateinit var payOnDeliveryNotAvailable: TextViewRegular
    private lateinit var payOnDeliveryText: TextViewSemiBold
    private lateinit var upiText:TextViewSemiBold
    private lateinit var cvPaymentUpi:CardView
    private lateinit var netBankingText: TextViewSemiBold
    private lateinit var cvPaymentNetBanking: CardView
    /**
     * Registered in paymentMethodInitialisation during onCreate, because AndroidX requires result
     * launchers to be registered before the activity starts. initiatePayment launches through it.
     */
    private lateinit var pweActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Items for rv_card. setCardData clears and refills it before each bind.
     */
    private val arraySavedCardModel = ArrayList<SavedCardModel>()
    /**
     * Items for rv_upiList, bound as they are by setUPIData.
     */
    private val arrayUPIModel = ArrayList<UPIModel>()
    private var deliveryInstructionsAdapter: DeliveryInstructionsAdapter? = null
    /**
     * The base method sent as payment_method: "razorpay", "cash" or "wallet". It starts empty, so
     * Proceed only shows a toast until a row or a default sets it.
     */
    private var mPaymentMethod = ""

    /**
     * Narrows an online payment to "card", "upi", "paylater" or "netbanking". initRazorPay passes
     * it as the prefill method, and it is emptied for cash, wallet and plain online.
     */
    private var subPaymentMethod = ""
    var email: String = ""
    var phone: String = ""
    var walletBalance = 0.0
    var rewardsBalance = 0.0
    /**
     * Caps the rewards share in the wallet split computed in initialisation.
     */
    var maxRedeemableRewards = 0.0
    /**
     * The part of the total that wallet and rewards together do not cover, set in initialisation.
     * resetViews shows it on the button when wallet is selected.
     */
    var remainingAmountToPayFromWallet = 0.0

    /**
     * Gateway order id taken from the postOrder reply and forwarded to ThankYouOrderActivity on
     * both the success path and the failure path.
     */
    private var razorPayId: String = ""
    private var orderId: String = ""
    /**
     * Set from the pay_later extra. The pay-on-delivery row ignores taps while this is false.
     */
    var payOnDeliveryEnabled = false
    /**
     * Set from the wallet_enabled extra. Wallet taps are ignored while this is false.
     */
    var walletEnabled = false

    /**
     * isExotelEnabled comes from the intent. isLocalExotelEnabled is the user's toggle on
     * rlExotelEnabled and only matters for cash orders when isExotelEnabled is false.
     */
    var isExotelEnabled: Boolean = false
    var isLocalExotelEnabled: Boolean = true

    /**
     * Scratch reference used while setCardData builds the list entries.
     */
    private var savedCardModel: SavedCardModel? = null

    /**
     * Gateway name from the order reply. For wallet orders, null and the literal text "null" both
     * fall back to "razorpay"; for online orders only a real null does.
     */
    private var paymentGateway: String? = null
    /**
     * Extras for the order_complete Firebase event. It stays empty unless setUpLogEvent replaces
     * it with the event_bundle extra.
     */
    var bundle = Bundle()

    /**
     * These four values are read from extras in paymentMethodInitialisation and are read again by
     * refreshCardBackground, so they must be set before any card background is redrawn.
     */
    var enableCod : Boolean = true
    var disableCodForOffers : Boolean=false
    var enableCodForRewardRedemption: Boolean = false
    var appliedCoupon : String = ""

    /**
     * The splash screen is installed before super.onCreate, as the AndroidX splash API expects.
     * Views are bound before the other setup steps, because those steps touch lateinit view fields
     * that would throw if still unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Inflates into content_frame, the container supplied by BaseActivity, so the base layout
        // stays around this screen.
        layoutInflater.inflate(R.layout.activity_payment, content_frame)
        mViewModel = ViewModelProvider(this).get(PaymentViewModel::class.java)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        initViews()
        paymentMethodInitialisation()
        clicks()
        MixPanel.updateEvent("payment_method")
    }

    /**
     * Binds every lateinit view field from activity_payment. This must run before
     * paymentMethodInitialisation, clicks or any redraw helper.
     */
    private fun initViews() {
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        ivBack = findViewById(R.id.ivBack)
        tvPayOnDelivery = findViewById(R.id.tvPayOnDelivery)
        tvPayOnline = findViewById(R.id.tvPayOnline)
        tvCard = findViewById(R.id.tvCard)
        tvNetBanking = findViewById(R.id.tvNetBanking)
        tvPayLater = findViewById(R.id.tvPayLater)
        tvUpi = findViewById(R.id.tvUpi)
        tvPayWithWallet = findViewById(R.id.tvPayWithWallet)
        ivExotelEnabled = findViewById(R.id.ivExotelEnabled)
        cvWallet = findViewById(R.id.cvWallet)
        tvWalletNotAvailable = findViewById(R.id.tvWalletNotAvailable)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvWalletAmount = findViewById(R.id.tvWalletAmount)
        ivWalletDisabled = findViewById(R.id.ivWalletDisabled)
        ivWalletSelect = findViewById(R.id.ivWalletSelect)
        tvMaxRedeem = findViewById(R.id.tvMaxRedeem)
        tvPayOnDeliveryNotAvailable = findViewById(R.id.tvPayOnDeliveryNotAvailable)
        ivPayOnDeliveryDisabled = findViewById(R.id.ivPayOnDeliveryDisabled)
        ivCODSelect = findViewById(R.id.ivCODSelect)
        cvPayOnDelivery = findViewById(R.id.cvPayOnDelivery)
        cvRazorPay = findViewById(R.id.cvRazorPay)
        cvCard = findViewById(R.id.cvCard)
        cvNetBanking = findViewById(R.id.cvNetBanking)
        cvPayLater = findViewById(R.id.cvPayLater)
        cvUpi = findViewById(R.id.cvUpi)
        rlExotelEnabled = findViewById(R.id.rlExotelEnabled)
        btn_proceed = findViewById(R.id.btn_proceed)
        tvDeliveryInstructions = findViewById(R.id.tvDeliveryInstructions)
        ivCardSelect = findViewById(R.id.ivCardSelect)
        ivRazorPaySelect = findViewById(R.id.ivRazorPaySelect)
        ivNetBankingSelect = findViewById(R.id.ivNetBankingSelect)
        ivPayLaterSelect = findViewById(R.id.ivPayLaterSelect)
        ivUpiSelect = findViewById(R.id.ivUpiSelect)
        rvDeliveryInstructions = findViewById(R.id.rvDeliveryInstructions)
        rv_card = findViewById(R.id.rv_card)
        rv_upiList = findViewById(R.id.rv_upiList)
        payLaterText = findViewById(R.id.payLaterText)
        cvPaymentPayLater = findViewById(R.id.cvPaymentPayLater)
        cvPaymentBusinessPayLater = findViewById(R.id.cvPaymentBusinessPayLater)
        businessPayLaterNotAvailable = findViewById(R.id.businessPayLaterNotAvailable)
        cardText = findViewById(R.id.cardText)
        cvPaymentCard = findViewById(R.id.cvPaymentCard)
        cvPaymentPayOnDelivery = findViewById(R.id.cvPaymentPayOnDelivery)
        payOnDeliveryNotAvailable = findViewById(R.id.payOnDeliveryNotAvailable)
        payOnDeliveryText = findViewById(R.id.payOnDeliveryText)
        upiText = findViewById(R.id.upiText)
        cvPaymentUpi = findViewById(R.id.cvPaymentUpi)
        netBankingText = findViewById(R.id.netBankingText)
        cvPaymentNetBanking = findViewById(R.id.cvPaymentNetBanking)
    }

    /**
     * Applies the availability rules in a fixed order. User type picks which cash-style card
     * shows, coupon or reward rules then disable it, a COD switch-off then hides it, and finally
     * the starting highlight is drawn. For example, a business user with enable_code true, a
     * coupon applied and disable_cod_for_offers true sees business pay later shown, greyed and
     * labelled not available.
     */
    private fun paymentMethodInitialisation() {
        tvHeaderTitle.text = getString(R.string.header_payment_method)
        // Any user type other than "individual", including a missing one, is treated as a business
        // account.
        val userType = Preferences.getSharedPreferenceString(this,Preferences.USER_TYPE)
        var isPayOnlineDisabled = false
        if (userType == "individual") {
            cvPaymentBusinessPayLater.isVisible = false
            payOnDeliveryText.isVisible=true
            cvPaymentPayOnDelivery.isVisible = true
        } else {
            cvPaymentBusinessPayLater.isVisible = true
            payOnDeliveryText.isVisible =false
            cvPaymentPayOnDelivery.isVisible = false
        }

        businessPayLaterNotAvailable.isVisible = false
        payOnDeliveryNotAvailable.isVisible = false
        // Without extras none of the rules below run and no card is highlighted, but the result
        // launcher is still registered.
        intent.extras?.let {
            // This local value shadows the subPaymentMethod field, which keeps its own value.
            val subPaymentMethod = it.getString("sub_payment_method")
            // The defaults let a caller omit extras: COD on, cash available, no coupon block, and
            // redemption allowing COD.
            enableCod = it.getBoolean("enable_code",true)
            val cashPaymentAvailable = it.getInt("cash_payment_available",1)
            disableCodForOffers = it.getBoolean("disable_cod_for_offers", false)
            enableCodForRewardRedemption=it.getBoolean("enable_cod_for_redemption", true)
            appliedCoupon = it.getString("applied_coupon", "")
            // Cash-style payment is blocked when a coupon is applied under disable_cod_for_offers,
            // or when redemption rules forbid COD. Individuals see a reason text, and the reward
            // message wins when both hold; business users see the generic not-available label
            // instead.
            if((disableCodForOffers && appliedCoupon.isNotEmpty()) || !enableCodForRewardRedemption)
            {
                isPayOnlineDisabled=true
                cvPaymentBusinessPayLater.isEnabled=false
                if (userType == "individual") {
                    payOnDeliveryNotAvailable.isVisible = true
                    payOnDeliveryNotAvailable.text = getString(R.string.not_applicable_for_coupon)
                    if (!enableCodForRewardRedemption) {
                        payOnDeliveryNotAvailable.text = getString(R.string.not_applicable_for_reward_redemption)
                    }
                }
                else{
                    businessPayLaterNotAvailable.isVisible=true
                }
                cvPaymentBusinessPayLater.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorCouponBG))
                cvPaymentPayOnDelivery.isEnabled = false
                cvPaymentPayOnDelivery.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorCouponBG))

            }
            // Runs after the block above, so a COD switch-off hides both cash-style cards and
            // their notices even when they were just disabled.
            if(!enableCod || cashPaymentAvailable == 0)
            {
                cvPaymentBusinessPayLater.isVisible=false
                businessPayLaterNotAvailable.isVisible = false
                payOnDeliveryText.isVisible=false
                cvPaymentPayOnDelivery.isVisible =false
                payOnDeliveryNotAvailable.isVisible = false
            }
            // A highlight is drawn when a sub method was passed or cash is not blocked. With no
            // sub method, setCardBackground marks the cash-style card, so this check keeps a
            // blocked cash card from being marked in that case.
            if(subPaymentMethod!=null || !isPayOnlineDisabled)
                setCardBackground(subPaymentMethod)
        }
        // Handles the Easebuzz activity result. A "payment_successfull" result extra goes to
        // onSuccessPayment, any other value goes to onFailedPayment, and a result without data
        // does nothing.
        pweActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                result.data?.let {
                    if (it.getStringExtra("result") == "payment_successfull") {
                        onSuccessPayment()
                    } else {
                        onFailedPayment()
                    }
                }
            }
    }

    /**
     * Resets all six cards to the unselected drawable. It then re-applies the disabled drawable to
     * both cash-style cards under the coupon, reward and enableCod rules, so a blocked card keeps
     * its disabled look after every reset.
     */
    private fun refreshCardBackground(){
        cvPaymentPayLater.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_unselected)
        cvPaymentBusinessPayLater.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_unselected)
        cvPaymentCard.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_unselected)
        cvPaymentPayOnDelivery.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_unselected)
        cvPaymentUpi.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_unselected)
        cvPaymentNetBanking.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_unselected)
        if((disableCodForOffers && appliedCoupon.isNotEmpty()) || !enableCodForRewardRedemption) {
            cvPaymentBusinessPayLater.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_disabled)
            cvPaymentPayOnDelivery.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_disabled)
        }

        if(!enableCod) {
            cvPaymentBusinessPayLater.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_disabled)
            cvPaymentPayOnDelivery.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_disabled)
        }
    }

    /**
     * Clears all highlights, then marks one card. Each online sub method returns right after
     * marking its own card. Null or any other key, such as "cash", falls through to the cash-style
     * card for the user type. For example, "upi" marks only cvPaymentUpi, while "cash" marks
     * cvPaymentPayOnDelivery for an individual and cvPaymentBusinessPayLater otherwise.
     */
    private fun setCardBackground(sub_payment_method: String?){
        refreshCardBackground()
        sub_payment_method?.let {
            when(sub_payment_method) {
                "paylater" -> {
                    cvPaymentPayLater.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_selected)
                    return
                }
                "card"->{
                    cvPaymentCard.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_selected)
                    return
                }
                "upi"->{
                    cvPaymentUpi.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_selected)
                    return
                }
                "netbanking"->{
                    cvPaymentNetBanking.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_selected)
                    return
                }
            }
        }
        val userType = Preferences.getSharedPreferenceString(this,Preferences.USER_TYPE)
        if(userType== "individual"){
            cvPaymentPayOnDelivery.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_selected)
        }
        else{
            cvPaymentBusinessPayLater.background = ContextCompat.getDrawable(this, R.drawable.bg_payment_selected)
        }
    }

    /**
     * Replaces bundle with the event_bundle extra. The !! throws if the caller did not pass one.
     */
    private fun setUpLogEvent() {
        bundle = intent.getBundleExtra("event_bundle")!!
    }

    /**
     * Sets up the wallet and pay-on-delivery state from extras and picks the starting method. The
     * pay_later extra sets a first choice. default_pay_type is read afterwards and overrides that
     * choice when it matches a known value.
     */
    private fun initialisation() {
        tvHeaderTitle.text = getString(R.string.header_payment_method)
        // Preloads Razorpay Checkout resources ahead of the open call in initRazorPay.
        Checkout.preload(applicationContext)
        val userType = Preferences.getSharedPreferenceString(this,Preferences.USER_TYPE)
        if (userType == "individual") {
            tvPayOnDelivery.text = getString(R.string.pay_on_delivery)
        } else {
            tvPayOnDelivery.text = getString(R.string.pay_later)
        }
        isExotelEnabled = intent.getBooleanExtra("is_exotel_enabled", false)
        Glide.with(this).load(R.drawable.ic_packaging_active).into(ivExotelEnabled)
        // Missing wallet extras default to zero balances and a disabled wallet.
        walletBalance = intent.getDoubleExtra("wallet_balance", 0.0)
        rewardsBalance = intent.getDoubleExtra("rewards_balance", 0.0)
        maxRedeemableRewards = intent.getDoubleExtra("max_redeemable_rewards", 0.0)
        walletEnabled = intent.getBooleanExtra("wallet_enabled", false)
        if (walletEnabled) {
            cvWallet.isVisible = true
            tvWalletNotAvailable.isVisible = false
            ivWalletDisabled.isVisible = false
            tvWalletBalance.isVisible = true
            tvMaxRedeem.isVisible = true
            ivWalletSelect.isVisible = true
        } else {
            cvWallet.isVisible = false
            tvWalletNotAvailable.isVisible = true
            ivWalletDisabled.isVisible = true
            tvWalletBalance.isVisible = false
            tvMaxRedeem.isVisible = false
            ivWalletSelect.isVisible = false
        }
        // The wallet card ends hidden whatever walletEnabled is. The inner views keep the state
        // chosen above.
        cvWallet.isVisible = false
        // Requires total as a numeric string. When it is missing or not a number, the exception is
        // swallowed, the wallet texts stay unset and remainingAmountToPayFromWallet stays 0.0.
        try {
            val amount = intent.getStringExtra("total")!!.toDouble()
            tvWalletAmount.text = AppUtils.getFormattedCurrency(amount)
            // Rewards are capped at maxRedeemableRewards, the wallet pays the rest up to its
            // balance, and whatever neither covers remains to be paid. With total 500, rewards 80,
            // cap 50 and wallet 300: rewards give 50, and since 300 + 50 is below 500 the wallet
            // gives 300 and 150 remains. With a wallet of 600 instead, the wallet gives 450 and 0
            // remains.
            val remainingRewards =
                if (rewardsBalance < maxRedeemableRewards) rewardsBalance else maxRedeemableRewards
            val toBeDeductedFromWallet =
                if (walletBalance+remainingRewards >= amount) amount- remainingRewards else walletBalance
            remainingAmountToPayFromWallet = amount - (toBeDeductedFromWallet+remainingRewards)
            tvWalletBalance.text = "( Wallet ${AppUtils.getFormattedCurrency(toBeDeductedFromWallet)} + " +
                    "Rewards ${AppUtils.getFormattedCurrency(remainingRewards)} )"
            tvMaxRedeem.text =
                "Maximum redeemable rewards cash is ${AppUtils.getFormattedCurrency(maxRedeemableRewards)}."

        } catch (ex: Exception) {
            //do nothing
        }
        // Only the exact string "1" enables pay on delivery. Any other value makes online the
        // starting choice and shows the COD row in its not-available state.
        if (intent.getStringExtra("pay_later") == "1") {
            payOnDeliveryEnabled = true
            mPaymentMethod = "cash"
            subPaymentMethod = ""
            resetViews("cash")
            tvPayOnDeliveryNotAvailable.isVisible = false
            ivPayOnDeliveryDisabled.isVisible = false
            ivCODSelect.isVisible = true
        } else {
            payOnDeliveryEnabled = false
            mPaymentMethod = "razorpay"
            resetViews("razorpay")
            tvPayOnDeliveryNotAvailable.isVisible = true
            ivPayOnDeliveryDisabled.isVisible = true
            ivCODSelect.isVisible = false
        }
        // The !! throws if default_pay_type is missing. Matching ignores surrounding spaces and
        // case, and an unknown value keeps the pay_later-based choice. "online" and every sub
        // method map to mPaymentMethod "razorpay", but "online" leaves subPaymentMethod as it was.
        val defaultPayType = intent.getStringExtra("default_pay_type")!!.trim().lowercase(Locale.getDefault())
        when (defaultPayType) {
            "online" -> {
                mPaymentMethod = "razorpay"
                resetViews("razorpay")
            }
            "cash" -> {
                mPaymentMethod = "cash"
                subPaymentMethod = ""
                resetViews("cash")
            }
            "wallet" -> {
                mPaymentMethod = "wallet"
                subPaymentMethod = ""
                resetViews("wallet")
            }
            "card" -> {
                mPaymentMethod = "razorpay"
                subPaymentMethod = "card"
                resetViews("card")
            }
            "upi" -> {
                mPaymentMethod = "razorpay"
                subPaymentMethod = "upi"
                resetViews("upi")
            }
            "paylater" -> {
                mPaymentMethod = "razorpay"
                subPaymentMethod = "paylater"
                resetViews("paylater")
            }
            "netbanking" -> {
                mPaymentMethod = "razorpay"
                subPaymentMethod = "netbanking"
                resetViews("netbanking")
            }
        }

        // Fills phone and email for the Checkout prefill from the stored user, and an empty email
        // gets a fixed fallback. A null phone throws inside the try before email is assigned, so
        // both keep their previous values.
        AppDatabase.getInstance(this)!!.userData()!!.getUserData.observe(this) {
            if (it != null) {
                try {
                    phone = it.phone!!
                    email = if (it.email.isNullOrEmpty()) {
                        "void@razorpay.com"
                    } else it.email!!
                } catch (ex: Exception) {
                    // do nothing
                }
            }
        }
    }


    /**
     * Wires two groups of listeners. The rows (cvPayOnDelivery, cvRazorPay, cvCard and the rest)
     * only change the in-screen selection through resetViews. The cvPayment* cards send a label
     * back to the caller and close the screen without placing an order.
     */
    private fun clicks() {
        ivBack.setOnClickListener {
            finish()
        }
        // Taps are ignored while payOnDeliveryEnabled is false.
        cvPayOnDelivery.setOnClickListener {
            if (payOnDeliveryEnabled) {
                mPaymentMethod = "cash"
                subPaymentMethod = ""
                resetViews("cash")
                Analytics.addEvent("payment", "pay_later", "selected")
            }
        }
        // Each online row sets the base method "razorpay" together with its own sub method, or
        // clears the sub method for plain online.
        cvRazorPay.setOnClickListener {
            mPaymentMethod = "razorpay"
            subPaymentMethod = ""
            resetViews("razorpay")
            Analytics.addEvent("payment", "pay_online", "selected")
        }

        cvCard.setOnClickListener {
            mPaymentMethod = "razorpay"
            subPaymentMethod = "card"
            resetViews("card")
            Analytics.addEvent("payment", "pay_online", "selected")
        }
        cvUpi.setOnClickListener {
            mPaymentMethod = "razorpay"
            subPaymentMethod = "upi"
            resetViews("upi")
            Analytics.addEvent("payment", "pay_online", "selected")
        }
        cvNetBanking.setOnClickListener {
            mPaymentMethod = "razorpay"
            subPaymentMethod = "netbanking"
            resetViews("netbanking")
            Analytics.addEvent("payment", "pay_online", "selected")
        }
        cvPayLater.setOnClickListener {
            mPaymentMethod = "razorpay"
            subPaymentMethod = "paylater"
            resetViews("paylater")
            Analytics.addEvent("payment", "pay_online", "selected")
        }

        // Taps are ignored while walletEnabled is false.
        cvWallet.setOnClickListener {
            if (walletEnabled) {
                mPaymentMethod = "wallet"
                subPaymentMethod = ""
                resetViews("wallet")
                Analytics.addEvent("payment", "pay_wallet", "selected")
            }
        }
        // Flips the call opt-in and swaps the icon. checkForExotelEnabled and postOrder read
        // isLocalExotelEnabled when the order is placed.
        rlExotelEnabled.setOnClickListener {
            if (isLocalExotelEnabled) {
                isLocalExotelEnabled = false
                Glide.with(this).load(R.drawable.ic_packaging_inactive).into(ivExotelEnabled)
            } else {
                Glide.with(this).load(R.drawable.ic_packaging_active).into(ivExotelEnabled)
                isLocalExotelEnabled = true
            }
        }

        // Only the three base methods pass this check. Every sub method is paired with "razorpay"
        // in mPaymentMethod, so selecting one is enough to proceed.
        btn_proceed.setOnClickListener {
            if (mPaymentMethod == "razorpay" || mPaymentMethod == "cash" || mPaymentMethod=="wallet") {
                checkForExotelEnabled()
                Analytics.addEvent("payment", "proceed", "clicked")
            } else {
                Toast.makeText(this, "Please Select mode of payment", Toast.LENGTH_SHORT).show()
            }
        }

       // Card background click listeners
        cvPaymentPayLater.setOnClickListener {
            // Each card highlights itself, returns RESULT_OK with a localized label in
            // payment_method, and finishes. The label text, not a method key, is what the caller
            // receives.
            setCardBackground("paylater")
            val intent = Intent()
            intent.putExtra("payment_method", getString(R.string.pay_later))
            setResult(RESULT_OK, intent)
            finish()
        }

        cvPaymentBusinessPayLater.setOnClickListener {
            // The business pay-later card passes the "cash" key, so setCardBackground falls
            // through to the cash-style card for the user type.
            setCardBackground("cash")
            val intent = Intent()
            intent.putExtra("payment_method", getString(R.string.pay_later_mm))
            setResult(RESULT_OK, intent)
            finish()
        }

        cvPaymentCard.setOnClickListener {
            setCardBackground("card")
            val intent = Intent()
            intent.putExtra("payment_method", getString(R.string.pay_by_card))
            setResult(RESULT_OK, intent)
            finish()
        }

        cvPaymentPayOnDelivery.setOnClickListener {
            setCardBackground("cash")
            val intent = Intent()
            intent.putExtra("payment_method", getString(R.string.pay_on_delivery))
            setResult(RESULT_OK, intent)
            finish()
        }

        cvPaymentUpi.setOnClickListener {
            setCardBackground("upi")
            val intent = Intent()
            intent.putExtra("payment_method", getString(R.string.pay_by_upi))
            setResult(RESULT_OK, intent)
            finish()
        }
        cvPaymentNetBanking.setOnClickListener {
            setCardBackground("netbanking")
            val intent = Intent()
            intent.putExtra("payment_method", getString(R.string.pay_by_net_banking))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * A cash order needs either the server-side flag or the user's opt-in toggle before postOrder
     * runs; with neither, only a toast appears. Wallet and online orders go straight to postOrder.
     */
    private fun checkForExotelEnabled() {
        if (mPaymentMethod == "cash") {
            if (isExotelEnabled) {
                postOrder()
            } else {
                if (isLocalExotelEnabled) {
                    postOrder()
                } else {
                    toastMessage("Please opt-in calls for order confirmation.")
                }
            }
        } else {
            postOrder()
        }

    }

    /**
     * Starts from the postParam extra, which must hold a JSON object. It adds payment_method, adds
     * the opt-in flag for cash orders when the server flag is off, and adds non-blank delivery
     * instructions, then posts the result. The observer picks the next step from the method and
     * the reply, and hides the loader on every emission.
     */
    private fun postOrder() {
        showLoading()
        val postJson =
            JsonParser.parseString(intent.getStringExtra("postParam")).asJsonObject
        postJson.addProperty("payment_method", mPaymentMethod)
        if (mPaymentMethod == "cash") {
            if (!isExotelEnabled) {
                postJson.addProperty("is_exotel_enabled", isLocalExotelEnabled)
            }
        }
        // Read from the text view, which the instructions adapter callback and
        // updateInstructionsOnPaymentChange keep in step with the chosen instruction.
        val instructions = tvDeliveryInstructions.text.toString().trim()
        if(instructions.isNotEmpty()) {
            postJson.addProperty("instructions", instructions)
        }


        mViewModel.postOrder(postJson).observe(this) {
            it?.let {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        // The order type is added to bundle before logging. bundle is empty unless
                        // setUpLogEvent filled it.
                        bundle.putString("order_type", mPaymentMethod)
                        mFirebaseAnalytics!!.logEvent("order_complete", bundle)
                        // A missing order id becomes the string "null" through toString.
                        orderId = it.data?.data?.order_id.toString()
                        // A wallet order that still gets a gateway order id owes a remainder and
                        // goes to the gateway. Without one, the wallet covered everything and the
                        // thank-you screen opens with payment_method "cash".
                        if (mPaymentMethod == "wallet"){
                            val razorPayOrderId = it.data!!.data!!.razorpay_order_id
                            paymentGateway = it.data!!.data!!.paymentGateway
                            // Here the literal text "null" counts as missing, and a missing
                            // gateway defaults to Razorpay. Any other gateway name uses the
                            // Easebuzz flow.
                            if (paymentGateway=="null")paymentGateway=null
                            if(paymentGateway==null)paymentGateway = "razorpay"
                            if(razorPayOrderId!=null){
                                razorPayId = razorPayOrderId
                                when(paymentGateway?.lowercase()){
                                    "razorpay" -> {
                                        initRazorPay(
                                            razorPayId,
                                            it.data?.data?.razorpayKey
                                        )
                                    }
                                    else->{
                                        initiatePayment(razorPayOrderId)
                                    }
                                }
                                // RESULT_OK is set now, but the activity stays open because the
                                // gateway result still has to arrive in this activity.
                                setResult(RESULT_OK)
                            }
                            else{
                                val mainIntent = Intent(this, ThankYouOrderActivity::class.java)
                                mainIntent.putExtra("payment_method", "cash")
                                mainIntent.putExtra("order_id", orderId)
                                mainIntent.putExtra("payment_gateway", paymentGateway)
                                startActivityForResult(mainIntent, Constant.PAYMENT_REQUEST)
                                setResult(RESULT_OK)
                                finish()
                            }
                        }
                        else if (mPaymentMethod == "razorpay") {
                            // For an online order, a reply without a gateway order id opens no
                            // payment screen and navigates nowhere. The loader is still hidden
                            // below.
                            val razorPayOrderId = it.data!!.data!!.razorpay_order_id
                            paymentGateway = it.data!!.data!!.paymentGateway
                            if(paymentGateway==null) paymentGateway="razorpay"
                            if(razorPayOrderId!=null){
                                razorPayId = razorPayOrderId
                                when(paymentGateway?.lowercase()){
                                    "razorpay" -> {
                                        initRazorPay(
                                            razorPayId,
                                            it.data?.data?.razorpayKey
                                        )
                                    }
                                    else->{
                                        initiatePayment(razorPayOrderId)
                                    }
                                }
                                setResult(RESULT_OK)

                            }

                        } else {
                            // A cash order needs no gateway, so the thank-you screen opens and
                            // this screen finishes.
                            val mainIntent = Intent(this, ThankYouOrderActivity::class.java)
                            mainIntent.putExtra("payment_method", "cash")
                            mainIntent.putExtra("order_id", orderId)
                            mainIntent.putExtra("payment_gateway", paymentGateway)
                            startActivityForResult(mainIntent, Constant.PAYMENT_REQUEST)
                            setResult(RESULT_OK)
                            finish()
                        }

                    }
                    Resource.Status.ERROR -> {
                        // code is asserted non-null, so an error reply without a code throws.
                        handleErrorResponse(it.errors, it.code!!)
                    }
                    else -> {

                    }
                }
            } ?: kotlin.run {
                // A null emission shows the generic error.
                showError()
            }
            hideLoading()
        }
    }

    /**
     * Opens the Easebuzz checkout with the server order id as access_key, and the result comes
     * back to pweActivityResultLauncher. REORDER_TO_FRONT brings an existing instance of that
     * activity forward instead of stacking a new one.
     */
    private fun initiatePayment(payId: String) {
        val payActivityIntent = Intent(baseContext, PWECouponsActivity::class.java)
        payActivityIntent.flags=Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        payActivityIntent.putExtra("access_key", payId)
        payActivityIntent.putExtra("pay_mode", "production")
        pweActivityResultLauncher.launch(payActivityIntent)
    }

    /**
     * Configures and opens Razorpay Checkout for the server order. The key comes from the reply,
     * or from the literal in the code when the reply has none. The prefill uses the email and
     * phone loaded from the user store, with a fixed fallback email, and adds the sub method so
     * Checkout starts on that method. A JSON error is only printed, and Checkout does not open.
     */
    private fun initRazorPay(order_id: String?, serverRazorpayKey: String?) {
        val checkout = Checkout()
        val razorpayKey = if (serverRazorpayKey.isNullOrEmpty()) "rzp_live_PLACEHOLDER"
        else serverRazorpayKey

        checkout.setKeyID(razorpayKey)
        checkout.setImage(R.mipmap.ic_launcher_new_round)
        val options = JSONObject()
        try {
            options.put("order_id", order_id)
            options.put("name", getString(R.string.app_name_new))
            options.put("description", getString(R.string.app_name_new))
            options.put("currency", "INR")
            // Checkout takes the amount in the smallest currency unit, so total "499.50" becomes
            // 49950.0.
            options.put("amount", intent.getStringExtra("total")!!.toDouble() * 100)
            val preFill = JSONObject()
            if (email.equals("", ignoreCase = true)) {
                preFill.put("email", "void@razorpay.com")
            } else {
                preFill.put("email", email)
            }
            if (phone.equals("", ignoreCase = true)) {
                preFill.put("contact", "")
            } else {
                preFill.put("contact", phone)
            }
            if (subPaymentMethod.isNotEmpty())
                preFill.put("method", subPaymentMethod)
            options.put("prefill", preFill)
            checkout.open(this, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the Razorpay payment id, order id and signature to the server for confirmation. On
     * success it sets RESULT_OK, finishes, and starts the thank-you screen without extras. An
     * error reply goes to handleErrorResponse, and a null emission shows the generic error.
     */
    private fun paymentSuccessful(paymentData: PaymentData) {
        val postJson = JsonObject()
        postJson.addProperty("razorpay_payment_id", paymentData.paymentId)
        postJson.addProperty("razorpay_order_id", paymentData.orderId)
        postJson.addProperty("razorpay_signature", paymentData.signature)
        mViewModel.postRazorPayOrderFinish(postJson).observe(this) {
            if (it != null) {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        setResult(RESULT_OK)
                        finish()
                        startActivityForResult(Intent(this, ThankYouOrderActivity::class.java), Constant.PAYMENT_REQUEST)
                    }
                    Resource.Status.ERROR -> {
                        handleErrorResponse(it.errors, it.code!!)
                    }
                    else -> {

                    }
                }
            } else {
                showError()
            }
        }
    }

    /**
     * Creates the instructions adapter once and attaches it; later calls do nothing. Its callback
     * shows the chosen text in tvDeliveryInstructions, which postOrder reads, and hides the view
     * when the text is empty.
     */
    private fun setupDeliveryInstructionsRecyclerView() {
        if (deliveryInstructionsAdapter == null) {
            deliveryInstructionsAdapter =
                DeliveryInstructionsAdapter(
                    this,
                    object : DeliveryInstructionCallback {
                        override fun onInstructionSelected(instructions: String) {
                            if (instructions.isNotEmpty()) {
                                tvDeliveryInstructions.isVisible = true
                                tvDeliveryInstructions.text = instructions
                            } else {
                                tvDeliveryInstructions.text = ""
                                tvDeliveryInstructions.isVisible = false
                            }
                        }
                    })
            rvDeliveryInstructions.adapter = deliveryInstructionsAdapter
        }
    }

    /**
     * Greys every check icon and label, then marks the one for the given key and tells the adapter
     * whether the order is online or cash. Any key not listed, such as "cash", takes the last
     * branch for pay on delivery. That branch shows the call opt-in row only when isExotelEnabled
     * is false.
     */
    private fun resetViews(paymentMethod: String) {
        ivCODSelect.setImageResource(R.drawable.ic_check_grey)
        ivCardSelect.setImageResource(R.drawable.ic_check_grey)
        ivUpiSelect.setImageResource(R.drawable.ic_check_grey)
        ivNetBankingSelect.setImageResource(R.drawable.ic_check_grey)
        ivPayLaterSelect.setImageResource(R.drawable.ic_check_grey)
        ivRazorPaySelect.setImageResource(R.drawable.ic_check_grey)
        ivWalletSelect.setImageResource(R.drawable.ic_check_grey)
        tvPayOnline.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        tvCard.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        tvUpi.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        tvNetBanking.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        tvPayLater.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        tvPayOnDelivery.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        tvPayWithWallet.setTextColor(ContextCompat.getColor(baseContext, R.color.colorGrey))
        when (paymentMethod) {
            "razorpay" -> {
                ivRazorPaySelect.setImageResource(R.drawable.img_green_select)
                tvPayOnline.setTextColor(ContextCompat.getColor(baseContext, R.color.black))
                rlExotelEnabled.isVisible = false
                btn_proceed.text = "Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("online")

            }
            "paylater" -> {
                ivPayLaterSelect.setImageResource(R.drawable.img_green_select)
                tvPayLater.setTextColor(ContextCompat.getColor(baseContext, R.color.black))

                rlExotelEnabled.isVisible = false
                btn_proceed.text = "Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("online")
            }
            "card" -> {
                ivCardSelect.setImageResource(R.drawable.img_green_select)
                tvCard.setTextColor(ContextCompat.getColor(baseContext, R.color.black))

                rlExotelEnabled.isVisible = false
                btn_proceed.text = "Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("online")
            }
            "upi" -> {
                ivUpiSelect.setImageResource(R.drawable.img_green_select)
                tvUpi.setTextColor(ContextCompat.getColor(baseContext, R.color.black))

                rlExotelEnabled.isVisible = false
                btn_proceed.text = "Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("online")
            }
            "netbanking" -> {
                ivNetBankingSelect.setImageResource(R.drawable.img_green_select)
                tvNetBanking.setTextColor(ContextCompat.getColor(baseContext, R.color.black))

                rlExotelEnabled.isVisible = false
                btn_proceed.text = "Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("online")
            }
            "wallet" -> {
                ivWalletSelect.setImageResource(R.drawable.img_green_select)
                tvPayWithWallet.setTextColor(ContextCompat.getColor(baseContext, R.color.black))

                rlExotelEnabled.isVisible = false
                // With 150 remaining, the button reads "Pay " followed by 150 as formatted by
                // AppUtils, then " and Proceed". With exactly 0.0 remaining, it reads "Proceed".
                if (remainingAmountToPayFromWallet == 0.0)
                    btn_proceed.text = "Proceed"
                else
                    btn_proceed.text =
                        "Pay ${AppUtils.getFormattedCurrency(remainingAmountToPayFromWallet)} and Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("online")
            }
            else -> {


                ivCODSelect.setImageResource(R.drawable.img_green_select)
                tvPayOnDelivery.setTextColor(ContextCompat.getColor(baseContext, R.color.black))
                if (isExotelEnabled) {
                    rlExotelEnabled.isVisible = false
                } else {
                    rlExotelEnabled.isVisible = true
                }
                btn_proceed.text = "Proceed"
                deliveryInstructionsAdapter?.updatePaymentType("cash")
            }
        }
        // Runs after updatePaymentType, so the text view reflects whatever instructions the
        // adapter holds after that call.
        updateInstructionsOnPaymentChange()
    }

    /**
     * A null adapter or empty instructions clears and hides the view, so postOrder then sends no
     * instructions.
     */
    private fun updateInstructionsOnPaymentChange() {
        val instructions = deliveryInstructionsAdapter?.deliveryInstructions
        if (instructions.isNullOrEmpty()) {
            tvDeliveryInstructions.text = ""
            tvDeliveryInstructions.isVisible = false
        } else {
            tvDeliveryInstructions.isVisible = true
            tvDeliveryInstructions.text = instructions
        }
    }

    /**
     * Rebuilds the saved card list with two fixed, unselected entries of types "M" and "V", then
     * binds them. savedCardModel ends up holding the second entry.
     */
    private fun setCardData() {
        arraySavedCardModel.clear()

        savedCardModel = SavedCardModel()
        savedCardModel!!.cardImageInt = R.drawable.img_card_black_bg
        savedCardModel!!.cardType = "M"
        savedCardModel!!.isSelect = false
        arraySavedCardModel.add(savedCardModel!!)

        savedCardModel = SavedCardModel()
        savedCardModel!!.cardType = "V"
        savedCardModel!!.isSelect = false
        savedCardModel!!.cardImageInt = R.drawable.img_card_blue_bg
        arraySavedCardModel.add(savedCardModel!!)

        setOfferAdapter()
    }

    /**
     * Binds arraySavedCardModel to rv_card as a horizontal list, with a new adapter on each call.
     */
    private fun setOfferAdapter() {
        val adapter = SavedCardListAdapter(this, arraySavedCardModel)
        adapter.notifyDataSetChanged()
        val mLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_card.layoutManager = mLayoutManager
        rv_card.adapter = adapter
    }

    /**
     * Binds the current contents of arrayUPIModel to rv_upiList as a vertical list, with a new
     * adapter on each call.
     */
    private fun setUPIData() {
        val adapter = UPIListAdapter(this, arrayUPIModel)
        adapter.notifyDataSetChanged()
        val mLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_upiList.layoutManager = mLayoutManager
        rv_upiList.adapter = adapter
    }

    /**
     * Razorpay success callback. It acts only when paymentData is present and does not use the
     * payment id or the signature. Exceptions from the success path are logged.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        if (paymentData != null) {
            try {
                onSuccessPayment()
            } catch (ex: Exception) {
                Log.e("TAG", "Exception in onPaymentSuccess", ex)
            }
        }
    }

    /**
     * Success path shared by Razorpay and Easebuzz. It logs analytics, overlays the processing
     * layout, opens the thank-you screen with status completed, the gateway and the gateway order
     * id, then finishes. Exceptions are swallowed.
     */
    private fun onSuccessPayment(){
        Analytics.addEvent("payment","pay_online","success")
        MixPanel.updateEvent("payment_success")
        FBPixel.paymentInfo("Success")
        try {
            layoutInflater.inflate(R.layout.layout_payment_processing,content_frame)
            val mainIntent = Intent(this, ThankYouOrderActivity::class.java)
            mainIntent.putExtra("payment_method", "online")
            mainIntent.putExtra("payment_status", "completed")
            mainIntent.putExtra("payment_gateway", paymentGateway)
            mainIntent.putExtra("payment_razorpay_id", razorPayId)
            startActivityForResult(mainIntent, Constant.PAYMENT_REQUEST)
            setResult(RESULT_OK)
            finish()
        } catch (ex: Exception) {

        }
    }

    /**
     * Every Razorpay error takes the failure path; the code and the response are not used.
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        onFailedPayment()
    }

    /**
     * Failure path shared by both gateways. The thank-you screen gets status pending plus the
     * amount, the coupon rule and the gateway order id. total must be a numeric string; otherwise
     * the exception is logged and this screen stays open.
     */
    private fun onFailedPayment(){
        Analytics.addEvent("payment","pay_online","failed")
        MixPanel.updateEvent("payment_failed")
        FBPixel.paymentInfo("Failed")
        try {
            layoutInflater.inflate(R.layout.layout_payment_processing,content_frame)
            val amount = intent.getStringExtra("total")
            val mainIntent = Intent(this, ThankYouOrderActivity::class.java)
            mainIntent.putExtra("payment_method", "online")
            mainIntent.putExtra("payment_status", "pending")
            mainIntent.putExtra("payment_gateway", paymentGateway)
            mainIntent.putExtra("payment_amount", amount!!.toDouble())
            mainIntent.putExtra("disable_cod_for_offers",this.disableCodForOffers)
            mainIntent.putExtra("applied_coupon",this.appliedCoupon)
            mainIntent.putExtra("payment_razorpay_id", razorPayId)
            startActivityForResult(mainIntent, Constant.PAYMENT_REQUEST)
            setResult(RESULT_OK)
            finish()
        } catch (ex: Exception) {
            Log.e("TAG", "Exception in onPaymentError", ex)
        }
    }

}
