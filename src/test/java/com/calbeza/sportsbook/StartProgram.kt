package com.calbeza.sportsbook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calbeza.gen6.data.GlobalState
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.idleMainUntil
import testsupport.passStartupGate
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testsupport.startStandInServer
import java.io.File
import testsupport.startMainActivity

/**
 * The README's start command (not part of the test suite, whose classes end in "Test"):
 * the stand-in server, then App and MainActivity from the manifest, through the startup gate
 * (network found, location and notifications allowed) to the main screen; prints what is on screen
 * and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun run() {
        val server = startStandInServer()
        try {
            val activity = startMainActivity().get()
            idleMainUntil { GlobalState.store.port != null }
            passStartupGate(activity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val root = activity.window.decorView
            println("On screen (${root.width}x${root.height}), site ${server.baseUrl()}, local proxy port ${GlobalState.store.port}:")
            printTree(root, "  ")

            // Drawn as a device's frames draw it (Robolectric draws no frame, nor runs the pre-draw pass for the views under
            // the Compose host): the pre-draw listeners run (a one-line label scrolls its text into view) and a first frame
            // is drawn (some views, such as the no-network bar, size their parts as they draw); the screenshot is the next.
            root.viewTreeObserver.dispatchOnPreDraw()
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            root.viewTreeObserver.dispatchOnPreDraw()
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
            assertTrue(file.length() > 0)
        } finally {
            server.stop()
        }
    }

    private fun printTree(view: View, indent: String) {
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (view.visibility == View.VISIBLE) "" else " (hidden)"
        println("$indent${view.javaClass.simpleName} ${view.width}x${view.height}$text$shown")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
