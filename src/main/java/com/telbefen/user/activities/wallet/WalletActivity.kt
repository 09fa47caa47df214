/*
 * Shows the user's wallet and rewards balances with recent transactions, and lets them top up the
 * wallet through Razorpay Checkout. onCreate inflates the layout into the base activity's content
 * frame, binds views, applies the AppUtils feature flags, wires clicks and sets up the transaction
 * list. onResume then asks WalletViewModel for wallet details each time the screen returns, and
 * the result fills the balances, info URLs and kycUpdated flag and copies limits, balances and
 * URLs into AppUtils' shared fields. A top-up runs from the bottom sheet's onAmountSelected to a
 * server-created order, then Razorpay, whose success callback reloads the details and whose error
 * callback shows a banner for three seconds.
 */
package com.telbefen.user.activities.wallet

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.telbefen.user.R
import com.telbefen.user.activities.CustomBrowserActivity
import com.telbefen.user.activities.tracking.StoreOrderActivity
import com.telbefen.user.activities.tracking.TrackOrderActivity
import com.telbefen.user.activities.wallet.earncoins.EarnCoinsActivity
import com.telbefen.user.adapters.wallet.TransactionsAdapter
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.EditTextExtended
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewSemiBold
import com.telbefen.user.interfaces.AddAmountInterface
import com.telbefen.user.interfaces.wallet.TransactionCallback
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.TransactionModel
import com.telbefen.user.models.wallet.WalletResponse
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.Resource
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements AddAmountInterface to receive the amount chosen in AddMoneyBottomFragment,
 * TransactionCallback for onTransactionSelected, and PaymentResultWithDataListener so Razorpay
 * delivers payment results to this activity.
 */
class WalletActivity : BaseActivity(), AddAmountInterface, TransactionCallback,
    PaymentResultWithDataListener {

    private lateinit var tvHeaderTitle: TextViewBold
    private lateinit var ivBack: ImageView
    private lateinit var mmMoneyText: TextViewBold
    private lateinit var rlMMWalletTop: RelativeLayout
    private lateinit var tvMMWalletValue: TextViewBold
    private lateinit var tvCurrentBalanceValue: TextViewSemiBold
    private lateinit var rlMMRewardsTop: RelativeLayout
    private lateinit var tvMMRewardsValue: TextViewBold
    private lateinit var tvCoinBalanceValue: TextViewSemiBold
    private lateinit var walletBalanceText: TextViewBold
    private lateinit var tvWalletBalanceValue: TextViewBold
    private lateinit var llCoinsBalance: LinearLayout
    private lateinit var coinsBalanceText: TextViewBold
    private lateinit var tvCoinsBalanceValue: TextViewBold
    private lateinit var mmWalletRewardsDescription: TextViewBold
    private lateinit var btnAddMoneyToWallet: ButtonRegular
    private lateinit var llAddMoney: LinearLayout
    private lateinit var llAddMoneyFailed: LinearLayout
    private lateinit var llRefundPolicy: LinearLayout
    private lateinit var etRedeemCode: EditTextExtended
    private lateinit var btnApplyCode: ButtonRegular
    private lateinit var rlMMMoneyFooter: RelativeLayout
    private lateinit var rlMMCoinsFooter: RelativeLayout
    private lateinit var rlTransactionsTitle: RelativeLayout
    private lateinit var rlTransactions: RelativeLayout
    private lateinit var rlEmptyTransactions: RelativeLayout
    private lateinit var viewAll: TextViewBold
    private lateinit var ivRightArrow: ImageView
    private lateinit var rvTransactions: RecyclerView

    private lateinit var transactionsAdapter: TransactionsAdapter
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Stays empty until a successful load with response data; the top cards check for emptiness
     * and show a toast instead of opening an empty page.
     */
    private var walletInfoUrl = ""
    private var rewardsInfoUrl = ""
    /**
     * False until a response carrying data arrives, so before the first load llAddMoney always
     * routes to KYCDetailsActivity rather than the amount sheet.
     */
    private var kycUpdated = false
    private var isWalletCard = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The androidx splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Inflates into BaseActivity's content_frame with a non-null root, so the wallet layout is
        // attached there instead of replacing the base layout.
        layoutInflater.inflate(R.layout.activity_wallet, content_frame)

        // Scoped to this activity, so the ViewModel survives configuration changes.
        walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]

        // Order matters: views must be bound before initialisation and setUpClicks touch them, and
        // setUpRecyclerView must create transactionsAdapter before onResume's load calls
        // addTransactions.
        initViews()
        initialisation()
        setUpClicks()
        setUpRecyclerView()

        MixPanel.updateEvent("wallet_rewards")
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes balances and KYC state after returning from
        // AddMoneyActivity, KYCDetailsActivity or the history screen.
        getWalletDetailsFromServer()
    }

    private fun initViews() {
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        // Default title only; initialisation overwrites it according to the enabled features.
        tvHeaderTitle.text = getString(R.string.mm_wallet)
        ivBack = findViewById(R.id.ivBack)

        mmMoneyText = findViewById(R.id.mmMoneyText)
        rlMMWalletTop = findViewById(R.id.rlMMWalletTop)
        tvMMWalletValue = findViewById(R.id.tvMMWalletValue)
        tvCurrentBalanceValue = findViewById(R.id.tvCurrentBalanceValue)

        rlMMRewardsTop = findViewById(R.id.rlMMRewardsTop)
        tvMMRewardsValue = findViewById(R.id.tvMMRewardsValue)
        tvCoinBalanceValue = findViewById(R.id.tvCoinBalanceValue)

        walletBalanceText = findViewById(R.id.walletBalanceText)
        tvWalletBalanceValue = findViewById(R.id.tvWalletBalanceValue)

        llCoinsBalance = findViewById(R.id.llCoinsBalance)
        coinsBalanceText = findViewById(R.id.coinsBalanceText)
        tvCoinsBalanceValue = findViewById(R.id.tvCoinsBalanceValue)

        mmWalletRewardsDescription = findViewById(R.id.mmWalletRewardsDescription)
        btnAddMoneyToWallet = findViewById(R.id.btnAddMoneyToWallet)
        llAddMoney = findViewById(R.id.llAddMoney)
        llAddMoneyFailed = findViewById(R.id.llAddMoneyFailed)

        llRefundPolicy = findViewById(R.id.llRefundPolicy)
        etRedeemCode = findViewById(R.id.etRedeemCode)
        btnApplyCode = findViewById(R.id.btnApplyCode)

        rlMMMoneyFooter = findViewById(R.id.rlMMMoneyFooter)
        rlMMCoinsFooter = findViewById(R.id.rlMMCoinsFooter)

        rlTransactions = findViewById(R.id.rlTransactions)
        rlTransactionsTitle = findViewById(R.id.rlTransactionsTitle)

        rlEmptyTransactions = findViewById(R.id.rlEmptyTransactions)
        viewAll = findViewById(R.id.viewAll)
        ivRightArrow = findViewById(R.id.ivRightArrow)
        rvTransactions = findViewById(R.id.rvTransactions)
    }

    private fun initialisation() {
        // These defaults stay in place when neither wallet nor rewards is enabled, since no branch
        // below matches.
        mmMoneyText.text = getString(R.string.wallet_and_rewards)
        mmWalletRewardsDescription.text = getString(R.string.wallet_and_rewards_description)

        // Example: wallet on and rewards off takes the second branch, giving the mm_wallet title
        // and wallet texts, and the coin balance views are hidden further down.
        if (AppUtils.isWalletEnabled && AppUtils.isRewardsEnabled) {
            tvHeaderTitle.text = getString(R.string.mm_wallet)
            mmMoneyText.text = getString(R.string.wallet_and_rewards)
            mmWalletRewardsDescription.text = getString(R.string.wallet_and_rewards_description)
        } else if (AppUtils.isWalletEnabled) {
            tvHeaderTitle.text = getString(R.string.mm_wallet)
            mmMoneyText.text = getString(R.string.wallet)
            mmWalletRewardsDescription.text = getString(R.string.wallet_description)
        } else if (AppUtils.isRewardsEnabled) {
            tvHeaderTitle.text = getString(R.string.mm_rewards)
            mmMoneyText.text = getString(R.string.rewards)
            mmWalletRewardsDescription.text = getString(R.string.rewards_description)

            // A server-provided rewards message replaces the stock description only in the
            // rewards-only case.
            if (AppUtils.rewardsMessage.isNotEmpty()) {
                mmWalletRewardsDescription.text = AppUtils.rewardsMessage
            }
        }

        // Views are first made visible and then hidden per flag, so the result depends only on the
        // current flags, not on earlier state.
        walletBalanceText.visibility = View.VISIBLE
        tvWalletBalanceValue.visibility = View.VISIBLE
        llAddMoney.visibility = View.VISIBLE

        if (!AppUtils.isWalletEnabled) {
            walletBalanceText.visibility = View.GONE
            tvWalletBalanceValue.visibility = View.GONE
            llAddMoney.visibility = View.GONE
        }

        llCoinsBalance.visibility = View.VISIBLE
        coinsBalanceText.visibility = View.VISIBLE

        if (!AppUtils.isRewardsEnabled) {
            llCoinsBalance.visibility = View.GONE
            coinsBalanceText.visibility = View.GONE
        }
    }

    private fun setUpClicks() {
        ivBack.setOnClickListener {
            onBackPressed()
        }

        // The URL is known only after setWalletDetails has run with a response.
        rlMMWalletTop.setOnClickListener {
            if (walletInfoUrl.isNotEmpty()) {
                Intent(this, CustomBrowserActivity::class.java).apply {
                    putExtra("browser_info_type", "Wallet")
                    putExtra("browser_info_url", walletInfoUrl)
                    startActivity(this)
                }
            } else {
                toastMessage("Please check again after some time.")
            }
        }

        rlMMRewardsTop.setOnClickListener {
            if (rewardsInfoUrl.isNotEmpty()) {
                Intent(this, CustomBrowserActivity::class.java).apply {
                    putExtra("browser_info_type", "Rewards")
                    putExtra("browser_info_url", rewardsInfoUrl)
                    startActivity(this)
                }
            } else {
                toastMessage("Please check again after some time.")
            }
        }

        btnAddMoneyToWallet.setOnClickListener {
            startActivity(Intent(this, AddMoneyActivity::class.java))
        }

        // The KYC gate uses the field from the last response; the footer handler below opens the
        // same sheet without this check.
        llAddMoney.setOnClickListener {
            if (kycUpdated) {
                val addMoneyBottomFragment = AddMoneyBottomFragment()
                addMoneyBottomFragment.show(supportFragmentManager, addMoneyBottomFragment.tag)
                // Registers this activity so the sheet's chosen amount arrives in
                // onAmountSelected.
                addMoneyBottomFragment.setupListener(this)
            } else {
                startActivity(Intent(this, KYCDetailsActivity::class.java))
            }
        }

        // Opens the browser with the rewards type and URL, without the emptiness check the top
        // cards use.
        llRefundPolicy.setOnClickListener {
            Intent(this, CustomBrowserActivity::class.java).apply {
                putExtra("browser_info_type", "Rewards")
                putExtra("browser_info_url", rewardsInfoUrl)
                startActivity(this)
            }
        }

        btnApplyCode.setOnClickListener {
            toastMessage("Apply redeem code.")
        }

        rlMMMoneyFooter.setOnClickListener {
            val addMoneyBottomFragment = AddMoneyBottomFragment()
            addMoneyBottomFragment.show(supportFragmentManager, addMoneyBottomFragment.tag)
            addMoneyBottomFragment.setupListener(this)
        }

        rlMMCoinsFooter.setOnClickListener {
            // Opens EarnCoinsActivity directly, with no check of the rewards flag or URL.
            startActivity(Intent(this, EarnCoinsActivity::class.java))
        }

        viewAll.setOnClickListener {
            startActivity(Intent(this, TransactionHistoryActivity::class.java))
        }
    }

    private fun setUpRecyclerView() {
        transactionsAdapter = TransactionsAdapter(this, this)

        // A vertical, non-reversed list, so transactions appear in the order the adapter holds
        // them.
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvTransactions.layoutManager = linearLayoutManager
        rvTransactions.itemAnimator = DefaultItemAnimator()
        rvTransactions.adapter = transactionsAdapter
    }

    private fun getWalletDetailsFromServer() {
        // hideLoading runs after every emission, including a LOADING status or a null resource, so
        // any emission clears the indicator.
        showLoading()
        walletViewModel.getWalletDetails().observe(this, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        if (resource.data != null) {
                            setWalletDetails(resource.data)
                        }
                    }
                    Resource.Status.ERROR -> {
                        // Errors go to BaseActivity's handleErrorResponse along with the response
                        // code.
                        handleErrorResponse(resource.errors, resource.code!!)
                    }
                    else -> {

                    }
                }
            }
            hideLoading()
        })
    }

    private fun setWalletDetails(walletResponse: WalletResponse) {

        // Top-up limits and preset amounts are stored in AppUtils rather than in this activity.
        AppUtils.minWalletAmount = walletResponse.minAmount
        AppUtils.maxWalletAmount = walletResponse.maxAmount
        AppUtils.defaultWalletAmountList = walletResponse.defaultAmountList

        walletInfoUrl = walletResponse.walletInfoUrl
        rewardsInfoUrl = walletResponse.rewardsInfoUrl
        // The rewards info URL is also stored as earnCoinsUrl, and the wallet info URL as
        // moneyUrl.
        AppUtils.earnCoinsUrl = walletResponse.rewardsInfoUrl

        AppUtils.moneyUrl = walletResponse.walletInfoUrl

        // With no data the balances and kycUpdated keep their previous values and only the
        // empty-transactions state is shown.
        if (walletResponse.data != null) {

            // AppUtils copies of the balances and KYC flag are updated before the views, from the
            // same response.
            AppUtils.walletBalance = walletResponse.data.walletBalance
            AppUtils.rewardsBalance = walletResponse.data.rewardBalance
            AppUtils.kycUpdated = walletResponse.data.kycUpdated!!

            tvWalletBalanceValue.text =
                AppUtils.getIntegerFormattedCurrency(walletResponse.data.walletBalance)
            tvCoinsBalanceValue.text =
                AppUtils.getIntegerFormattedValue(walletResponse.data.rewardBalance).toString()

            // The list is handed to the adapter before visibility is decided, whether or not it is
            // empty.
            transactionsAdapter.addTransactions(walletResponse.data.transactions)

            // A null or empty list shows the placeholder and hides the list, "view all" link and
            // arrow; any entries show the list and hide the placeholder.
            if (walletResponse.data.transactions == null || walletResponse.data.transactions.isEmpty()) {
                rvTransactions.visibility = View.GONE
                viewAll.visibility = View.GONE
                ivRightArrow.visibility = View.GONE
                rlEmptyTransactions.visibility = View.VISIBLE
            } else {
                rvTransactions.visibility = View.VISIBLE
                viewAll.visibility = View.VISIBLE
                ivRightArrow.visibility = View.VISIBLE
                rlEmptyTransactions.visibility = View.GONE
            }

            // Mirrors AppUtils.kycUpdated into the field the llAddMoney click reads.
            kycUpdated = walletResponse.data.kycUpdated!!
        } else {
            rvTransactions.visibility = View.GONE
            viewAll.visibility = View.GONE
            ivRightArrow.visibility = View.GONE
            rlEmptyTransactions.visibility = View.VISIBLE
        }
    }

    /**
     * Called by AddMoneyBottomFragment; the amount is sent as a JSON body, e.g. 500.0 becomes
     * {"amount":500.0}.
     */
    override fun onAmountSelected(amount: Double) {
        showLoading()

        val jsonObject = JsonObject()
        jsonObject.addProperty("amount", amount)

        walletViewModel.addAmountToWallet(jsonObject).observe(this, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        if (resource.data != null) {
                            // Both IDs are required because the Razorpay ID becomes the checkout
                            // order_id and the wallet ID goes into the payment notes.
                            if (resource.data.razorpayId != null && resource.data.walletId != null) {
                                initRazorPay(resource.data)
                            } else {
                                toastMessage("Not available, please tray again later.")
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        handleErrorResponse(resource.errors, resource.code!!)
                    }
                    else -> {

                    }
                }
            }
            hideLoading()
        })
    }

    private fun initRazorPay(addAmountResponse: AddAmountResponse) {
        // A fresh Checkout instance is created for each top-up.
        val co = Checkout()
        co.setKeyID("RAZORPAY_KEY_ID_PLACEHOLDER")
        co.setImage(R.mipmap.ic_launcher_new_round)

        // Falls back to a fixed address when the server sends no email, so the prefill always has
        // an email value.
        val customerEmail = if (addAmountResponse.email.isNullOrEmpty()) "void@razorpay.com"
        else addAmountResponse.email

        try {
            val options = JSONObject()
            // Links the checkout to the order the server created, so the payment is recorded
            // against that order.
            options.put("order_id", addAmountResponse.razorpayId)
            options.put("name", getString(R.string.app_name_new))
            options.put("description", getString(R.string.app_name_new))
            val notes = JSONObject()
            notes.put("wallet_id", addAmountResponse.walletId)
            options.put("notes", notes)

            // Currency is fixed to INR, and the amount is passed exactly as the server returned
            // it.
            options.put("currency", "INR")
            options.put("amount", addAmountResponse.amount)

            val prefill = JSONObject()
            prefill.put("email", customerEmail)
            prefill.put("contact", addAmountResponse.phone)

            options.put("prefill", prefill)
            // Launches checkout; the outcome returns through onPaymentSuccess or onPaymentError on
            // this activity.
            co.open(this, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showFailedPayment() {
        llAddMoneyFailed.visibility = View.VISIBLE
        // The banner is hidden after 3000 ms on the main thread; each failure schedules its own
        // hide.
        Handler(Looper.getMainLooper()).postDelayed({
            llAddMoneyFailed.visibility = View.GONE
        }, 3000)
    }

    /**
     * The name of the function has to be
     * onPaymentSuccess
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        // Reloads the wallet details so the new balance and transaction appear without leaving the
        // screen.
        toastMessage("Successfully added money to your wallet.")
        getWalletDetailsFromServer()
    }

    /**
     * The name of the function has to be
     * onPaymentError
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        // The error code and response are not inspected; every failure shows the same banner.
        showFailedPayment()
    }

    override fun onTransactionSelected(transactionModel: TransactionModel) {
        // A transaction with a null or empty order ID does nothing when tapped.
        if (!transactionModel.orderId.isNullOrEmpty()) {
            if (!transactionModel.orderType.isNullOrEmpty()) {

                // Case-insensitive match, so "Store" or "STORE" opens StoreOrderActivity; any
                // other type opens TrackOrderActivity.
                if (transactionModel.orderType.lowercase() == "store") {
                    startActivity(
                        Intent(this, StoreOrderActivity::class.java).putExtra(
                            "order_id", transactionModel.orderId
                        )
                    )
                } else {
                    startActivity(
                        Intent(this, TrackOrderActivity::class.java).putExtra(
                            "order_id", transactionModel.orderId
                        )
                    )
                }

            } else {
                // A missing order type also opens TrackOrderActivity with the order ID.
                startActivity(
                    Intent(this, TrackOrderActivity::class.java).putExtra(
                        "order_id", transactionModel.orderId
                    )
                )
            }
        }
    }

}
