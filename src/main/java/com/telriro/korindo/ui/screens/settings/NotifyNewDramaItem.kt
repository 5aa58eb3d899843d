/*
 * Renders a switch row for new-drama notifications, checked from the given State; toggling calls
 * the view model's setter with the new value, since this class only holds a read-only State.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class NotifyNewDramaItem(private val viewModel: SettingsViewModel, private val notifyNewDrama: State<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsSwitchItem(
            Icons.Default.Notifications,
            "Notifikasi Drama Baru",
            "Pemberitahuan saat drama judul baru mulai tayang",
            notifyNewDrama.value,
            onCheckedChange = { viewModel.setNotifyNewDrama(it) }
        )
    }
}
