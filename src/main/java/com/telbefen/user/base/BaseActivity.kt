/*
 * Sets the shared activity layout, binds the content frame and the loading view, and gives
 * subclasses helpers for loading, toasts, snackbars and error messages. Subclasses must call
 * super.onCreate before they touch content_frame or llProgressBar, because both are lateinit and
 * are bound there.
 */
package com.telbefen.user.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.telbefen.user.R

/**
 * Every screen inflates its layout into [content_frame]; [llProgressBar] is the loading view,
 * which a screen may rebind to one of its own.
 */
open class BaseActivity : AppCompatActivity() {

    lateinit var content_frame: FrameLayout
    lateinit var llProgressBar: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        content_frame = findViewById(R.id.content_frame)
        llProgressBar = findViewById(R.id.llProgressBar)
    }

    fun showLoading() {
        llProgressBar.visibility = View.VISIBLE
    }

    fun hideLoading() {
        llProgressBar.visibility = View.GONE
    }

    // The request got no HTTP response.
    fun showError() {
        toastMessage(getString(R.string.base_error_message))
    }

    fun toastMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun showSnackbar(mainTextStringId: Int, actionStringId: Int, listener: View.OnClickListener) {
        // The snackbar stays until it is dismissed or its action is pressed, and it is anchored on
        // the window's content view, not the frame.
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(actionStringId), listener).show()
    }

    // Shows the "message" of the server's error body, or the plain message when there is none.
    fun handleErrorResponse(errors: JsonObject?, code: Int) {
        // Only a primitive "message" is read; a null body, a missing key, an object or array under
        // the key, or an empty string all fall back to the generic message.
        val message = errors?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        toastMessage(if (message.isNullOrEmpty()) getString(R.string.base_error_message) else message)
    }
}
