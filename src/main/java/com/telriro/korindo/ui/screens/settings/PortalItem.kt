/*
 * Renders an info row that opens the portal page in an external viewer, using an ACTION_VIEW
 * intent started from the supplied Context.
 */
package com.telriro.korindo.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable

internal class PortalItem(
    private val context: Context
) {
    @Composable
    fun LazyItemScope.Content() {
        SettingsItem(
            icon = Icons.Default.Info,
            title = "Portal Resmi & Lisensi",
            subtitle = "appportal.example (CC BY-NC-SA 4.0)",
            onClick = {
                try {
                    // Any exception from startActivity, such as no installed app that can handle
                    // the link, is swallowed, so the tap does nothing instead of crashing.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://appportal.example")))
                } catch (e: Exception) {
                    // Fail silently
                }
            }
        )
    }
}
