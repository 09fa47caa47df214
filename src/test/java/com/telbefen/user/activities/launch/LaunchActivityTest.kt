package com.telbefen.user.activities.launch

import com.telbefen.user.activities.login.LoginActivity
import com.telbefen.user.activities.main.MainActivity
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
        fun next(): List<Any> {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            return listOf(shadowOf(launch).nextStartedActivity.component!!.className, launch.isFinishing)
        }
        assertEquals(listOf(LoginActivity::class.java.name, true), next())
        Preferences.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "access_token", "token")
        assertEquals(listOf(MainActivity::class.java.name, true), next())
    }
}
