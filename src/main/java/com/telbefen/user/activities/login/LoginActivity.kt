/*
 * Drives sign-in: a phone number either asks the server for an OTP or is sent with a password to
 * the OAuth token call, and both paths meet in getUserProfile once OAuth data exists. That method
 * stores the token and OAuth row and fetches the profile. A pending account with no profile is
 * sent to registration; any other account goes through launch(), whose init data updateProfile and
 * addressList turn into AppUtils flags and two fields. launchActivity then reads those flags to
 * choose the next screen. Users can also skip sign-in or check a delivery location, passing
 * through a fine-location permission check first.
 */
package com.telbefen.user.activities.login

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.telbefen.user.R
import com.telbefen.user.activities.WaitingConfirmActivity
import com.telbefen.user.activities.address.SelectAddressActivity
import com.telbefen.user.activities.locationpick.DeliveryLocationCheckActivity
import com.telbefen.user.activities.locationpick.LocationPickActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.activities.otpverify.OTPVerificationActivity
import com.telbefen.user.activities.passwordreset.PasswordResetActivity
import com.telbefen.user.base.BaseActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.oauth.OAuthModel
import com.telbefen.user.database.profile.Data
import com.telbefen.user.elements.ButtonRegular
import com.telbefen.user.elements.EditTextExtended
import com.telbefen.user.elements.TextViewBold
import com.telbefen.user.elements.TextViewRegular
import com.telbefen.user.models.ProfileResponse
import com.telbefen.user.models.address.AddressListResponse
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.models.init.InitModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.MixPanel
import com.telbefen.user.utils.Preferences
import com.telbefen.user.utils.Resource
import okhttp3.ResponseBody
import java.util.HashMap

/**
 * Every server call goes through LoginViewModel and is observed with this activity as lifecycle
 * owner; each observer shows loading before the call and hides it after handling any delivered
 * result, whatever the status.
 */
class LoginActivity : BaseActivity() {

    lateinit var mViewModel: LoginViewModel
    private lateinit var ivBack: ImageView
    private lateinit var llSkipLogin: LinearLayout
    private lateinit var llPhoneNumberLogin: LinearLayout
    private lateinit var llPasswordLogin: LinearLayout
    private lateinit var rlDeliveryLocationCheck: RelativeLayout
    private lateinit var btn_next: ButtonRegular
    private lateinit var btnLoginWithEmail: ButtonRegular
    private lateinit var tv_register: TextViewBold
    private lateinit var tvLoginWithEmail: TextViewBold
    private lateinit var tvLoginWithPhone: TextViewBold
    private lateinit var tvForgotPassword: TextViewRegular
    private lateinit var ivShowPassword: ImageView
    private lateinit var ivHidePassword: ImageView
    private lateinit var ccp: CountryCodePicker
    private lateinit var phoneNumber: EditTextExtended
    private lateinit var etPassword: EditTextExtended
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; results with any
     * other request code are ignored there.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    /**
     * Written only by updateProfile and read by launchActivity. When init data has no profile it
     * keeps its prior value, false on a fresh screen, so such a user with an address ends on
     * WaitingConfirmActivity.
     */
    private var isProfileActive = false
    /**
     * Sent as the "deliverable" extra to WaitingConfirmActivity; updateProfile sets it to 1 only
     * for an inactive non-individual profile and to 0 otherwise.
     */
    private var mainDeliverable = 0
    /**
     * Registered during onCreate in initialization; launching OTPVerificationActivity through it
     * routes that screen's result back into getUserProfile.
     */
    private lateinit var navigationLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen must be installed before super.onCreate is called.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // The login layout is inflated into the base activity's content_frame container instead of
        // being set with setContentView.
        layoutInflater.inflate(R.layout.activity_login, content_frame)
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // initViews must come first: initialization and setUpClicks touch lateinit views and would
        // throw UninitializedPropertyAccessException before they are bound. initialization also
        // registers the result launcher, which AndroidX allows only before the activity reaches
        // STARTED, so it belongs here.
        initViews()
        initialization()
        setUpClicks()

        // A stored "newLogin" deep-link target is reset as soon as this screen is created, so it
        // is not acted on a second time.
        if (Preferences.getSharedPreferenceString(this, Preferences.DEEP_LINK_NAVIGATION) == "newLogin") {
            Preferences.setSharedPreferenceString(this, Preferences.DEEP_LINK_NAVIGATION, "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Guest preferences survive only if the user came from cart, from home, or a skipped
        // login; with all three flags false they are cleared on every resume.
        if (AppUtils.navigatedFromCart || AppUtils.navigatedFromHome || AppUtils.skippedLogin) {
        } else {
            Preferences.clearGuestUserPrefs(this)
        }
        // The analytics event differs for a visit after skipping login, so the same screen is
        // reported under two names.
        if (AppUtils.skippedLogin) {
            MixPanel.updateEvent("skip_login_phone")
        } else {
            MixPanel.updateEvent("phone")
        }
    }

    /**
     * Initialize views of login activity
     */
    private fun initViews() {
        ivBack = findViewById(R.id.ivBack)
        llSkipLogin = findViewById(R.id.llSkipLogin)
        llPhoneNumberLogin = findViewById(R.id.llPhoneNumberLogin)
        tvLoginWithEmail = findViewById(R.id.tvLoginWithEmail)
        llPasswordLogin = findViewById(R.id.llPasswordLogin)
        etPassword = findViewById(R.id.etPassword)
        ivShowPassword = findViewById(R.id.ivShowPassword)
        ivHidePassword = findViewById(R.id.ivHidePassword)
        tvForgotPassword = findViewById(R.id.tvForgotPassword)
        btnLoginWithEmail = findViewById(R.id.btnLoginWithEmail)
        tvLoginWithPhone = findViewById(R.id.tvLoginWithPhone)
        rlDeliveryLocationCheck = findViewById(R.id.rlDeliveryLocationCheck)
        btn_next = findViewById(R.id.btn_next)
        tv_register = findViewById(R.id.tv_register)
        phoneNumber = findViewById(R.id.phoneNumber)
        ccp = findViewById(R.id.ccp)
    }

    /**
     * Set initial visibility and register the activity result launcher
     */
    private fun initialization() {
        // Initial visibility for phone login
        llPhoneNumberLogin.visibility = View.VISIBLE
        llPasswordLogin.visibility = View.GONE
        llSkipLogin.visibility = View.VISIBLE
        rlDeliveryLocationCheck.visibility = View.VISIBLE
        ivBack.visibility = View.GONE

        // A skipped-login visit hides both the skip and location-check entries and shows the back
        // arrow, whose press is then handled by onBackPressed to open MainActivity.
        if (AppUtils.skippedLogin) {
            llSkipLogin.visibility = View.GONE
            rlDeliveryLocationCheck.visibility = View.GONE
            ivBack.visibility = View.VISIBLE
        }

        // The OTP screen returns RESULT_OK with the verified OAuth data, and the sign-in goes on
        // as after a password login. Any other result leaves login on screen.
        navigationLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // The "oauth" extra is parsed as OAuthModel JSON; result.data!! throws if
                    // RESULT_OK comes back without an Intent.
                    getUserProfile(Gson().fromJson(result.data!!.getStringExtra("oauth"), OAuthModel::class.java))
                }
            }
    }

    /**
     * Set listener functions
     */
    private fun setUpClicks() {
        ivBack.setOnClickListener {
            onBackPressed()
        }

        // Skipping sets skippedLogin before navigating, which changes what onResume,
        // initialization and onBackPressed do afterwards. With fine location already granted it
        // opens DeliveryLocationCheckActivity directly; otherwise the manual-or-automatic dialog
        // is shown first.
        llSkipLogin.setOnClickListener {
            AppUtils.skippedLogin = true
            MixPanel.updateEvent("skip_login")
            if (checkPermissions()) {
                navigateToCheckLocation(true)
            } else {
                navigateToCheckDeliveryLocation()
            }
        }

        btn_next.setOnClickListener {
            verifyPhoneNumber()
        }

        tv_register.setOnClickListener {
            registerUser()
        }

        // Only the visible container changes; both modes read the same phoneNumber and ccp fields,
        // so a typed number is kept when switching.
        tvLoginWithEmail.setOnClickListener {
            llPhoneNumberLogin.visibility = View.GONE
            llPasswordLogin.visibility = View.VISIBLE
        }

        tvLoginWithPhone.setOnClickListener {
            llPhoneNumberLogin.visibility = View.VISIBLE
            llPasswordLogin.visibility = View.GONE
        }

        tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, PasswordResetActivity::class.java))
        }

        btnLoginWithEmail.setOnClickListener {
            validatePasswordLogin()
        }

        ivShowPassword.setOnClickListener {
            showPassword()
        }

        ivHidePassword.setOnClickListener {
            hidePassword()
        }

        // Same routing as the skip entry, but skippedLogin is cleared so the visit counts as a
        // normal, not skipped, login.
        rlDeliveryLocationCheck.setOnClickListener {
            AppUtils.skippedLogin = false
            if (checkPermissions()) {
                navigateToCheckLocation(true)
            } else {
                navigateToCheckDeliveryLocation()
            }
        }
    }

    /**
     * Applies the password mask and swaps the toggle icons
     */
    private fun showPassword() {
        ivShowPassword.visibility = View.GONE
        ivHidePassword.visibility = View.VISIBLE
        etPassword.transformationMethod = PasswordTransformationMethod()
        // Replacing the transformation method resets the cursor, so it is moved back to the end of
        // the text.
        etPassword.setSelection(etPassword.length())
    }

    /**
     * Shows the password as plain text and swaps the toggle icons
     */
    private fun hidePassword() {
        ivShowPassword.visibility = View.VISIBLE
        ivHidePassword.visibility = View.GONE
        etPassword.transformationMethod = SingleLineTransformationMethod()
        etPassword.setSelection(etPassword.length())
    }

    private fun verifyPhoneNumber() {
        // The trim drops every leading and trailing character up to space, control characters
        // included; for example " 5550100\n" becomes "5550100" before validation.
        val phone = phoneNumber.text.toString().trim { it <= ' ' }
        if (LoginValidator.isValidPhoneNumber(phone)) {
            showLoading()
            val headerMap: MutableMap<String, String> = HashMap()
            // The server receives the full international number, the picker's code with plus
            // joined to the digits, e.g. "+1" and "5550100" give "+15550100".
            headerMap["phone"] = ccp.selectedCountryCodeWithPlus + phone
            mViewModel.getOTP(headerMap).observe(this
            ) { apiResponse: Resource<ResponseBody?>? ->
                if (apiResponse != null) {
                    when (apiResponse.status) {
                        Resource.Status.SUCCESS -> {
                            val otpVerify =
                                Intent(this@LoginActivity, OTPVerificationActivity::class.java)
                            // The same full number is passed along so the OTP screen verifies the
                            // number that requested the code.
                            otpVerify.putExtra("username", ccp.selectedCountryCodeWithPlus + phone)
                            navigationLauncher.launch(otpVerify)
                        }
                        Resource.Status.ERROR -> {
                            // apiResponse.code!! throws if an error result arrives without a code.
                            handleErrorResponse(apiResponse.errors, apiResponse.code!!)
                        }
                        else -> {}
                    }
                } else {
                    // A null result shows a generic error; hideLoading below runs after every
                    // branch, including SUCCESS after the OTP screen is launched.
                    showError()
                }
                hideLoading()
            }
        } else {
            showSnackBar("Please Enter Valid Phone number!")
        }
    }

    /**
     * The phone is checked before the password, so when both are invalid only the phone message
     * appears.
     */
    private fun validatePasswordLogin() {
        val phone = phoneNumber.text.toString().trim { it <= ' ' }
        val password = etPassword.text.toString().trim { it <= ' ' }
        if (LoginValidator.isValidPhoneNumber(phone)) {
            if (LoginValidator.isValidPassword(password)) {
                // verifyPasswordLogin reads and trims both fields again rather than receiving the
                // values validated here.
                verifyPasswordLogin()
            } else {
                showSnackBar("Please enter correct password!")
            }
        } else {
            showSnackBar("Please enter registered phone number!")
        }
    }

    /**
     * Function to call API of OAuth token
     */
    private fun verifyPasswordLogin() {
        showLoading()
        val headerMap: MutableMap<String, String> = HashMap()
        // The username is built the same way as the OTP phone header: picker code with plus
        // followed by the trimmed digits.
        headerMap["username"] = ccp.selectedCountryCodeWithPlus + phoneNumber.text.toString().trim { it <= ' ' }
        headerMap["password"] = etPassword.text.toString().trim { it <= ' ' }
        mViewModel.getOAuthToken(headerMap).observe(this
        ) { apiResponse: Resource<OAuthModel>? ->
            if (apiResponse != null) {
                when (apiResponse.status) {
                    Resource.Status.SUCCESS -> {
                        // A SUCCESS status with no body is treated as a failure and shows the
                        // generic error instead of continuing.
                        if (apiResponse.data != null) {
                            getUserProfile(apiResponse.data!!)
                        } else {
                            showError()
                        }
                    }
                    Resource.Status.ERROR -> {
                        handleErrorResponse(apiResponse.errors, apiResponse.code!!)
                    }
                    else -> {}
                }
            } else {
                showError()
            }
            hideLoading()
        }
    }

    /**
     * Function to call API for user profile
     * @param oAuthData OAuth data
     */
    private fun getUserProfile(oAuthData: OAuthModel) {
        // The phone is read from the fields again here, so on the OTP path the number must still
        // be in phoneNumber and ccp when the result returns.
        MixPanel.netcoreLoginEvent(ccp.selectedCountryCodeWithPlus + phoneNumber.text.toString().trim { it <= ' ' })
        Preferences.setSharedPreferenceString(this, Preferences.USER_PHONE, ccp.selectedCountryCodeWithPlus + phoneNumber.text.toString().trim { it <= ' ' })
        // The token is saved to preferences before getProfile is called.
        Preferences.setSharedPreferenceString(this, "access_token", oAuthData.accessToken)

        // Deleting before inserting replaces whatever OAuth data an earlier sign-in left behind
        // with this one.
        AppDatabase.getInstance(this)!!.oAuthDao()!!.deleteOauth()
        AppDatabase.getInstance(this)!!.oAuthDao()!!.insertOauth(oAuthData)

        showLoading()
        mViewModel.getProfile().observe(this) { apiResponse: Resource<ProfileResponse?>? ->
            if (apiResponse != null) {
                when (apiResponse.status) {
                    Resource.Status.SUCCESS -> {
                        // Registration is chosen only when the profile is null and status is
                        // "pending" together; a pending status with a profile, or a null profile
                        // with any other status, goes on to launch(). data!!.data!! throws if the
                        // success body is missing.
                        if (apiResponse.data!!.data!!.profile == null && apiResponse.data!!
                                .data!!.status == "pending"
                        ) {
                            val registration = Intent(this, RegistrationActivity::class.java)
                            // CLEAR_TASK with NEW_TASK removes this screen and everything beneath
                            // it, so back from registration cannot return to login.
                            registration.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            // The reward flag and the full phone number are handed over so
                            // registration continues for the number just signed in.
                            registration.putExtra("reward_enabled", apiResponse.data!!.data!!.rewardEnabled)
                            registration.putExtra("username", ccp.selectedCountryCodeWithPlus + phoneNumber.text.toString().trim { it <= ' ' })
                            startActivity(registration)
                        } else {
                            launch()
                        }
                    }
                    Resource.Status.ERROR -> {
                        handleErrorResponse(apiResponse.errors, apiResponse.code!!)
                    }
                    else -> {}
                }
            } else {
                showError()
            }
            hideLoading()
        }
    }

    private fun getAddressList() {
        showLoading()
        mViewModel.getAddressList().observe(this, object : Observer<Resource<AddressListResponse?>?> {
            override fun onChanged(apiResponse: Resource<AddressListResponse?>?) {
                if (apiResponse != null) {
                    when (apiResponse.status) {
                        Resource.Status.SUCCESS -> {
                            try {
                                val addressList = apiResponse.data!!.data
                                if (addressList == null || addressList.isEmpty()) {
                                    AppUtils.noAddress = true
                                } else {
                                    AppUtils.noAddress = false
                                    if (addressList.size > 1) {
                                        AppUtils.isMultipleAddressPresent = true
                                    } else {
                                        AppUtils.isMultipleAddressPresent = false
                                        AppUtils.activeAddress = addressList[0]
                                        Preferences.setActiveAddress(this@LoginActivity, addressList[0])
                                        if (!addressList[0].deliverable!!) {
                                            AppUtils.isMultipleAddressPresent = true
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                AppUtils.noAddress = true
                            }
                            launchActivity()
                        }
                        Resource.Status.ERROR -> {
                            launchActivity()
                        }
                        else -> {}
                    }
                } else {
                    launchActivity()
                }
                hideLoading()
            }
        })
    }

    /**
     * On success the init data is copied into AppUtils, then updateProfile and addressList set the
     * routing state, then launchActivity picks the screen. Any exception while applying it, such
     * as a !! on a missing profile name or address deliverable flag, is caught and only an error
     * is shown.
     */
    private fun launch() {
        showLoading()
        mViewModel.getLaunch().observe(this, object : Observer<Resource<InitModel?>?> {
            override fun onChanged(apiResponse: Resource<InitModel?>?) {
                if (apiResponse != null) {
                    when (apiResponse.status) {
                        Resource.Status.SUCCESS -> {
                            try {
                                // Contact and WhatsApp values are assigned even when null, while
                                // the flags below are overwritten only when the server sends them,
                                // keeping earlier values otherwise.
                                AppUtils.businessContact = apiResponse.data?.businessContact
                                AppUtils.businessWhatsapp = apiResponse.data?.businessWhatsapp
                                AppUtils.businessWhatsappMessage = apiResponse.data?.businessWhatsappMessage
                                if (apiResponse.data?.isFestiveUpdateEnabled != null) {
                                    AppUtils.isFestiveUpdateEnabled = apiResponse.data!!.isFestiveUpdateEnabled
                                }
                                if (apiResponse.data?.stopNextDayDelivery != null) {
                                    AppUtils.stopNextDayDelivery = apiResponse.data!!.stopNextDayDelivery!!
                                }
                                if (apiResponse.data?.instantDeliveryTitle != null) {
                                    AppUtils.instantDeliveryTitle = apiResponse.data!!.instantDeliveryTitle!!
                                }
                                // updateProfile must run before launchActivity, since it sets
                                // isProfileActive and mainDeliverable, which launchActivity reads.
                                updateProfile(apiResponse.data?.profile)
                                // A null or empty address list sets noAddress, which sends the
                                // user to LocationPickActivity regardless of profile state.
                                addressList(apiResponse.data?.address)
                                if (apiResponse.data?.closedMessage != null) {
                                    AppUtils.shopClosed = apiResponse.data!!.closedMessage!!
                                }
                                // The closed value, null included, is set on the LiveData so
                                // observers get it either way.
                                AppUtils.showTemporarilyClosed.setValue(apiResponse.data?.closed)
                                // This runs after addressList and overrides it: with
                                // isMultipleAddressPresent forced false, an active profile is
                                // routed by the single-address rule on activeAddress. For example,
                                // two addresses and closed=true open MainActivity only if
                                // activeAddress has next-day but no instant delivery, otherwise
                                // SelectAddressActivity.
                                if (apiResponse.data?.closed != null && apiResponse.data!!.closed!!) {
                                    AppUtils.isMultipleAddressPresent = false
                                }
                                // Both item ranges are updated together or neither is, so they
                                // never come from different responses.
                                if (apiResponse.data != null && apiResponse.data!!.itemsRangeInstant != null && apiResponse.data!!.itemsRangeNextDay != null) {
                                    AppUtils.itemsRangeInstant = apiResponse.data!!.itemsRangeInstant!!
                                    AppUtils.itemsRangeNextDay = apiResponse.data!!.itemsRangeNextDay!!
                                }
                                launchActivity()
                            } catch (e: Exception) {
                                // Launch data that cannot be applied keeps the user here instead
                                // of routing on half-updated flags.
                                showError()
                            }
                        }
                        Resource.Status.ERROR -> {
                            // An error with any code other than 522 still routes on, using the
                            // flags as they stood before this call; 522 goes to
                            // handleErrorResponse; an error with no code leaves the user on this
                            // screen.
                            if (apiResponse.code != null && !apiResponse.code!!.equals(522)) {
                                launchActivity()
                            } else if (apiResponse.code != null) {
                                handleErrorResponse(apiResponse.errors, apiResponse.code!!)
                            }
                        }
                        else -> {}
                    }
                } else {
                    // A null result also routes on with the existing flags.
                    launchActivity()
                }
                hideLoading()
            }
        })
    }

    /**
     * A null profile leaves the database, the login flag and both routing fields unchanged.
     */
    private fun updateProfile(profile: Data?) {
        if (profile != null) {
            AppDatabase.getInstance(this)!!.profile()!!.deleteProfile()
            AppDatabase.getInstance(this)!!.userData()!!.deleteUserData()
            AppDatabase.getInstance(this)!!.userData()!!.insertUserData(profile)
            // The login flag is set only here, after the new profile row is stored, and the
            // favourites flag is reset so favourites are loaded again.
            Preferences.setBoolean(this, Preferences.IS_LOGIN, true)
            Preferences.setBoolean(this, Preferences.FAV_UPDATED, false)
            // profile.phone!! and profile.name!! throw when missing; inside launch that exception
            // is caught and an error is shown instead of routing.
            MixPanel.updateUserDetails(
                profile.dataId, profile.phone!!, profile.name!!, null,
                profile.email.toString()
            )
            MixPanel.updateOneSignalUserDetails(
                profile.profile?.profileId, profile.phone!!,
                profile.email, profile.name!!, null
            )
            if (profile.profile != null) {
                Preferences.setSharedPreferenceString(this, Preferences.USER_TYPE, profile.profile!!.userType)
                AppDatabase.getInstance(this)!!.profile()!!
                    .insertProfile(profile.profile!!)
                // A missing wallet or reward flag counts as off.
                AppUtils.isWalletEnabled = profile.profile?.walletEnabled == true
                AppUtils.isRewardsEnabled = profile.profile?.rewardEnabled == true
            } else {
                // A profile without a nested profile is saved with user type "individual".
                Preferences.setSharedPreferenceString(this, Preferences.USER_TYPE, "individual")
            }
            // Both fields are reset on each call so a previous result cannot carry over. Example:
            // status "pending" with userType "Business" lowercases to "business", not
            // "individual", so isProfileActive becomes false and mainDeliverable 1; the same
            // status with "INDIVIDUAL" stays active.
            mainDeliverable = 0
            isProfileActive = true
            if (profile.status != "active" && profile.profile != null &&
                profile.profile!!.userType?.lowercase() != "individual"
            ) {
                isProfileActive = false
                mainDeliverable = 1
            }
        }
    }

    /**
     * Mirrors the init address list into AppUtils: none sets noAddress; several set
     * isMultipleAddressPresent; exactly one becomes activeAddress in AppUtils and preferences.
     * activeAddress is not cleared for empty or multiple lists.
     */
    private fun addressList(addressModels: List<AddressModel>?) {
        if (addressModels == null || addressModels.isEmpty()) {
            AppUtils.noAddress = true
        } else {
            AppUtils.noAddress = false
            if (addressModels.size > 1) {
                AppUtils.isMultipleAddressPresent = true
            } else {
                AppUtils.isMultipleAddressPresent = false
                AppUtils.activeAddress = addressModels[0]
                Preferences.setActiveAddress(this@LoginActivity, addressModels[0])
                // A single undeliverable address is flagged as multiple so launchActivity sends
                // the user to SelectAddressActivity to choose another; deliverable!! throws on
                // null, which launch catches.
                if (!addressModels[0].deliverable!!) {
                    AppUtils.isMultipleAddressPresent = true
                }
            }
        }
    }

    /**
     * Routing is checked in order. No address goes to LocationPickActivity. An active profile with
     * several addresses, or with one undeliverable address, goes to SelectAddressActivity. With
     * one address, MainActivity is opened only when that address has no instant delivery but does
     * have next-day delivery; otherwise, or with no active address, SelectAddressActivity is
     * opened. An inactive profile goes to WaitingConfirmActivity. Every target clears the task.
     */
    private fun launchActivity() {
        // noAddress is checked first, so it takes priority even over an inactive profile.
        if (AppUtils.noAddress) {
            val intent = Intent(this@LoginActivity, LocationPickActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else if (isProfileActive) {
            if (AppUtils.isMultipleAddressPresent) {
                val selectAddress = Intent(this@LoginActivity, SelectAddressActivity::class.java)
                selectAddress.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(selectAddress)
            } else {
                if (AppUtils.activeAddress?.showInstantDelivery == false &&
                    AppUtils.activeAddress?.enableNextDayDelivery == true
                ) {
                    val home = Intent(this@LoginActivity, MainActivity::class.java)
                    home.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(home)
                    // The early return avoids reaching the finish call at the end a second time.
                    finish()
                    return
                } else {
                    val selectAddress = Intent(this@LoginActivity, SelectAddressActivity::class.java)
                    selectAddress.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(selectAddress)
                }
            }
        } else {
            val waitingActivity = Intent(this@LoginActivity, WaitingConfirmActivity::class.java)
            // mainDeliverable comes from updateProfile: 1 for an inactive non-individual profile,
            // 0 otherwise.
            waitingActivity.putExtra("deliverable", mainDeliverable)
            waitingActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(waitingActivity)
        }
        finish()
    }

    /**
     * Function for user registration
     */
    private fun registerUser() {
        // Any stored access token is overwritten before registration starts, unlike the OTP or
        // password paths, which store a fresh one.
        Preferences.setSharedPreferenceString(this, "access_token", "")
        val registration = Intent(this, RegistrationActivity::class.java)
        // Unlike the pending-account route in getUserProfile, no task flags are set, so back from
        // registration returns to this screen; rewards are off and type is "individual".
        registration.putExtra("reward_enabled", false)
        registration.putExtra("user_type", "individual")
        startActivity(registration)
    }

    /**
     * Function to display dialog for fetching location manually or automatically
     */
    private fun navigateToCheckDeliveryLocation() {
        // The dialog offers three exits: close only dismisses it, allow goes through the
        // permission check, and manual entry opens the delivery check with permission marked
        // false.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_auto_manual_location_permission_request)
        dialog.dismiss()

        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val btnAllowPermission = dialog.findViewById<ButtonRegular>(R.id.btnAllowPermission)
        val btnEnterManually = dialog.findViewById<ButtonRegular>(R.id.btnEnterManually)

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        btnAllowPermission.setOnClickListener {
            dialog.dismiss()
            // The permission is checked again here because it may have been granted elsewhere
            // since the dialog opened.
            checkForLocationPermission()
        }
        btnEnterManually.setOnClickListener {
            dialog.dismiss()
            navigateToCheckLocation(false)
        }
        dialog.show()
    }

    /**
     * Function to check location permission
     */
    private fun checkForLocationPermission() {
        if (!checkPermissions()) {
            requestPermissions()
        } else {
            navigateToCheckLocation(true)
        }
    }

    /**
     * Function to check location permission status
     */
    private fun checkPermissions(): Boolean {
        // Only ACCESS_FINE_LOCATION counts, so a grant limited to coarse location is treated as
        // not granted.
        val permissionState = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Function to request location permission
     */
    private fun requestPermissions() {
        // The user's answer is delivered to onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(
            this@LoginActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.size <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is read because exactly one permission is requested.
                navigateToCheckLocation(true)
            } else {
                // On denial, the snackbar action opens the app's system settings page, where the
                // permission can still be granted.
                showSnackbar(R.string.location_permission_denied, R.string.settings
                ) { // Build intent that displays the App settings screen.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts(
                        "package",
                        "com.telbefen.user", null
                    )
                    intent.data = uri
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Function to navigate to delivery location activity
     * @param locationPermissionGranted based on whether permission is granted or not
     */
    private fun navigateToCheckLocation(locationPermissionGranted: Boolean) {
        val locationPick = Intent(this@LoginActivity, DeliveryLocationCheckActivity::class.java)
        // Tells DeliveryLocationCheckActivity whether it may use device location; manual entry
        // passes false.
        locationPick.putExtra("locationPermissionGranted", locationPermissionGranted)
        startActivity(locationPick)
    }

    /**
     * Function to show snackBar
     * @param message message text
     */
    private fun showSnackBar(message: String) {
        // The snackbar takes its parent from btn_next's view hierarchy and is used for both phone
        // and password validation messages.
        Snackbar.make(btn_next, message, Snackbar.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        // Default back handling runs first; for a skipped-login visit MainActivity is then opened
        // and finishAffinity closes the activities below in this task, so back leads home.
        super.onBackPressed()
        if (AppUtils.skippedLogin) {
            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            finishAffinity()
        }
    }
}
