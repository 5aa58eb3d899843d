/*
 * Builds the settings page: a scaffold with a back button over a lazy list of rows grouped under
 * section headers, plus the dialogs those rows open. Each stored setting is collected from the
 * settings manager's flows into Compose state. Each dialog has its own remembered show flag and
 * draws only while that flag is set, writing the picked value back through a setter. The dialogs
 * are declared after the scaffold, outside the list, so they stay composed whatever is scrolled
 * into view. Backup export and import go through system document pickers, whose chosen URIs are
 * passed to the view model.
 */
package com.telriro.korindo.ui.screens.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telriro.korindo.ui.navigation.Screen

/**
 * Every settings row, grouped by topic. Rows only raise dialog flags; the dialogs below write the
 * chosen value through SettingsManager (or the view model where the background schedule depends
 * on it).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // and configuration changes reuse it and do not build a new one.
    val viewModel: SettingsViewModel = viewModel()
    val s = viewModel.settings
    val context = LocalContext.current

    // Each flow becomes a State. The rows receive the State itself and the dialogs read its value,
    // so a value saved in a dialog updates both the row and the dialog's mark.
    val appTheme = s.appTheme.collectAsState()
    val dynamicColor = s.dynamicColor.collectAsState()
    val gridColumns = s.gridColumns.collectAsState()
    val defaultQuality = s.defaultQuality.collectAsState()
    val defaultResizeMode = s.defaultResizeMode.collectAsState()
    val defaultPlaybackSpeed = s.defaultPlaybackSpeed.collectAsState()
    val seekIntervalSeconds = s.seekIntervalSeconds.collectAsState()
    val gestureControls = s.isGestureControlsEnabled.collectAsState()
    val downloadLocation = s.downloadLocation.collectAsState()
    val downloadWifiOnly = s.downloadWifiOnly.collectAsState()
    val notifyDownloadComplete = s.notifyDownloadComplete.collectAsState()
    val notifyNewEpisodes = s.notifyNewEpisodes.collectAsState()
    val notifyNewDrama = s.notifyNewDrama.collectAsState()
    val checkInterval = s.dramaCheckIntervalHours.collectAsState()
    val defaultProvider = s.defaultProvider.collectAsState()
    val dohProvider = s.dohProvider.collectAsState()

    // These flags are kept by remember, which holds them across recompositions but not across a
    // configuration change. Rotating the screen therefore closes any open dialog.
    val showTheme = remember { mutableStateOf(false) }
    val showGrid = remember { mutableStateOf(false) }
    val showQuality = remember { mutableStateOf(false) }
    val showResize = remember { mutableStateOf(false) }
    val showSpeed = remember { mutableStateOf(false) }
    val showSeek = remember { mutableStateOf(false) }
    val showStorage = remember { mutableStateOf(false) }
    val showInterval = remember { mutableStateOf(false) }
    val showProvider = remember { mutableStateOf(false) }
    val showDoh = remember { mutableStateOf(false) }
    val showClearHistory = remember { mutableStateOf(false) }
    val showReset = remember { mutableStateOf(false) }
    val showSupport = remember { mutableStateOf(false) }

    // CreateDocument asks the system for a new JSON file. When the user cancels, the callback
    // receives null and no export starts.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) viewModel.exportBackup(context, uri)
    }
    // OpenDocument lets the user pick an existing file. The chosen URI goes to importBackup, and a
    // cancel gives null, which is skipped.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.importBackup(context, uri)
    }

    // The scaffold's padding is applied to the list below, so the first rows start under the top
    // bar.
    Scaffold(topBar = { TopAppBar(title = { Text("Pengaturan") }, navigationIcon = {
        // Called, not passed: the class lacks the Function2 bridge a composable lambda needs at run time.
        BackButtonIcon(onBack)()
    }) }) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // Every header and row is its own list item, so only the items on screen are composed.
            item { SectionHeader("Tampilan") }
            // The row helpers are invoked in several forms: invoke or Content inside with, or a
            // direct call with or without the item scope. Each call follows that helper's own
            // declaration, not a rule of the list.
            item { with(ThemeItem(appTheme, showTheme)) { invoke() } }
            // Rows built from the view model and a State, without a show flag, have no dialog
            // below.
            item { with(DynamicColorItem(viewModel, dynamicColor)) { invoke() } }
            item { with(GridColumnsItem(gridColumns, showGrid)) { invoke() } }

            item { SectionHeader("Pemutar Video") }
            // The quality row is called with the LazyItemScope of its item.
            item { DefaultQualityItem(defaultQuality, showQuality)(this) }
            item { ResizeSettingsItem(defaultResizeMode, showResize)() }
            item { with(PlaybackSpeedItem(defaultPlaybackSpeed, showSpeed)) { Content() } }
            item { with(SeekIntervalItem(seekIntervalSeconds, showSeek)) { Content() } }
            item { with(GestureControlItem(viewModel, gestureControls)) { Content() } }

            item { SectionHeader("Unduhan") }
            item { DownloadLocationItem(downloadLocation, showStorage)(this) }
            item { WifiOnlyItem(viewModel, downloadWifiOnly)(this) }
            item { NotifyDownloadCompleteItem(viewModel, notifyDownloadComplete)(this) }

            item { SectionHeader("Notifikasi") }
            item { NotifyNewEpisodesItem(viewModel, notifyNewEpisodes)(this) }
            item { NotifyNewDramaItem(viewModel, notifyNewDrama)(this) }
            // The interval row opens the dialog whose pick goes through the view model.
            item { IntervalSettingsItem(checkInterval, showInterval)() }
            // The test-notification row gets the composition's context, which sendTestNotification
            // takes as an argument.
            item { TestNotificationSettingsItem(viewModel, context)() }

            item { SectionHeader("Server & Jaringan") }
            item { ProviderSettingsItem(defaultProvider, showProvider)() }
            item { DohSettingsItem(dohProvider, showDoh)() }
            // The OTA and update rows receive the view model's checking flags, which are true
            // while a check is running.
            item { OtaSettingsItem(viewModel.isCheckingOta, viewModel)() }
            item { with(CheckUpdateItem(viewModel.isCheckingUpdate, viewModel)) { Content() } }

            item { SectionHeader("Data") }
            // The cache row gets the cacheSize State, which the view model fills on creation and
            // again after clearing.
            item { with(CacheItem(viewModel, context, viewModel.cacheSize)) { invoke() } }
            // The export and import rows receive the launchers built above.
            item { with(ExportItem(exportLauncher)) { invoke() } }
            item { with(ImportItem(importLauncher)) { invoke() } }
            item { with(ClearHistoryItem(showClearHistory)) { invoke() } }
            item { with(ResetItem(showReset)) { invoke() } }

            item { SectionHeader("Tentang") }
            item { with(SupportCoffeeItem(showSupport)) { Content() } }
            // The supporter wall row only navigates, using the route from Screen.
            item { with(SupporterWallItem { onNavigate(Screen.SupporterWall.route) }) { Content() } }
            item { with(PortalItem(context)) { Content() } }
        }
    }

    // appTheme.value marks the current choice. Picking calls s::setAppTheme, a reference bound to
    // the settings manager's setter.
    ChoiceDialog(showTheme, "Tema Aplikasi", appTheme.value, s::setAppTheme, listOf(
        "light" to "Tema Terang (Light)", "dark" to "Tema Gelap (Dark)",
        "amoled" to "AMOLED Hitam Murni (Hemat Baterai)", "system" to "Mengikuti Pengaturan Sistem"))
    // 0 stands for the adaptive grid, alongside the fixed counts 2, 3 and 4.
    ChoiceDialog(showGrid, "Kerapatan Grid Poster", gridColumns.value, s::setGridColumns, listOf(
        2 to "2 Kolom (Besar / Nyaman)", 3 to "3 Kolom (Standar)", 4 to "4 Kolom (Kompak)",
        0 to "Adaptif (Otomatis sesuai lebar layar)"))
    // "best" comes first. Each resolution string is then both the value and the label, for example
    // "720p" to "720p".
    ChoiceDialog(showQuality, "Kualitas Video Bawaan", defaultQuality.value, s::setDefaultQuality,
        listOf("best" to "Resolusi Tertinggi (Auto)") + listOf("1080p", "720p", "480p", "360p").map { it to it })
    // The resize mode is stored as 0, 1 or 2, matching fit, zoom and stretch in that order.
    ChoiceDialog(showResize, "Rasio Aspek Bawaan", defaultResizeMode.value, s::setDefaultResizeMode, listOf(
        0 to "Fit (Proporsional)", 1 to "Zoom (Penuh Layar)", 2 to "Stretch (Rentangkan)"))
    // Each label comes from the float's string form, so 0.5f reads "0.5x" and 1.0f reads "1.0x".
    // The check mark needs the stored float to equal one of these six exactly.
    ChoiceDialog(showSpeed, "Kecepatan Putar Bawaan", defaultPlaybackSpeed.value, s::setDefaultPlaybackSpeed,
        listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f).map { it to "${it}x" })
    // Each seconds value doubles as its label number, for example 10 becomes "10 Detik".
    ChoiceDialog(showSeek, "Durasi Lompat (Double Tap Seek)", seekIntervalSeconds.value, s::setSeekInterval,
        listOf(5, 10, 15, 30).map { it to "$it Detik" })
    ChoiceDialog(showStorage, "Lokasi Penyimpanan", downloadLocation.value, s::setDownloadLocation, listOf(
        "public" to "Folder Publik (/sdcard/Download/Korindo/)", "internal" to "Penyimpanan Internal Aplikasi"))
    // The interval goes through the view model and not the settings manager, so the background
    // check is rescheduled with the new number of hours.
    ChoiceDialog(showInterval, "Interval Pengecekan Rilis", checkInterval.value, viewModel::setDramaCheckIntervalHours,
        listOf(1, 3, 6, 12, 24).map { it to "Setiap $it Jam" })
    // Besides the three server keys, "all" searches every server at once.
    ChoiceDialog(showProvider, "Server Pencarian Utama", defaultProvider.value, s::setDefaultProvider, listOf(
        "all" to "Semua Server (Pencarian Serentak)", "dramaid" to "Server Alpha",
        "dramaserial" to "Server Beta", "nodrakor" to "Server Gamma"))
    // "system" means no DNS-over-HTTPS. The other two keys name public resolvers.
    ChoiceDialog(showDoh, "DNS-over-HTTPS (Anti-Blokir)", dohProvider.value, s::setDohProvider, listOf(
        "system" to "DNS Sistem (Tanpa DoH)", "cloudflare" to "Cloudflare (1.1.1.1) - Cepat & Aman",
        "google" to "Google (8.8.8.8)"))

    // The dialog closes on confirm, then calls clearHistory, which does its work in the view
    // model's scope.
    ConfirmDialog(showClearHistory, "Hapus Riwayat?", "Seluruh progres episode yang pernah ditonton akan dihapus.", "Hapus", viewModel::clearHistory)
    // The reset goes through the view model so that the background schedule is re-applied after
    // the defaults are written.
    ConfirmDialog(showReset, "Reset Pengaturan?", "Seluruh pengaturan kembali ke bawaan pabrik.", "Reset", viewModel::resetToDefaults)
    // The support dialog is guarded here, not through a MutableState parameter; its dismiss
    // callback clears the flag.
    if (showSupport.value) SupportDialog { showSupport.value = false }
    // It receives the whole view model and is called on every composition, with no show flag
    // passed from here.
    UpdateResultDialog(viewModel)
}

/**
 * Section titles use the primary colour and a label style, with extra space above to separate the
 * groups.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        title,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge
    )
}

/** A radio list; picking an option saves it and closes the dialog. */
@Composable
private fun <T> ChoiceDialog(show: MutableState<Boolean>, title: String, selected: T, onSelect: (T) -> Unit, options: List<Pair<T, String>>) {
    // Returning early while the flag is false leaves nothing in the composition, so the dialog and
    // its options exist only while shown.
    if (!show.value) return
    // Back, a tap outside and the Batal button all just clear the flag. Only a tap on an option
    // calls onSelect.
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(title) },
        text = {
            Column {
                // The mark is decided by == against selected, so a stored value that is not among
                // the options leaves every button off.
                options.forEach { (value, label) ->
                    Row(
                        Modifier.fillMaxWidth()
                            .selectable(selected = value == selected, onClick = { onSelect(value); show.value = false })
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onClick makes the radio button display-only. The row's selectable
                        // modifier takes the tap and reports the selected state to accessibility
                        // services.
                        RadioButton(selected = value == selected, onClick = null)
                        Spacer(Modifier.width(12.dp))
                        Text(label)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text("Batal") } }
    )
}

@Composable
private fun ConfirmDialog(show: MutableState<Boolean>, title: String, text: String, confirmLabel: String, onConfirm: () -> Unit) {
    // Like ChoiceDialog, it composes nothing while the flag is false.
    if (!show.value) return
    // Only the confirm button runs onConfirm. Dismissing or pressing Batal just clears the flag.
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { show.value = false; onConfirm() }) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Batal") } }
    )
}
