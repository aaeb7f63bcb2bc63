/*
 * Drives the app from its launcher activity through each screen it opens, under Robolectric with
 * native graphics so that the final screen can be drawn. launch() idles the main looper step by
 * step. At each step it agrees to or dismisses any showing dialog and opens each started activity,
 * printing the visible texts that texts() gathers. It stops after 100 steps in a row without a new
 * activity.
 */
package com.dorvania.benniu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host, Robolectric, as the manifest's launcher entry, against the server
 * ApiConfig names (the stand-in of stubs/server, see README). Agrees to the terms when asked,
 * prints every screen it reaches and writes target/last-screen.png. Not part of the test run:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The !! fails the run when no activity in this package answers MAIN with the LAUNCHER
        // category.
        val name = context.packageManager.resolveActivity(main, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        var activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, main).setup().get()
        println("screen: ${activity.javaClass.simpleName} ${texts(activity.window.decorView)}")
        // Counts steps since the last new screen. Each step sleeps 20 ms of real time so
        // background threads can run, then runs 100 ms of looper time, so 100 quiet steps are 10 s
        // of app time.
        var quiet = 0
        while (quiet < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            quiet++
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                println("dialog: ${texts(dialog.window!!.decorView)}")
                // Agrees through the tvAgree view when the dialog has one; any other showing
                // dialog is dismissed so the flow can go on.
                dialog.findViewById<View>(R.id.tvAgree)?.performClick() ?: dialog.dismiss()
            }
            // The intent is taken off the queue, so each start is followed once.
            val next = shadowOf(activity).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("screen: ${activity.javaClass.simpleName} ${texts(activity.window.decorView)}")
            quiet = 0
        }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/last-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("last screen written to ${out.absolutePath}")
    }

    /**
     * Walks the tree depth first in child order, and a view that is not VISIBLE drops its whole
     * subtree. A TextView gives its text, else its hint, else nothing; for example, an empty field
     * hinted "Phone" yields ["Phone"].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString() ?: "" }).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
