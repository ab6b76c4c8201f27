/*
 * Renders the main screen once with native graphics so the saved image holds real pixels, then
 * walks the view tree depth first for its texts.
 */
package com.gmail.develop.dolgikh.chainreact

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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app: MainActivity under Robolectric, its host here. Prints the texts the screen
 * shows and saves the screen as target/main-screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets work posted during setup within the next 100 ms run, so the screen is laid out and
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val screen = activity.window.decorView
        printTexts(screen)
        // The bitmap takes the decor view's laid-out size, so the image covers the whole window.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/main-screen.png")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
