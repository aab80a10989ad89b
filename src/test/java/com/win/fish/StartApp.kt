/*
 * The start loop alternates three steps: launch the pending intent, let the main looper run, and
 * capture the screen if the dialog or activity on top has changed. shown holds the last object
 * captured, so each screen is written once. intent is refilled from the current activity's started
 * queue on every pass, so the loop follows the app's own navigation. screenshot() composes the
 * activity and any dialog onto one bitmap, and draw() measures, lays out and centres each view.
 */
package com.win.fish

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import apiserver.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Paths

/**
 * The app's start under Robolectric, its host here (not a test: run it with the README's start
 * command). Starts the API stand-in, launches the manifest's launcher activity, lets time pass on the
 * main looper, starts each activity the app asks for, and writes a PNG of every screen it reaches to
 * target/screens/. -Dstart.seconds sets how long it runs (default 10).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * The directory is created when the instance is built, before any screen is written.
     */
    private val dir = File("target/screens").apply { mkdirs() }
    /**
     * Files are numbered in capture order with two digits, for example 01-SplashActivity.png.
     */
    private var shots = 0

    @Test
    fun start() {
        val server = ApiServer(0, Paths.get("stubs/apiserver")).start()
        // The app reads its API root from the api.base property, so pointing it here routes every
        // request to the local server.
        System.setProperty("api.base", server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        // This is null if the package has no launcher activity, and the loop then only idles.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var shown: Any? = null
        // Seconds become milliseconds: -Dstart.seconds=30 gives an end 30000 ms from now.
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("start.seconds") ?: "10").toLong()
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                // asSubclass throws if the started component is not an Activity.
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(cls, intent).setup().get()
            }
            waitFor(1) { true }
            // Only a dialog that is still showing counts. A dismissed one lets the activity be
            // captured again.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            // The comparison is by identity, so a new activity or a new dialog triggers exactly
            // one capture.
            if (activity != null && (dialog ?: activity) !== shown) {
                shown = dialog ?: activity
                screenshot(activity, dialog?.window?.decorView)
            }
            // nextStartedActivity is null when nothing new was started, and the current activity
            // stays on top.
            intent = activity?.let { shadowOf(it).nextStartedActivity }
        }
        server.stop()
    }

    private fun screenshot(activity: Activity, dialog: View?) {
        // 720 by 1280 pixels is 360dp by 640dp at xhdpi's factor of 2, matching the configured
        // qualifiers.
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(activity.window.decorView, canvas, 720, 1280)
        if (dialog != null) {
            // An alpha of 120 out of 255 dims the activity behind the dialog.
            canvas.drawARGB(120, 0, 0, 0)
            // A 640-pixel width leaves (720 - 640) / 2 = 40 pixels of margin on each side once the
            // dialog is centred.
            draw(dialog, canvas, 640, 1280)
        }
        val file = File(dir, "%02d-%s.png".format(++shots, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }

    private fun draw(view: View, canvas: Canvas, width: Int, height: Int) {
        // The width is exact, while the height may be smaller, so content that wraps keeps its own
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        canvas.save()
        // For example, a 640 by 400 view is shifted by (40, 440) so that it sits centred.
        canvas.translate((720 - view.measuredWidth) / 2f, (1280 - view.measuredHeight) / 2f)
        view.draw(canvas)
        // Restoring the canvas keeps this shift from affecting the next view drawn on it.
        canvas.restore()
    }
}
