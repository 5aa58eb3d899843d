/*
 * Renders one settings row that shows the current image cache size in its subtitle and, when
 * tapped, asks the view model to clear the cache, passing along the stored context.
 */
package com.telriro.korindo.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class CacheItem(private val viewModel: SettingsViewModel, private val context: Context, private val cacheSize: State<String>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading the size through State delegation makes the row recompose whenever the caller's
        // size text changes, so the subtitle follows that value.
        val size by cacheSize
        SettingsItem(
            icon = Icons.Default.CleaningServices,
            title = "Bersihkan Cache Gambar",
            subtitle = "Ukuran cache saat ini: $size",
            onClick = {
                viewModel.clearCache(context)
            }
        )
    }
}
