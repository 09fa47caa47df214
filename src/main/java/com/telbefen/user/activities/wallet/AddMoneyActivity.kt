/*
 * Lets the user pick or type an amount, checks it against the wallet limits held in AppUtils, asks
 * the server through WalletViewModel to create an order, and then opens Razorpay checkout for that
 * order. Tapping a preset amount calls back into onAmountSelected, which adds that amount to the
 * typed value. The Continue button validates the amount and calls addAmountToWallet, whose
 * observer passes a usable response on to initRazorPay. Razorpay reports the result through
 * onPaymentSuccess, which closes the screen, or through onPaymentError, which only shows a toast.
 */
package com.telbefen.user.activities.wallet

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.telbefen.user.R
import com.telbefen.user.adapters.wallet.AddAmountAdapter
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.EditTextExtended
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.interfaces.AddAmountInterface
import com.telbefen.user.models.wallet.AddAmountResponse
import com.telbefen.user.models.wallet.DefaultAmountModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.RecursiveMethods
import com.telbefen.user.utils.Resource
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements AddAmountInterface so the preset list can call onAmountSelected, and
 * PaymentResultWithDataListener so checkout results are delivered back to this activity.
 */
class AddMoneyActivity : BaseActivity(), AddAmountInterface, PaymentResultWithDataListener {
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var ivBack: ImageView
    private lateinit var tvCurrentBalance: TextViewBold
    private lateinit var minMaxAmount: TextViewRegular
    private lateinit var etAmount: EditTextExtended
    private lateinit var rvAmountList: RecyclerView
    private lateinit var btnContinue: ButtonRegular
    private lateinit var addAmountAdapter: AddAmountAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager


    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, which is the order the androidx splash screen library
        // expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // The layout goes into content_frame from BaseActivity instead of replacing the whole
        // content view.
        layoutInflater.inflate(R.layout.activity_add_money, content_frame)
        walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]
        // initViews must run first, because the later setup calls read lateinit views that would
        // otherwise throw UninitializedPropertyAccessException.
        initViews()
        setUpClicks()
        setUpRecyclerView()
        initValues()
        MixPanel.updateEvent("wallet_add_money")
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initViews() {
        ivBack = findViewById(R.id.ivBack)
        tvCurrentBalance = findViewById(R.id.tvCurrentBalance)
        minMaxAmount = findViewById(R.id.minMaxAmount)
        etAmount = findViewById(R.id.etAmount)
        rvAmountList = findViewById(R.id.rvAmountList)
        btnContinue = findViewById(R.id.btnContinue)
    }

    private fun setUpClicks() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        btnContinue.setOnClickListener {
            val amt = etAmount.text.toString().trim()
            if (amt.isNotEmpty()) {
                try {
                    var amount = amt.toDouble()
                    try {
                        // If formatting throws, the plain parsed value is kept and validation
                        // still runs on it.
                        amount = AppUtils.getFormattedDoubleValue(amount)
                    } catch (_: Exception) {
                    }
                    // Rejects an amount that is outside the allowed range before the balance is
                    // considered; if the minimum were 100, an entry of 50 would stop here.
                    if (amount < AppUtils.minWalletAmount || amount > AppUtils.maxWalletAmount) {
                        if (amount < AppUtils.minWalletAmount) {
                            toastMessage("${AppUtils.getFormattedCurrency(AppUtils.minWalletAmount)} is minimum amount to add.")
                        } else if (amount > AppUtils.maxWalletAmount) {
                            toastMessage("Wallet balance should not be more than ${getString(R.string.currency_type)} ${AppUtils.maxWalletAmount}")
                        }
                        return@setOnClickListener
                    }
                    // The sum with the current balance is checked separately: with a balance of
                    // 9500 and a maximum of 10000, an entry of 1000 is in range on its own but
                    // gives 10500, so it is rejected.
                    if (AppUtils.walletBalance + amount > AppUtils.maxWalletAmount) {
                        toastMessage("Wallet balance should not be more than ${getString(R.string.currency_type)} ${AppUtils.maxWalletAmount}")
                        return@setOnClickListener
                    }
                    hideKeyboard()
                    addAmountToWallet(amount)
                } catch (_: NumberFormatException) {
                    toastMessage("Enter valid amount and proceed")
                }
            } else {
                toastMessage("Enter an amount to add to wallet")
            }
        }
    }

    private fun setUpRecyclerView() {
        // Builds one model per entry in defaultWalletAmountList and keeps the list order for the
        // horizontal preset row.
        val amountModels = ArrayList<DefaultAmountModel>()
        for (amount in AppUtils.defaultWalletAmountList) {
            val model = DefaultAmountModel()
            model.amount = amount
            amountModels.add(model)
        }
        // The activity is passed twice, once as the context and once as the AddAmountInterface
        // callback.
        addAmountAdapter = AddAmountAdapter(this, amountModels, this)
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvAmountList.layoutManager = linearLayoutManager
        rvAmountList.itemAnimator = DefaultItemAnimator()
        rvAmountList.adapter = addAmountAdapter
    }

    private fun initValues() {
        tvCurrentBalance.text = AppUtils.getFormattedCurrency(AppUtils.walletBalance)
        val minAmount = AppUtils.getFormattedCurrency(AppUtils.minWalletAmount)
        val maxAmount = AppUtils.getFormattedCurrency(AppUtils.maxWalletAmount)
        minMaxAmount.text = "Min $minAmount - Max $maxAmount"
    }

    private fun addAmountToWallet(amount: Double) {
        showLoading()
        val params = JsonObject()
        params.addProperty("amount", amount)
        // SUCCESS starts checkout only when data is present. ERROR goes to handleErrorResponse,
        // and any other status does nothing.
        walletViewModel.addAmountToWallet(params).observe(this) { addAmountResponseResource ->
            if (addAmountResponseResource != null) {
                when (addAmountResponseResource.status) {
                    Resource.Status.SUCCESS -> {
                        if (addAmountResponseResource.data != null) {
                            // Both ids are required because the checkout options use them as
                            // order_id and as the wallet_id note.
                            if (addAmountResponseResource.data.razorpayId != null && addAmountResponseResource.data.walletId != null) {
                                initRazorPay(addAmountResponseResource.data)
                            } else {
                                toastMessage("Not available, please tray again later.")
                            }
                        }
                    }

                    Resource.Status.ERROR -> handleErrorResponse(
                        addAmountResponseResource.errors,
                        addAmountResponseResource.code!!
                    )

                    else -> {}
                }
            }
            // Runs for every emission, including a null one, so the loader is dismissed whatever
            // status arrives.
            hideLoading()
        }
    }

    private fun initRazorPay(data: AddAmountResponse) {
        // initialize Razorpay account.
        val checkout = Checkout()

        // set your id as below
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
        // set image
        checkout.setImage(R.mipmap.ic_launcher_new_round)
        // When the response has no email, a fixed fallback address is put into the prefill so the
        // field is never empty.
        var email = data.email
        if (email.isNullOrEmpty()) {
            email = "void@razorpay.com"
        }
        // initialize json object
        try {
            val options = JSONObject()
            // order_id links checkout to the order the server created, and notes carries the
            // wallet id along with the payment.
            options.put("order_id", data.razorpayId)
            options.put("name", getString(R.string.app_name_new))
            options.put("description", getString(R.string.app_name_new))
            val notes = JSONObject()
            notes.put("wallet_id", data.walletId)
            options.put("notes", notes)
            options.put("currency", "INR")
            // The charged amount comes from the server response, not from the value typed on
            // screen.
            options.put("amount", data.amount)

            // set email and phone number
            val preFill = JSONObject()
            preFill.put("email", email)
            preFill.put("contact", data.phone)
            options.put("prefill", preFill)
            // The allowed payment methods are supplied by RecursiveMethods.getValidPaymentMethods.
            options.put("method", RecursiveMethods.getValidPaymentMethods())

            // open Razorpay checkout activity
            checkout.open(this, options)
        } catch (e: JSONException) {
            // On a JSONException, checkout never opens and the user gets no message; only the
            // stack trace is printed.
            e.printStackTrace()
        }
    }

    private fun hideKeyboard() {
        // Focus is cleared first, then the soft keyboard is closed using the field's window token.
        etAmount.clearFocus()
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etAmount.windowToken, 0)
    }

    override fun onAmountSelected(amount: Double) {
        // Blank or unparsable text counts as 0, so a preset tap always yields a number. For
        // example, "500" plus a preset of 1000 gives 1500.0.
        var displayVal = 0.0
        try {
            displayVal = etAmount.text.toString().trim().toDouble()
        } catch (_: NumberFormatException) {
        }
        displayVal += amount
        // Uses the same balance-plus-amount cap as Continue: with a balance of 9000 and a maximum
        // of 10000, that 1500.0 would be rejected and the field left as it was.
        if (AppUtils.walletBalance + displayVal > AppUtils.maxWalletAmount) {
            toastMessage("Wallet balance should not be more than ${getString(R.string.currency_type)} ${AppUtils.maxWalletAmount}")
            return
        }
        etAmount.setText(displayVal.toString())
        // Moves the cursor to the end of the new text so further typing appends.
        etAmount.setSelection(displayVal.toString().length)
    }

    // payment listeners
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        // The activity closes right after the toast, and nothing here refreshes the balance.
        toastMessage("Successfully added money to your wallet")
        finish()
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        // The screen stays open, so the user can try again with the same or a different amount.
        toastMessage("Adding amount to wallet failed")
    }
}
