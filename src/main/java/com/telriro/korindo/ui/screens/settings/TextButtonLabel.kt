/*
 * Picks a button's label text from a message.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TextButtonLabel(private val msg: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Case-sensitive substring test: messages containing "Versi baru" get "Unduh", all others
        // "OK".
        Text(
            if (msg.contains("Versi baru")) "Unduh" else "OK"
        )
    }
}
