/*
 * Checks the login screen against the BackendServer that freshBackend sets up: the phone OTP
 * request, the OTP result coming back, the password login and its routing by account, the input
 * error messages, the panel switching, and the skip-login location flow. Most steps click views
 * and then wait, through the shared await helpers, for a snackbar, a toast or the next started
 * intent, because the server answers asynchronously. setUp resets AppUtils.skippedLogin, because
 * the skip tests set it and it would otherwise carry over. Outcomes are read from started intents,
 * Preferences, AppUtils fields and the Room database.
 */
package com.telbefen.user.activities.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.otps
import com.telbefen.stub.backend.str
import com.telbefen.user.R
import com.telbefen.user.activities.WaitingConfirmActivity
import com.telbefen.user.activities.address.SelectAddressActivity
import com.telbefen.user.activities.locationpick.DeliveryLocationCheckActivity
import com.telbefen.user.activities.locationpick.LocationPickActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.activities.otpverify.OTPVerificationActivity
import com.telbefen.user.activities.passwordreset.PasswordResetActivity
import com.telbefen.user.await
import com.telbefen.user.awaitSnackbar
import com.telbefen.user.awaitStarted
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.freshBackend
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import com.telbefen.user.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshBackend()
        // The skip-login tests set this static flag; clearing it keeps the login screen's first
        // layout the same in every test.
        AppUtils.skippedLogin = false
    }

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Both fields are always written, so calling this without a password empties the password
     * field.
     */
    private fun LoginActivity.type(phone: String, password: String = "") {
        findViewById<EditText>(R.id.phoneNumber).setText(phone)
        findViewById<EditText>(R.id.etPassword).setText(password)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Checks only the view's own visibility, not its parents', unlike isShown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun otpRequestOpensOtpScreenAndInvalidPhoneIsRefused() {
        val login = login()
        // Five digits is too short and is refused before any request is made.
        login.type("98765")
        login.click(R.id.btn_next)
        login.awaitSnackbar("Please Enter Valid Phone number!")

        login.type("9876543210")
        login.click(R.id.btn_next)
        val otp = login.awaitStarted()
        assertEquals(OTPVerificationActivity::class.java.name, otp.component!!.className)
        // The ten-digit number goes to the OTP screen with the +91 prefix added.
        assertEquals("+919876543210", otp.getStringExtra("username"))
    }

    /** The OTP screen's verified token goes on through the password login's chain: pending business user 2 waits. */
    @Test
    fun otpSignInGoesOnAsPasswordLogin() {
        val login = login()
        login.type("9812345678")
        login.click(R.id.btn_next)
        val otp = login.awaitStarted()
        // Stands in for the OTP screen: it verifies the code the BackendServer issued for this
        // number through LoginViewModel and keeps the returned token.
        val oauth = LoginViewModel().verifyOTP(mapOf("username" to "+919812345678", "otp" to otps(BackendServer.state).str("+919812345678")!!)).await()
        // Returns the token as JSON under oauth, in the form the OTP screen sends back, so the
        // login screen carries on as after a password login.
        shadowOf(login).receiveResult(otp, Activity.RESULT_OK, Intent().putExtra("oauth", Gson().toJson(oauth!!.data)))
        val waiting = login.awaitStarted()
        // A business account waiting for approval lands on the waiting screen with deliverable 1,
        // yet is already marked as logged in with its user type saved.
        assertEquals(listOf<Any?>(WaitingConfirmActivity::class.java.name, 1, true, "business"),
            listOf(waiting.component!!.className, waiting.getIntExtra("deliverable", -1), Preferences.getBoolean(app, Preferences.IS_LOGIN),
                Preferences.getSharedPreferenceString(app, Preferences.USER_TYPE)))
        AppDatabase.getInstance(app)!!.openHelper.readableDatabase.query("SELECT name FROM userData").use { it.moveToFirst(); assertEquals("Ravi Stores", it.getString(0)) }
    }

    @Test
    fun passwordLoginRoutesByProfileAndAddresses() {
        // Each call builds a fresh login screen, switches to the password panel, types the
        // credentials and returns the next started intent.
        fun passwordLogin(phone: String, password: String) = login().apply {
            click(R.id.tvLoginWithEmail)
            type(phone, password)
            click(R.id.btnLoginWithEmail)
        }.awaitStarted()

        assertEquals(MainActivity::class.java.name, passwordLogin("9876543210", "secret123").component!!.className)
        val db = AppDatabase.getInstance(app)!!.openHelper.readableDatabase
        val token = Preferences.getSharedPreferenceString(app, "access_token")
        // The stored access token must map to user 1 in the BackendServer's token table.
        assertEquals(1, BackendServer.state.tokens[token])
        db.query("SELECT accessToken FROM oauth").use { it.moveToFirst(); assertEquals(token, it.getString(0)) }
        db.query("SELECT name FROM userData").use { it.moveToFirst(); assertEquals("Asha Rao", it.getString(0)) }
        // A full login also copies settings and profile flags into AppUtils, including the active
        // address.
        assertEquals(listOf("Xpress", "+918000000000", true, true, "12 MG Road, Bengaluru 560001"),
            listOf(AppUtils.instantDeliveryTitle, AppUtils.businessContact, AppUtils.isWalletEnabled, AppUtils.isRewardsEnabled, AppUtils.activeAddress!!.address))

        // Each seeded account leads somewhere else: one to the address list, one to the map
        // picker, a pending business account to the waiting screen, and an unknown number to
        // registration.
        assertEquals(SelectAddressActivity::class.java.name, passwordLogin("9900000003", "home1234").component!!.className)
        assertEquals(LocationPickActivity::class.java.name, passwordLogin("9900000004", "kiran123").component!!.className)
        val waiting = passwordLogin("9812345678", "shop4567")
        assertEquals(WaitingConfirmActivity::class.java.name, waiting.component!!.className)
        assertEquals(1, waiting.getIntExtra("deliverable", -1))
        val registration = passwordLogin("9900000005", "fresh123")
        assertEquals(RegistrationActivity::class.java.name, registration.component!!.className)
        // Registration receives the +91 number and the reward flag from the login answer.
        assertEquals(listOf<Any?>("+919900000005", true), listOf(registration.getStringExtra("username"), registration.extras!!["reward_enabled"]))

        // A closed shop, several addresses and no active one, a profile without its wallet flag.
        AppUtils.activeAddress = null
        // Edits the BackendServer's live state, so the next login reads a closed shop and a
        // profile without the wallet flag.
        BackendServer.state.settings().addProperty("closed", true)
        BackendServer.state.list("users").map { it.asJsonObject }.first { it.str("phone") == "+919900000003" }
            .getAsJsonObject("profile").remove("walletEnabled")
        assertEquals(SelectAddressActivity::class.java.name, passwordLogin("9900000003", "home1234").component!!.className)
        // A missing walletEnabled in the profile leaves the wallet switched off.
        assertFalse(AppUtils.isWalletEnabled)
    }

    @Test
    fun passwordLoginBadInputMessages() {
        val login = login()
        login.click(R.id.tvLoginWithEmail)
        // Two digits fail the phone check before the password is looked at.
        login.type("12", "secret123")
        login.click(R.id.btnLoginWithEmail)
        login.awaitSnackbar("Please enter registered phone number!")

        // A well-formed number with a short password gets the password message, again without
        // reaching the server.
        login.type("9876543210", "abc")
        login.click(R.id.btnLoginWithEmail)
        login.awaitSnackbar("Please enter correct password!")

        login.type("9876543210", "wrong-password")
        login.click(R.id.btnLoginWithEmail)
        // A wrong but well-formed password is sent, and the server's refusal text comes back as a
        // toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "These credentials do not match our records." }
    }

    @Test
    fun panelsPasswordToggleRegisterAndForgotPassword() {
        val login = login()
        // The phone panel, skip and delivery-check entries are shown at first, while the password
        // panel and back arrow are hidden.
        assertEquals(listOf(true, false, true, true, false),
            listOf(R.id.llPhoneNumberLogin, R.id.llPasswordLogin, R.id.llSkipLogin, R.id.rlDeliveryLocationCheck, R.id.ivBack).map { login.shown(it) })
        login.click(R.id.tvLoginWithEmail)
        assertEquals(listOf(false, true), listOf(login.shown(R.id.llPhoneNumberLogin), login.shown(R.id.llPasswordLogin)))

        val password = login.findViewById<EditText>(R.id.etPassword)
        login.click(R.id.ivHidePassword)
        // Hiding swaps the password transformation for plain single-line text and swaps which eye
        // icon is visible.
        assertTrue(password.transformationMethod is SingleLineTransformationMethod && login.shown(R.id.ivShowPassword))
        login.click(R.id.ivShowPassword)
        assertTrue(password.transformationMethod is PasswordTransformationMethod && login.shown(R.id.ivHidePassword))

        login.click(R.id.tvForgotPassword)
        assertEquals(PasswordResetActivity::class.java.name, login.awaitStarted().component!!.className)
        login.click(R.id.tvLoginWithPhone)
        assertEquals(listOf(true, false), listOf(login.shown(R.id.llPhoneNumberLogin), login.shown(R.id.llPasswordLogin)))

        // A leftover token is stored so the check below can show that registering clears it to an
        // empty string.
        Preferences.setSharedPreferenceString(app, "access_token", "old")
        login.click(R.id.tv_register)
        val registration = login.awaitStarted()
        // Registration from the login screen starts as an individual with rewards off.
        assertEquals(listOf<Any?>(RegistrationActivity::class.java.name, "individual", false, ""),
            listOf(registration.component!!.className, registration.getStringExtra("user_type"),
                registration.extras!!["reward_enabled"], Preferences.getSharedPreferenceString(app, "access_token")))
    }

    @Test
    fun skipLoginPermissionDialogDeniedGrantedAndManual() {
        val login = login()
        login.click(R.id.llSkipLogin)
        assertTrue(AppUtils.skippedLogin)
        // Skipping shows a dialog, and its allow button asks for fine location.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAllowPermission).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(login).lastRequestedPermission.requestedPermissions[0])

        // Called directly with request code 34, since Robolectric does not answer the permission
        // request by itself.
        login.onRequestPermissionsResult(34, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        login.awaitSnackbar(app.getString(R.string.location_permission_denied))
        login.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val settings = login.awaitStarted()
        // The denial snackbar's action opens this app's details page in system settings.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.telbefen.user"), listOf(settings.action, settings.dataString))

        login.onRequestPermissionsResult(34, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val granted = login.awaitStarted()
        assertEquals(DeliveryLocationCheckActivity::class.java.name, granted.component!!.className)
        // A granted permission opens the delivery check, telling it that location may be used.
        assertTrue(granted.getBooleanExtra("locationPermissionGranted", false))

        // The delivery-check entry clears the skip flag that the skip entry set.
        login.click(R.id.rlDeliveryLocationCheck)
        assertFalse(AppUtils.skippedLogin)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEnterManually).performClick()
        // Entering the location manually opens the delivery check without permission.
        assertFalse(login.awaitStarted().getBooleanExtra("locationPermissionGranted", true))
    }

    @Test
    fun skippedUserWithPermissionChecksDirectlyAndGoesBackHome() {
        // Granting the permission beforehand means skipping opens the delivery check straight
        // away, with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val login = login()
        login.click(R.id.llSkipLogin)
        assertTrue(login.awaitStarted().getBooleanExtra("locationPermissionGranted", false))

        // A second login screen, opened after the first one's skip, hides skip and delivery check
        // and shows a back arrow.
        val again = login()
        assertEquals(listOf(false, false, true), listOf(R.id.llSkipLogin, R.id.rlDeliveryLocationCheck, R.id.ivBack).map { again.shown(it) })
        again.click(R.id.ivBack)
        assertEquals(MainActivity::class.java.name, again.awaitStarted().component!!.className)
        // Back opens the home screen and finishes the login screen.
        assertTrue(again.isFinishing)
    }
}
