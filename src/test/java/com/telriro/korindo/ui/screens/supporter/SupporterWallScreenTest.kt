/*
 * Checks that the supporter wall lists names and the funding progress fetched from the site, that
 * the back button calls onBack, and that a failed fetch shows an error message. The first test
 * runs its own site for its duration. The second overrides the system property named by
 * StandInSite.PROPERTY and clears it afterwards, so later tests reach the site again.
 */
package com.telriro.korindo.ui.screens.supporter

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.korindo.stubs.StandInSite
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupporterWallScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun listsSupportersAndTarget() = StandInSite.start().use {
        var back = false
        rule.setContent { SupporterWallScreen(onBack = { back = true }) }
        // Waits for the first name, so the list has loaded before the exact progress text is
        // checked.
        awaitText("Budi")
        // 125.000 of 500.000 is 25%, written with dots between thousands.
        rule.onNodeWithText("Rp 125.000 dari Rp 500.000 (25%)").assertIsDisplayed()
        rule.onNodeWithText("Sari").assertExists()
        rule.onNodeWithText("Andi").assertExists()
        rule.onNodeWithContentDescription("Kembali").performClick()
        assertTrue(back)
    }

    @Test fun unreachableServerShowsError() {
        // Nothing listens on port 1.
        System.setProperty(StandInSite.PROPERTY, "http://127.0.0.1:1")
        try {
            rule.setContent { SupporterWallScreen(onBack = {}) }
            awaitText("Gagal memuat daftar pendukung")
        } finally {
            // The finally removes the override even when the wait times out.
            System.clearProperty(StandInSite.PROPERTY)
        }
    }
}
