/*
 * Robolectric tests of DeviceUtils. They cover the build version string, tablet detection driven
 * by screen-size resource qualifiers, and whether the active network counts as available depending
 * on its transport types.
 */
package com.telbefen.user.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment;
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun buildVersionDropsTheSuffix() {
        // The expected string must be kept in step with the build's version name.
        assertEquals("3.0.9", DeviceUtils.getAppBuildVersion())
    }

    @Test
    fun tabletOnlyOnLargeScreens() {
        assertFalse(DeviceUtils.isTablet(context))
    }

    @Test
    @Config(qualifiers = "xlarge")
    fun extraLargeScreenIsTablet() {
        assertTrue(DeviceUtils.isTablet(context))
    }

    @Test
    fun networkNeedsCellularWifiOrEthernet() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Capabilities with no transport at all are attached to the active network, so the first
        // false result shows such a network counts as unavailable.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        assertFalse(DeviceUtils.isNetworkAvailable(context))
        // The manager holds this same capabilities object, so adding Wi-Fi to it changes the
        // answer without re-registering it.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(DeviceUtils.isNetworkAvailable(context))
    }
}
