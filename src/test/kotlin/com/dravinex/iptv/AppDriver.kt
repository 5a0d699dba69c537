package com.dravinex.iptv

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenvoro.iptv.vpn.VpnManager
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandIns
import java.time.Duration

/** Test helpers that drive the app as a user would. */
val appContext: Context get() = ApplicationProvider.getApplicationContext()

val userPrefs get() = appContext.getSharedPreferences("dravinex_user_prefs", Context.MODE_PRIVATE)

/**
 * The app under test: the server stand-ins are started (and reset) first, and every activity the
 * test launches is closed after it.
 */
class AppRule : TestRule {
    val compose = createEmptyComposeRule()
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            StandIns.start()
            // FileProvider keeps each authority's roots for the life of the process, but every test
            // here gets new app folders
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            try {
                base.evaluate()
            } finally {
                scenarios.forEach { it.close() }
                // the device's VPN (the ics-openvpn stand-in) is down again for the next test
                IOpenVPNServiceInternal.Stub.asInterface(null).stopVPN(false)
            }
        }
    }, description)

    fun <A : Activity> launch(cls: Class<A>): ActivityScenario<A> = ActivityScenario.launch(cls).also { scenarios += it }

    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { scenarios += it }

    /** Starts the app with saved credentials: it logs in by itself and shows home. */
    fun launchHome(username: String = "demo", password: String = "demo123"): ActivityScenario<MainActivity> {
        userPrefs.edit().putString("username", username).putString("password", password).commit()
        return launch(MainActivity::class.java).also { compose.waitForText("Connesso come $username") }
    }
}

/** The next activity the app started, from the activity itself or from another of its contexts. */
fun ActivityScenario<*>.nextStartedActivity(): Intent? {
    var intent: Intent? = null
    if (state != androidx.lifecycle.Lifecycle.State.DESTROYED) onActivity { intent = shadowOf(it).nextStartedActivity }
    return intent ?: shadowOf(appContext as Application).nextStartedActivity
}

/** Waits for the app to start an activity from [scenario]'s screens. */
fun ComposeTestRule.awaitStartedActivity(scenario: ActivityScenario<*>): Intent {
    var intent: Intent? = null
    await(5_000) { scenario.nextStartedActivity().also { intent = it } != null }
    return intent!!
}

/** For the View screens: the rows of a list, laid out on an area large enough for all of them. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1200, 4000)
    return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

/** For the View screens: the texts shown in a view and its children, in order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** For the View screens: the first view under this one that shows [text], or that [matches]. */
fun View.findText(text: String): View? = find { it is TextView && it.text.toString() == text }

fun View.find(matches: (View) -> Boolean): View? = when {
    matches(this) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(matches) }
    else -> null
}

/** The media3 player behind the screen's PlayerView (the player screen, or the live preview). */
fun playerOf(scenario: ActivityScenario<out Activity>): Player {
    var player: Player? = null
    scenario.onActivity { player = (it.window.decorView.find { v -> v is PlayerView } as PlayerView).player }
    return player!!
}

/** The other version's VPN: VpnManager.connect waits for the tunnel's broadcast, which the main looper delivers. */
fun connectFenvoroVpn(): Result<Unit> {
    var result: Result<Unit>? = null
    Thread { result = runBlocking { VpnManager.connect(appContext) } }.start()
    awaitMain(25_000) { result != null }
    return result!!
}

/** What the system does with the service intents the app started: the VPN service runs them. */
fun deliverStartedServices() {
    while (true) {
        val intent = shadowOf(appContext as Application).nextStartedService ?: return
        Robolectric.buildService(OpenVPNService::class.java, intent).create().startCommand(0, 1)
    }
}

/** For the View screens: runs the main looper, with the clock moving, until [condition] holds. */
fun awaitMain(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Condition still not satisfied after $timeoutMs ms")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Waits, letting Compose's clock run, until [condition] holds. */
fun ComposeTestRule.await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("Condition still not satisfied after $timeoutMs ms")
        mainClock.advanceTimeBy(100)
        Thread.sleep(10)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    await(timeoutMs) { hasText(text, substring) }

fun ComposeTestRule.hasText(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/**
 * Lets the app's clock run, so delayed work (debounce, periodic saves) comes due; background work
 * (network, the player's threads) gets real time in between.
 */
fun ComposeTestRule.advance(ms: Long) {
    var left = ms
    while (left > 0) {
        val step = minOf(left, 500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        mainClock.advanceTimeBy(step)
        Thread.sleep(20)
        left -= step
    }
}
