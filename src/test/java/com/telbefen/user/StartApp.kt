/*
 * Drives the app from its launcher entry point to the screen where it settles, one activity at a
 * time. Each pass builds the activity named by the current intent, runs setup, idles the main
 * looper and follows the next activity it started. The loop stops at the first screen that starts
 * none. The 360x640 dp qualifiers fix the screen size, and native graphics mode makes drawing
 * produce real pixels for the PNG.
 */
package com.telbefen.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.telbefen.stub.backend.BackendServer
import com.telbefen.user.activities.launch.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

/**
 * The start command, run on demand only (the pom's surefire excludes it): `mvn -B test -Dtest=StartApp`.
 * Starts the backend stand-in and LaunchActivity as the launcher does, follows the activities it starts to
 * the screen it reaches, writes that screen to target/start.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    @Test
    fun start() {
        BackendServer.start(URI(BuildConfig.BASE_URL).port)
        var intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
        var screen: Activity
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns. Null ends the loop, with screen
            // holding the last activity built.
            intent = shadowOf(screen).nextStartedActivity ?: break
        } while (true)
        writePng(screen.window.decorView, File("target/start.png"))
        println("Screen: ${screen.javaClass.name}")
        visibleTexts(screen.window.decorView).forEach { println("  $it") }
    }

    companion object {
        fun writePng(view: View, file: File) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        /** Texts of the shown text views, an empty field by its hint in brackets. */
        fun visibleTexts(view: View): List<String> = when {
            // A hidden view drops its whole subtree. EditText is tested before TextView because it
            // is one, so an empty field with the hint Name shows as "[Name]".
            !view.isShown -> emptyList()
            view is EditText && view.text.isEmpty() -> listOf("[${view.hint ?: ""}]")
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
