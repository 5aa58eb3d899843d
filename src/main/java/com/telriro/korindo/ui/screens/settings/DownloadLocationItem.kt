/*
 * Shows the download location as a settings row whose tap only sets the shared storage-dialog flag
 * to true.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DownloadLocationItem(private val downloadLocation: State<String>, private val showStorageDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsItem(
            Icons.Default.Download,
            "Lokasi Penyimpanan",
            if (downloadLocation.value == "public")
                "Folder Publik (/sdcard/Download/Korindo/)"
            else
                "Penyimpanan Internal Aplikasi",
            onClick = { showStorageDialog.value = true })
    }
}
