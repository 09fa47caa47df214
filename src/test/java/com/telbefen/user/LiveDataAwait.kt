/*
 * Blocks a test until a LiveData emits, driving Robolectric's paused main looper so that work on
 * the main thread runs.
 */
package com.telbefen.user

import android.os.Looper
import androidx.lifecycle.LiveData
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The first value set on this LiveData (null included), idling the paused main looper for up to 10 s. */
fun <T> LiveData<T>.await(): T {
    var set = false
    var value: T? = null
    observeForever { value = it; set = true }
    for (i in 0 until 1000) {
        if (set) break
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads time to post their result before the next idle; 1000
        // rounds bound the wait.
        if (!set) Thread.sleep(10)
    }
    assertTrue("no value set", set)
    @Suppress("UNCHECKED_CAST")
    return value as T
}
