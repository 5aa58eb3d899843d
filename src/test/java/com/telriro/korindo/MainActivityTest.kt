package com.telriro.korindo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.korindo.stubs.StandInSite
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Started before the rule launches the activity, so the first screen loads from it.
    private val site = StandInSite.start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopSite() = site.close()

    @Test
    fun startsOnOngoingAndOpensSettingsFromTheDrawer() {
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Moonlight Garden").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Seoul Detective").assertIsDisplayed()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Settings").assertIsDisplayed().performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Tema Aplikasi", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
