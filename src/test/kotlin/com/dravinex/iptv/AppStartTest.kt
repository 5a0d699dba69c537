/*
 * Launches MainActivity with no saved credentials and checks that the login screen shows its
 * button, the username field and the server address hint.
 */
package com.dravinex.iptv

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnTheLoginScreen() {
        compose.onNodeWithText("Accedi").assertIsDisplayed()
        compose.onNodeWithText("Username").assertIsDisplayed()
        compose.onNodeWithText("http://login.example:2805/").assertIsDisplayed()
    }
}
