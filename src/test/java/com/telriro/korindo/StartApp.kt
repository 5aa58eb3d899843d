/*
 * Waits for the first screen's data, then walks the unmerged semantics tree depth-first and prints
 * one line per node that carries text or, failing that, a bracketed content description, dropping
 * blank entries so the printout lists visible words and icon labels in tree order.
 */
package com.telriro.korindo

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.telriro.korindo.stubs.StandInSite
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command of the README, not a test (surefire leaves it out unless named with -Dtest):
 * starts the stand-in site, launches MainActivity under Robolectric pointed at it, and prints what
 * the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val site = StandInSite.start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println("Korindo started against the stand-in site at ${site.url}")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Moonlight Garden").fetchSemanticsNodes().isNotEmpty() }
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // Text holds a list of strings, which are joined with spaces; a node that has both
            // text and a description prints only the text.
            val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            val label = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
            (text ?: label?.let { "[$it]" })?.takeIf { it.isNotBlank() }?.let { lines += it }
            node.children.forEach(::walk)
        }
        // useUnmergedTree keeps each child's text as its own node instead of folding it into its
        // clickable parent.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("---- first screen ----")
        lines.forEach(::println)
        site.close()
    }
}
