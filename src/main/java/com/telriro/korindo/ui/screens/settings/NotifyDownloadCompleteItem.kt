/*
 * Renders a switch row for the download-complete notification: its checked state is read from the
 * observed State, and each toggle hands the new value to the view model's setter instead of
 * writing that State here.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class NotifyDownloadCompleteItem(private val viewModel: SettingsViewModel, private val notifyDownloadComplete: State<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsSwitchItem(
            Icons.Default.Notifications,
            "Notifikasi Selesai Unduh",
            "Tampilkan notifikasi di sistem saat unduhan selesai",
            notifyDownloadComplete.value,
            onCheckedChange = { viewModel.setNotifyDownloadComplete(it) }
        )
    }
}
