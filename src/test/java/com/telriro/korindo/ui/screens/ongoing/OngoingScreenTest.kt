/*
 * Checks that the ongoing screen lists the site's four ongoing dramas in the order served,
 * re-sorts them alphabetically, reports the tapped card, and recovers from a failed load through
 * its retry button. A tall window keeps all four cards present, so shown can read each one's
 * position and turn positions into reading order: top to bottom, then left to right. Each test
 * gets its own site, which is closed after it.
 */
package com.telriro.korindo.ui.screens.ongoing

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.stubs.StandInSite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class OngoingScreenTest {
    private val site = StandInSite.start()

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @After fun stopSite() = site.close()

    private val titles = listOf("Moonlight Garden", "Seoul Detective", "Winter Letters", "Broken Signal")

    /** The titles in reading order of their cards. */
    private fun shown() = titles.sortedWith(compareBy(
        { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y },
        { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.x }
    ))

    @Test fun showsTheSiteOngoingDramasAndSortsThem() {
        var opened: Drama? = null
        rule.setContent { OngoingScreen { opened = it } }
        // Broken Signal is the last served title, so its arrival means the list has loaded.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Broken Signal").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(titles, shown())

        rule.onNodeWithText("A - Z").performClick()
        rule.waitForIdle()
        // After "A - Z", Broken Signal moves first and Winter Letters last.
        assertEquals(titles.sorted(), shown())

        rule.onNodeWithText("Winter Letters").performClick()
        assertEquals("https://dramaid.example/drama/winter-letters/", opened?.url)
    }

    @Test fun failureShowsTheErrorAndRetryLoads() {
        site.close()
        // Points the app at an address where nothing listens, so the first load fails.
        System.setProperty(StandInSite.PROPERTY, "http://127.0.0.1:1")
        rule.setContent { OngoingScreen {} }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Coba Lagi").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Tidak ada drama ongoing", substring = true).assertExists()

        // A fresh site is started before retrying, so the second load can succeed.
        StandInSite.start().use {
            rule.onNodeWithText("Coba Lagi").performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Moonlight Garden").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
