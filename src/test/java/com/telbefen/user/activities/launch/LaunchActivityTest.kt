/*
 * Checks the start screen's routing and the state it restores. With no access token stored
 * LaunchActivity opens login, and with one it opens the home screen, finishing itself in both
 * cases. For a signed-in start it copies the saved active address and the stored profile's wallet
 * and reward flags into AppUtils' shared fields, which other screens read later.
 */
package com.telbefen.user.activities.launch

import com.telbefen.user.activities.login.LoginActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.database.AppDatabase
import com.telbefen.user.database.profile.Profile
import com.telbefen.user.models.address.AddressModel
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Test
    fun opensLoginForNewUserAndHomeForLoggedInOne() {
        // Builds a new launch screen each time, so the second call sees the token stored between
        // the two calls.
        fun next(): List<Any> {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            // The launch screen must both start its next activity and finish itself, so that back
            // does not return to it.
            return listOf(shadowOf(launch).nextStartedActivity.component!!.className, launch.isFinishing)
        }
        assertEquals(listOf(LoginActivity::class.java.name, true), next())
        Preferences.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "access_token", "token")
        assertEquals(listOf(MainActivity::class.java.name, true), next())
    }

    @Test
    fun signedInStartPutsBackActiveAddressAndWalletFlags() {
        val app = RuntimeEnvironment.getApplication()
        Preferences.setSharedPreferenceString(app, "access_token", "token")
        Preferences.setActiveAddress(app, AddressModel().apply { addressId = 7; address = "12 MG Road" })
        AppDatabase.getInstance(app)!!.profile()!!.insertProfile(Profile().apply { walletEnabled = true; rewardEnabled = true })
        // The fields are cleared first, so the check below can pass only if the launch screen sets
        // them again from Preferences and from the profile table.
        AppUtils.activeAddress = null
        AppUtils.isWalletEnabled = false
        AppUtils.isRewardsEnabled = false
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertEquals(listOf<Any?>(7, "12 MG Road", true, true),
            listOf(AppUtils.activeAddress?.addressId, AppUtils.activeAddress?.address, AppUtils.isWalletEnabled, AppUtils.isRewardsEnabled))
    }
}
