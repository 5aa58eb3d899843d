/*
 * Renders a row that leaves navigation to the caller by passing onNavigateToSupporterWall straight
 * through as the click handler.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.runtime.Composable

internal class SupporterWallItem(
    private val onNavigateToSupporterWall: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // Passing the lambda unwrapped keeps the same reference across recompositions whenever the
        // caller supplies a stable one.
        SettingsItem(
            icon = Icons.Default.EmojiEvents,
            title = "Papan Pendukung (Supporter Wall)",
            subtitle = "Lihat daftar donatur dan target bulanan",
            onClick = onNavigateToSupporterWall
        )
    }
}
