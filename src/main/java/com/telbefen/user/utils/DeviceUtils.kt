/*
 * Reports device and build facts as plain strings and checks screen size, usable width and network
 * state from a given Context or Activity. The object keeps no state, and each call reads the
 * system or BuildConfig at the moment it runs.
 */
package com.telbefen.user.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Insets
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import com.telbefen.user.BuildConfig

object DeviceUtils {
    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to get the size bucket. Returns true only for
     * LARGE or XLARGE, and false for SMALL, NORMAL or UNDEFINED.
     */
    fun isTablet(context: Context): Boolean {
        return ((context.resources.configuration.screenLayout
            and Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                || ((context.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    fun getAppBuildVersion():String{
        // Keeps only the text before the first hyphen. A name with no hyphen comes back whole, and
        // a name starting with a hyphen yields an empty string.
        return BuildConfig.VERSION_NAME.split("-")[0]
    }

    fun getDeviceType(): String {
        return "android"
    }

    fun getDeviceOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getAppVersionCode():String{
        return BuildConfig.VERSION_CODE.toString()
    }

    /** Returns the screen width in pixels, excluding system bar insets on API 30+ */
    fun getScreenWidthNew(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            // Subtracts the left and right system-bar insets, ignoring visibility, so hidden bars
            // still count. For example, bounds of 1080 with insets of 0 and 126 give 954.
            return windowMetrics.bounds.width() - (insets.left + insets.right)

        } else {
            val displayMetrics = DisplayMetrics()
            // Fills the freshly created DisplayMetrics from the default display. No insets are
            // subtracted on this path.
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
    }

    // Checking Connection
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When there is no active network, the capabilities are null, and the method falls
            // through to false.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            if (capabilities != null) {
                // Only cellular, Wi-Fi and Ethernet count, and other transports return false. The
                // check looks at transport type alone, so a connected Wi-Fi network without
                // working internet still returns true.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                ) {
                    return true
                }
            }
            return false
        }
        // Below API 23 the connection is assumed to be available
        return true
    }
}
