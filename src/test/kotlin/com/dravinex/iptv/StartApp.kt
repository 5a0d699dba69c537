package com.dravinex.iptv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandIns
import java.io.File
import java.time.Duration

/**
 * "Start the app" on this machine, where Robolectric is the Android host. Not a regular test (the
 * name does not match Surefire's patterns): run it with  mvn -q test -Dtest=StartApp  and look at
 * target/app-start/. The server stand-ins start first; the screen is a TV's.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        StandIns.start()
        val out = File("target/app-start").apply { mkdirs() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // let the first seconds of the app run (debounced work, answers from the stand-ins)
            repeat(30) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            compose.waitForIdle()
            println("=== MainActivity ===\n" + compose.onRoot().printToString())
            scenario.onActivity { save(it, File(out, "main.png")) }
        }
    }

    private fun save(activity: Activity, file: File) {
        val v = activity.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath + " " + b.width + "x" + b.height)
    }
}
