/*
 * Adds a settings row that, on tap, asks the view model to post a simulated notification and then
 * shows a short confirmation toast.
 */
package com.telriro.korindo.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.runtime.Composable

internal class TestNotificationSettingsItem(
    private val viewModel: SettingsViewModel,
    private val context: Context,
) {

    @Composable
    operator fun invoke() {
        // The Context given at construction is used both for the notification call and for the
        // toast.
        SettingsItem(icon = Icons.Filled.PlayCircle, title = "Uji Coba Notifikasi (Test)", subtitle = "Kirim notifikasi simulasi ke bilah status untuk mencoba", onClick = {
            viewModel.sendTestNotification(context)
            Toast.makeText(context, "Notifikasi simulasi berhasil dikirim!", Toast.LENGTH_SHORT).show()
        })
    }
}
