/*
 * Robolectric UI tests that launch MainActivity against a StandInSite and drive the navigation
 * drawer. The site is closed after each test. Tests change the site's data mid-test (versionCode,
 * dramas) and then use drawer actions to make the app fetch again, which shows that the app picks
 * up the changes. The tall screen qualifier keeps every drawer entry on screen, so clicks by text
 * find them without scrolling.
 */
package com.telriro.korindo

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.korindo.stubs.StandInSite
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp") // the whole drawer on screen
class MainActivityTest {
    // Started before the rule launches the activity, so the first screen loads from it.
    private val site = StandInSite.start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopSite() = site.close()

    @Test
    fun startsOnOngoingAndOpensSettingsFromTheDrawer() {
        // The first load goes over the network, so this waits up to 20 seconds for a known ongoing
        // title before asserting on the others.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Moonlight Garden").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Seoul Detective").assertIsDisplayed()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Settings").assertIsDisplayed().performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Tema Aplikasi", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun drawerShowsAboutAndTheAppUpdateResult() {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("Lisensi: CC BY-NC-SA 4.0", substring = true).assertExists()
        rule.onNodeWithText("OK").performClick()

        // Changing versionCode affects only what the site reports on its next request, so the
        // check has to be triggered through the drawer afterwards.
        site.versionCode = 9
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Check for App Updates").performClick()
        awaitText("Versi baru")
        rule.onNodeWithText("Unduh").assertExists()
    }

    @Test
    fun drawerReloadsTheSchedule() {
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Schedule").performClick()
        // The matcher needs one node that holds both texts, the Senin header and its count, so it
        // passes only once that header shows one drama.
        awaitNode(hasText("Senin") and hasText("(1)"))
        // The added drama is ongoing on Senin, so after the reload the same header should read
        // (2).
        site.dramas += JSONObject().put("slug", "spring-tea").put("title", "Spring Tea").put("ongoing", true)
            .put("day", "Senin").put("time", "19:00").put("episodes", JSONArray())
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Check for Schedule Updates").performClick()
        awaitNode(hasText("Senin") and hasText("(2)"))
    }

    private fun awaitText(text: String) = awaitNode(hasText(text, substring = true))

    /**
     * Idling the main looper on each poll lets work posted to the main thread run; without it
     * Robolectric never advances that work and the wait times out.
     */
    private fun awaitNode(matcher: SemanticsMatcher) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }
}
