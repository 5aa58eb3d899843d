/*
 * Renders the restore settings row. When tapped, it starts the import launcher with a list of
 * accepted types, and the picked Uri goes back to the launcher's owner.
 */
package com.telriro.korindo.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.runtime.Composable

class ImportItem(private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsItem(
            icon = Icons.Default.Restore,
            title = "Pulihkan Data (Impor JSON)",
            subtitle = "Kembalikan bookmark dan riwayat dari file JSON cadangan tanpa duplikasi",
            onClick = {
                importLauncher.launch(arrayOf("application/json", "*/*"))
            }
        )
    }
}
