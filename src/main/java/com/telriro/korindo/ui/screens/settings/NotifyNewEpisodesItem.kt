/*
 * Renders a switch row for new-episode notifications: the checked value comes from the State
 * passed in, and every toggle is forwarded to the view model's setter, the only write path this
 * class has.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class NotifyNewEpisodesItem(private val viewModel: SettingsViewModel, private val notifyNewEpisodes: State<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsSwitchItem(
            Icons.Default.Notifications,
            "Notifikasi Episode Baru",
            "Pemberitahuan saat ada episode drama baru dirilis",
            notifyNewEpisodes.value,
            onCheckedChange = { viewModel.setNotifyNewEpisodes(it) }
        )
    }
}
