package com.telriro.korindo.ui.screens.explore

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.ui.components.DramaGrid
import com.telriro.korindo.ui.components.SortChips

/**
 * Search across the providers: the view model waits for typing to pause, then shows the results,
 * which can be sorted, or its message when nothing matched.
 */
@Composable
fun ExploreScreen(onDramaClick: (Drama) -> Unit) {
    // viewModel() scopes the instance to the nearest owner, so the query and results survive
    // recomposition and configuration changes.
    val viewModel: ExploreViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()
    // The field's text comes from the view model's flow, so each keystroke passes through
    // onQueryChange before it shows.
    val query by viewModel.query.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    // The text field, chips and results all read ExploreViewModel flows and write back through its
    // methods. The view model holds query, sort and results; the screen only draws them.
    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::onQueryChange,
            placeholder = { Text("Cari judul drama...") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        )
        // The sort chips stay visible in every state, even before a search.
        SortChips(selected = sortOrder, onSelect = viewModel::setSortOrder)
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The state is copied to s so Kotlin can smart-cast it to each subclass, which it
            // cannot do on a delegated property. Each of the four states picks its own body under
            // the chips.
            when (val s = state) {
                is ExploreUiState.Idle -> Text("Ketik judul drama untuk mulai mencari.", modifier = Modifier.padding(24.dp))
                is ExploreUiState.Loading -> CircularProgressIndicator()
                is ExploreUiState.Error -> Text(s.message, textAlign = TextAlign.Center, modifier = Modifier.padding(24.dp))
                is ExploreUiState.Success -> DramaGrid(dramas = s.results, onDramaClick = onDramaClick)
            }
        }
    }
}
