/*
 * Checks the schedule screen. Day chips carry per-day counts, today's chip starts selected,
 * choosing a day filters the cards, bookmarked dramas carry a marker, and tapping a card reports
 * its URL and title. The bookmark is ensured in the shared repository first, and the test builds
 * the view model itself so it can read the selected index directly. The site runs for each test
 * and is closed after it.
 */
package com.telriro.korindo.ui.screens.schedule

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.stubs.StandInSite
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleScreenTest {
    private val site = StandInSite.start()

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @After fun stopSite() = site.close()

    @Test fun daysWithCountsSelectADayAndOpenACard() {
        val bookmarked = Drama("Winter Letters", "https://dramaid.example/drama/winter-letters/")
        runBlocking {
            // The database outlives a test; another test may have bookmarked it already.
            val repo = KorindoApp.instance.repository
            // toggleBookmark flips the state, so calling it without the check could remove an
            // existing bookmark.
            if (!repo.isBookmarked(bookmarked.computedId).first()) repo.toggleBookmark(bookmarked)
        }
        val viewModel = ScheduleViewModel()
        var opened: Pair<String, String>? = null
        rule.setContent { ScheduleScreen(viewModel) { url, title, _ -> opened = url to title } }

        // and combines both matchers on one node: the "Senin" chip with a count of 1, which
        // appears once the schedule has loaded.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Senin") and hasText("(1)")).fetchSemanticsNodes().isNotEmpty() }
        // Today's chip is selected at first.
        assertEquals(StandInSite.DAYS.indexOf(viewModel.todayName), viewModel.selectedDayIndex.value)
        // The "Rabu" chip counts two dramas, Winter Letters and Seoul Detective; Moonlight Garden
        // must then be hidden.
        rule.onNode(hasText("Rabu") and hasText("(2)")).performClick()
        rule.onNodeWithText("Winter Letters").assertIsDisplayed()
        rule.onNodeWithText("Moonlight Garden").assertDoesNotExist()
        // The bookmark marker sits on the same node as the title.
        rule.onNode(hasText("Winter Letters") and hasContentDescription("Ditandai")).assertIsDisplayed()
        rule.onNodeWithText("Seoul Detective").performClick()
        assertEquals("https://dramaid.example/drama/seoul-detective/" to "Seoul Detective", opened)
    }
}
