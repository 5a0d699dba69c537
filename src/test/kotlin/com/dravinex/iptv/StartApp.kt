package com.dravinex.iptv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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
 * target/app-start/. The server stand-ins start first; the screen is a TV's. Another activity
 * starts with -Dapp.start=<its class name>, e.g. com.fenvoro.iptv.ui.LoginActivity.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        StandIns.start()
        val name = System.getProperty("app.start")?.takeIf { it.isNotBlank() && !it.startsWith("$") } ?: MainActivity::class.java.name
        val out = File("target/app-start").apply { mkdirs() }
        val intent = Intent().setClassName(ApplicationProvider.getApplicationContext<android.content.Context>(), name)
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            // let the first seconds of the app run (debounced work, answers from the stand-ins)
            repeat(30) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            if (name == MainActivity::class.java.name) {
                compose.waitForIdle()
                println("=== $name ===\n" + compose.onRoot().printToString())
            } else {
                scenario.onActivity { println("=== $name ===\n" + describe(it.window.decorView).joinToString("\n")) }
            }
            scenario.onActivity { save(it, File(out, "main.png")) }
        }
    }

    /** The views that show something, with their id and text. */
    private fun describe(v: View, depth: Int = 0): List<String> {
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val line = "  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") +
            ((v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: "")
        val here = if (v.visibility == View.VISIBLE) listOf(line) else emptyList()
        return here + if (v is ViewGroup && v.visibility == View.VISIBLE) (0 until v.childCount).flatMap { describe(v.getChildAt(it), depth + 1) } else emptyList()
    }

    private fun save(activity: Activity, file: File) {
        val v = activity.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath + " " + b.width + "x" + b.height)
    }
}
