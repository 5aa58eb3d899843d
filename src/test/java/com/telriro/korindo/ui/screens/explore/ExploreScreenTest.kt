/*
 * Drives the explore screen through a Compose test rule under Robolectric, against a StandInSite
 * that each test instance starts and that stopSite closes afterwards. The test types part of a
 * title, waits for the matching result, then replaces the query with one that matches nothing. It
 * finally checks that the empty-result message survives a change of sort order.
 */
package com.telriro.korindo.ui.screens.explore

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telriro.korindo.stubs.StandInSite
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExploreScreenTest {
    /**
     * Started when the instance is built, so the site is up before any content is set.
     */
    private val site = StandInSite.start()

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @After fun stopSite() = site.close()

    /**
     * Polls for up to 10 s for a node whose text matches exactly, because results do not appear at
     * once after input.
     */
    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun findsByPartOfTheTitleAndSaysWhenNothingMatches() {
        rule.setContent { ExploreScreen {} }
        // onNode demands exactly one node with a set-text action, which here is the search field.
        rule.onNode(hasSetTextAction()).performTextInput("crown")
        awaitText("Ancient Crown")
        rule.onNodeWithText("Moonlight Garden").assertDoesNotExist()

        rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
        awaitText("Tidak ada drama yang ditemukan untuk 'zzz'")

        // A new sort order keeps the empty search's message; the earlier results stay gone.
        rule.onNodeWithText("A - Z").performClick()
        rule.onNodeWithText("Tidak ada drama yang ditemukan untuk 'zzz'").assertExists()
        rule.onNodeWithText("Ancient Crown").assertDoesNotExist()
    }
}
