/*
 * Fetches the supporter wall once through the app's supporterRepository and shows one of three
 * states: a centered spinner while pending, an error line if the fetch threw, or a list. The list
 * opens with a monthly progress block and then has one card per supporter. The fetch result is
 * held as a Result inside produceState, so an exception never escapes into composition, and the
 * data lives only while this screen stays composed.
 */
package com.telriro.korindo.ui.screens.supporter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.repository.SupporterWall
import java.util.Locale

/** Rupiah with Indonesian grouping, e.g. "Rp 50.000". */
private fun rupiah(amount: Long) = "Rp " + String.format(Locale.forLanguageTag("id-ID"), "%,d", amount)

/**
 * Supporter Wall: progress toward the monthly target, then every supporter with amount and
 * message. It loads once per visit; a failure shows the error text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupporterWallScreen(onBack: () -> Unit) {
    // null while loading.
    val wall by produceState<Result<SupporterWall>?>(null) {
        // runCatching turns any thrown exception into a failed Result; produceState has no keys
        // here, so the fetch runs when the screen enters composition and again only if it leaves
        // and comes back.
        value = runCatching { KorindoApp.instance.supporterRepository.getSupporterWall() }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Papan Pendukung") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } },
            )
        },
    ) { padding ->
        val result = wall
        // getOrNull turns a failure into null, and the when below treats that as the error case.
        val data = result?.getOrNull()
        // The branch order matters: data is also null while loading, so checking data first would
        // show the error text before the fetch finishes.
        when {
            result == null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            data == null -> Text(
                "Gagal memuat daftar pendukung. Periksa koneksi internet Anda.",
                modifier = Modifier.padding(padding).padding(24.dp),
                color = MaterialTheme.colorScheme.error,
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                        Text("Target Bulanan", style = MaterialTheme.typography.titleMedium)
                        // A zero target counts as reached instead of dividing by zero.
                        val progress = if (data.target > 0) (data.collected.toFloat() / data.target).coerceIn(0f, 1f) else 1f
                        // Example: 75.000 collected against a 100.000 target gives 0.75 and a
                        // three-quarter bar; 150.000 against 100.000 is clamped to 1.0.
                        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
                        // The percentage truncates instead of rounding, so a progress of 0.999
                        // shows 99%, and because of the clamp an overfunded month shows 100%.
                        Text("${rupiah(data.collected)} dari ${rupiah(data.target)} (${(progress * 100).toInt()}%)")
                    }
                }
                // Supporters appear in the order the repository returns them, and with no key
                // given the items are tracked by position.
                items(data.supporters) { supporter ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(supporter.name, style = MaterialTheme.typography.titleSmall)
                            Text(rupiah(supporter.amount), color = MaterialTheme.colorScheme.primary)
                            // A blank message is left out entirely, so such a card shows only the
                            // name and the amount.
                            if (supporter.message.isNotBlank()) Text(supporter.message, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
