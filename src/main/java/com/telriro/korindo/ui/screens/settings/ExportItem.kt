/*
 * Renders the backup settings row. A tap starts the export launcher with a file name built by
 * BackupManager, and whoever registered the launcher receives the resulting Uri.
 */
package com.telriro.korindo.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.runtime.Composable
import com.telriro.korindo.core.data.backup.BackupManager

class ExportItem(private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsItem(
            icon = Icons.Default.Backup,
            title = "Cadangkan Data (Ekspor JSON)",
            subtitle = "Simpan seluruh bookmark, riwayat tontonan, dan pengaturan ke file JSON",
            onClick = {
                exportLauncher.launch(BackupManager.generateBackupFileName())
            }
        )
    }
}
