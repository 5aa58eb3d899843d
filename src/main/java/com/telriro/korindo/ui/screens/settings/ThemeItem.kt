/*
 * Renders the app theme settings row. It turns the stored theme key into a subtitle label and sets
 * the caller's showThemeDialog flag to true on tap.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class ThemeItem(private val appTheme: State<String>, private val showThemeDialog: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val currentTheme by appTheme
        // Keys are compared exactly, so "light", "dark", "amoled" and "system" get their own
        // labels. Any other string, such as "Dark", falls to else, whose label is worded
        // differently from the "system" label.
        val themeLabel = when (currentTheme) {
            "light" -> "Tema Terang (Light)"
            "dark" -> "Tema Gelap (Dark)"
            "amoled" -> "AMOLED Hitam Murni (Hemat Baterai)"
            "system" -> "Mengikuti Pengaturan Sistem"
            else -> "Mengikuti Sistem"
        }
        SettingsItem(
            icon = Icons.Default.BrightnessMedium,
            title = "Tema Aplikasi",
            subtitle = themeLabel,
            onClick = { showThemeDialog.value = true }
        )
    }
}
