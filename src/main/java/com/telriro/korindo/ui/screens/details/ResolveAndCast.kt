/*
 * Resolves a stream for the given episode through the view model and, on success, hands the caller
 * cast data for a TV; otherwise it shows a toast. The busy flag is cleared through
 * onResolvingChange before either outcome.
 */
package com.telriro.korindo.ui.screens.details

import android.content.Context
import android.widget.Toast

import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode

internal suspend fun resolveAndCast(
    viewModel: DetailsViewModel,
    firstEpisode: Episode,
    providerName: String,
    activeDrama: Drama,
    context: Context,
    onResolvingChange: (Boolean) -> Unit,
    onCastTarget: (CastEpisodeData) -> Unit
) {
    val video = viewModel.resolveStream(firstEpisode, providerName)
    onResolvingChange(false)
    // A null result, null URL or blank URL shows the toast and sets no cast target.
    if (video?.url?.isNotBlank() == true) {
        // For example, drama "Moon" and episode "Ep 1" give the title "Moon - Ep 1"; referer falls
        // back to the episode page URL.
        onCastTarget(CastEpisodeData(
            title = "${activeDrama.title} - ${firstEpisode.title}",
            videoUrl = video.url,
            posterUrl = activeDrama.posterUrl,
            referer = video.referer ?: firstEpisode.url
        ))
    } else {
        Toast.makeText(context, "Gagal memuat link streaming untuk TV", Toast.LENGTH_SHORT).show()
    }
}
