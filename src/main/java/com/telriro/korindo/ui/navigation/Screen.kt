/*
 * Route strings for the navigation graph. Each object's route is the pattern registered with the
 * navigator, and createRoute builds the concrete string to navigate to. The pattern and
 * createRoute must name the same parameters.
 */
package com.telriro.korindo.ui.navigation

import android.net.Uri

/**
 * Navigation destinations. Details and Player carry their arguments as query parameters, each
 * URI-encoded by createRoute.
 */
sealed class Screen(val route: String) {
    object Ongoing : Screen("ongoing")
    object Explore : Screen("explore")
    object Library : Screen("library")
    object Schedule : Screen("schedule")
    object Settings : Screen("settings")
    object SupporterWall : Screen("supporter_wall")

    object Details : Screen("details?dramaUrl={dramaUrl}&dramaId={dramaId}&title={title}&posterUrl={posterUrl}&providerName={providerName}") {
        /**
         * Uri.encode stops values containing & or = from splitting into extra parameters. For
         * example, a title A&B travels as A%26B.
         */
        fun createRoute(dramaUrl: String, dramaId: String, title: String, posterUrl: String, providerName: String) =
            "details?dramaUrl=${Uri.encode(dramaUrl)}&dramaId=${Uri.encode(dramaId)}&title=${Uri.encode(title)}" +
                "&posterUrl=${Uri.encode(posterUrl)}&providerName=${Uri.encode(providerName)}"
    }

    /** The drama and its episodes travel through PlaybackQueue. */
    object Player : Screen("player?streamUrl={streamUrl}&episodeTitle={episodeTitle}&episodeUrl={episodeUrl}&referer={referer}") {
        /**
         * The same encoding rule applies here. streamUrl is itself a URL with its own query, so it
         * is encoded whole to keep its & inside the one argument.
         */
        fun createRoute(streamUrl: String, episodeTitle: String, episodeUrl: String, referer: String) =
            "player?streamUrl=${Uri.encode(streamUrl)}&episodeTitle=${Uri.encode(episodeTitle)}" +
                "&episodeUrl=${Uri.encode(episodeUrl)}&referer=${Uri.encode(referer)}"
    }
}
