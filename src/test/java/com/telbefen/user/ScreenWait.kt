/*
 * Shared Robolectric helpers for the app's tests. waitUntil polls the paused main looper, and
 * freshBackend starts and resets BackendServer on the port taken from BASE_URL. The Activity
 * extensions wait for a started activity or for a snackbar text. Every wait goes through
 * waitUntil, so a condition that never holds fails the test after about 10 seconds.
 */
package com.telbefen.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telbefen.stub.backend.BackendServer
import com.telbefen.user.utils.Preferences
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** Idles the paused main looper until [done] holds (the stand-in answers on its own thread), for up to 10 s. */
fun waitUntil(done: () -> Boolean) {
    for (i in 0 until 1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** The stand-in afresh; with [phone], that seeded user is signed in as the login stores it. */
fun freshBackend(phone: String? = null) {
    BackendServer.start(URI(BuildConfig.BASE_URL).port)
    BackendServer.reset()
    if (phone != null) {
        // The token is stored under "access_token" before any screen is built, so activities
        // created afterwards start signed in.
        Preferences.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "access_token", BackendServer.tokenFor(phone))
    }
}

/** The next activity [activity] starts, once it has started one. */
fun Activity.awaitStarted(): Intent {
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** Waits for a snackbar with [text] (older ones may still be on screen). */
fun Activity.awaitSnackbar(text: String) = waitUntil { texts(window.decorView, com.google.android.material.R.id.snackbar_text).contains(text) }

/**
 * Walks the tree depth first, collecting the text of every TextView with this id, whether shown or
 * not. A view that is not a group contributes only itself.
 */
private fun texts(view: View, id: Int): List<String> =
    (if (view.id == id && view is TextView) listOf(view.text.toString()) else emptyList()) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it), id) } } ?: emptyList())
