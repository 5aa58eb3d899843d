/*
 * Renders the grid-density settings row. It maps the current column count to a label for the
 * subtitle and, on tap, sets the caller's showGridDialog flag to true.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class GridColumnsItem(private val gridColumns: State<Int>, private val showGridDialog: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val currentCols by gridColumns
        // Only 2, 3 and 4 have labels of their own. Any other count, for example 0 or 5, falls
        // into the else branch and is shown as the adaptive option.
        val colsLabel = when (currentCols) {
            2 -> "2 Kolom (Besar / Nyaman)"
            3 -> "3 Kolom (Standar)"
            4 -> "4 Kolom (Kompak)"
            else -> "Adaptif (Otomatis sesuai lebar layar)"
        }
        SettingsItem(
            icon = Icons.Default.GridView,
            title = "Kerapatan Grid Poster",
            subtitle = colsLabel,
            onClick = { showGridDialog.value = true }
        )
    }
}
