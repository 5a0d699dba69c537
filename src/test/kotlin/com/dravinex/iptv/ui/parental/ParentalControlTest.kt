/*
 * Sets up parental control from home and checks that only a valid, confirmed PIN is saved and that
 * blocked categories then ask for it on both live and movies. openParentalControl waits for the
 * catalogue preload so the category lists are filled, then opens the screen from the menu.
 * enterPin fills both PIN fields; unlock opens a blocked category, types the PIN and waits for
 * that category's content.
 */
package com.dravinex.iptv.ui.parental

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.await
import com.dravinex.iptv.hasText
import com.dravinex.iptv.userPrefs
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.IptvServer

@RunWith(RobolectricTestRunner::class)
class ParentalControlTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose

    /** Home, once the preload has filled the categories, then the parental control screen. */
    private fun openParentalControl() {
        app.launchHome()
        // Waits for live and VOD categories to be requested; the pause lets their answers land
        // before the screen reads them.
        compose.await(15_000) { IptvServer.requests.containsAll(listOf("get_live_categories", "get_vod_categories")) }
        Thread.sleep(300)
        // The menu is the first clickable node on home.
        compose.onAllNodes(hasClickAction()).onFirst().performClick()
        compose.onNodeWithText("Controllo genitori").performClick()
        compose.waitForText("Categorie film")
    }

    private fun enterPin(pin: String, confirm: String) {
        // Replacement rather than input, so a second call overwrites the previous digits.
        compose.onNodeWithText("PIN").performTextReplacement(pin)
        compose.onNodeWithText("Conferma PIN").performTextReplacement(confirm)
    }

    private fun unlock(category: String, pin: String, shows: String) {
        compose.onNodeWithText(category).performClick()
        compose.waitForText("Categoria bloccata")
        compose.onNodeWithText("PIN").performTextInput(pin)
        compose.onNodeWithText("Conferma").performClick()
        compose.waitForText(shows, substring = true)
    }

    @Test fun aShortOrUnconfirmedPinIsRefused() {
        openParentalControl()
        // The first toggleable node turns the control on before a PIN is entered.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        enterPin("12", "12")
        compose.onNodeWithText("Salva").performClick()
        // A two-digit PIN is refused with Non salvato; a mismatched confirmation also stays on the
        // screen, and parental_enabled remains false.
        compose.waitForText("Non salvato", substring = true)
        enterPin("1234", "4321")
        compose.onNodeWithText("Salva").performClick()
        assertTrue(compose.hasText("Categorie film"))
        assertFalse(userPrefs.getBoolean("parental_enabled", false))
    }

    @Test fun aSavedBlockAsksForThePinOnLiveAndMovies() {
        openParentalControl()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        enterPin("2468", "2468")
        compose.onNodeWithText("Sport").performClick()
        compose.onNodeWithText("Adulti").performClick()
        compose.onNodeWithText("Salva").performClick()
        compose.waitForText("DRAVINEX")
        // Blocked ids are stored comma-separated, compared as a set so order does not matter:
        // Sport is 2, Adulti 12.
        assertEquals(setOf("2", "12"), userPrefs.getString("blocked_categories", "")!!.split(",").toSet())

        compose.onNodeWithText("TV in diretta").performClick()
        compose.waitForText("Notizie 24", substring = true)
        // The same saved PIN opens the blocked live category and then the blocked movie category.
        unlock("Sport", "2468", "Sport Uno")
        Espresso.pressBack()
        compose.waitForText("DRAVINEX")
        compose.onNodeWithText("Film").performClick()
        compose.waitForText("La grande fuga")
        unlock("Adulti", "2468", "Notte proibita")
    }
}
