/*
 * Entry screen with no layout. It picks the first destination from stored preferences and
 * finishes, so Back never returns to it. Only for a signed-in user does it first restore the
 * app-wide state in AppUtils that other screens read.
 */
package com.telbefen.user.activities.launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.telbefen.user.activities.login.LoginActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences

/**
 * The launcher: login for a new user, home for one with a stored token, after putting back what the
 * sign-in saved: the active address and the stored profile's wallet and reward flags.
 */
class LaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loggedIn = Preferences.getSharedPreferenceString(this, "access_token").isNotEmpty()
        if (loggedIn) {
            AppUtils.activeAddress = Preferences.getActiveAddress(this)
            // If no profile row is stored, the wallet and reward flags keep whatever values
            // AppUtils already holds.
            AppDatabase.getInstance(this)!!.profile()!!.getStoredProfile()?.let {
                AppUtils.isWalletEnabled = it.walletEnabled == true
                AppUtils.isRewardsEnabled = it.rewardEnabled == true
            }
        }
        startActivity(Intent(this, if (loggedIn) MainActivity::class.java else LoginActivity::class.java))
        finish()
    }
}
