/*
 * Shows OngoingViewModel's ongoing dramas as a grid under the sort chips. The view model's uiState
 * chooses one of three bodies: a spinner, an error message with a retry button, or the grid.
 * sortOrder only drives the chips. A chip choice or a retry calls back into the view model, whose
 * next state then redraws this screen.
 */
package com.telriro.korindo.ui.screens.ongoing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
 * Start screen: the provider's ongoing dramas, sortable, with the error text and a retry button
 * when nothing could be loaded.
 */
@Composable
fun OngoingScreen(onDramaClick: (Drama) -> Unit) {
    val viewModel: OngoingViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    Column(modifier = Modifier.fillMaxSize()) {
        // The chips stay above every state, so the order can be changed while loading or after an
        // error.
        SortChips(selected = sortOrder, onSelect = viewModel::setSortOrder)
        // The delegated state is copied into s because a delegated property cannot be smart-cast;
        // s lets each branch read its message or list.
        when (val s = state) {
            is OngoingUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            is OngoingUiState.Error -> Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(s.message, textAlign = TextAlign.Center)
                // Retry calls loadOngoing again; the screen then follows whatever state the view
                // model emits.
                Button(onClick = viewModel::loadOngoing) { Text("Coba Lagi") }
            }
            is OngoingUiState.Success -> DramaGrid(dramas = s.list, onDramaClick = onDramaClick)
        }
    }
}
