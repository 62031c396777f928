/*
 * Runs the whole app as a single Robolectric pass. start() starts the backend and sets its address
 * before any activity is built. It then builds the launcher activity, waits for the intent that
 * activity starts, and builds that screen too. Finally it clicks through the bottom RadioGroup and
 * draws each state to a PNG. build() turns any explicit intent into a fully set-up activity, and
 * save() renders a view off-screen at display size.
 */
package com.talnodex.yuelai

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.RadioGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: the host's part of running the app under Robolectric. It starts the stand-in server,
 * launches the manifest's launcher activity, follows it to the screen it opens, and saves a screenshot of each main
 * tab to the folder in the system property yuelai.screens (default target/screens). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = TestSupport.backend()
        println("stand-in server on port ${server.port()}")
        val app = RuntimeEnvironment.getApplication()
        // Granted up front, so the launched screens find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val start = build(launch)
        println("launched ${start.javaClass.name}")
        var next: Intent? = null
        // Robolectric only records the intent the launcher screen starts. The loop idles the main
        // looper and polls for that intent for up to 30 seconds.
        TestSupport.waitUntil(30) { next = shadowOf(start).nextStartedActivity; next != null }
        val main = build(next!!)
        println("reached ${main.javaClass.name}")
        val dir = File(System.getProperty("yuelai.screens", "target/screens")).apply { mkdirs() }
        val bar = main.findViewById<RadioGroup>(R.id.layout_rg)
        // withIndex pairs each file name with a child position, so the children of layout_rg must
        // come in the order shelf, find, mine.
        for ((i, name) in listOf("shelf", "find", "mine").withIndex()) {
            bar.getChildAt(i).performClick()
            // The first idle runs work posted by the click. The pause lets worker threads go on,
            // and the second idle runs whatever they posted back before the capture.
            TestSupport.waitUntil(5) { true }
            Thread.sleep(1500)
            TestSupport.waitUntil(5) { true }
            val file = File(dir, "$name.png")
            save(main.window.decorView, file)
            println("tab $name: ${file.absolutePath}")
        }
    }

    private fun build(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun save(view: View, file: File) {
        // The decor view is forced to exactly the display size. With the w360dp-h640dp-xhdpi
        // qualifiers that is 720 by 1280 px.
        val width = view.resources.displayMetrics.widthPixels
        val height = view.resources.displayMetrics.heightPixels
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
