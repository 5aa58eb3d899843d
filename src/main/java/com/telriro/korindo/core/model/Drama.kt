/*
 * Holds one drama's listing fields plus derived values: an id that falls back to the URL's hash
 * when blank, a numeric rating parsed from free-form rating text, a one-decimal display string
 * built from that number, and a server label picked from the provider name.
 */
package com.telriro.korindo.core.model

import java.util.Locale

data class Drama(
    val title: String,
    val url: String,
    val posterUrl: String? = null,
    val provider: String = "dramaid", 
    val type: String? = null,
    val status: String? = null,
    val synopsis: String? = null,
    val rating: String? = null,
    val id: String = "",
    val genres: List<String> = emptyList(),
    val totalEpisodes: String? = null,
    val year: String? = null
) {
    val computedId: String get() = if (id.isBlank()) url.hashCode().toString() else id
    
    val numericRating: Float get() {
        val value = rating ?: return 0f
        val normalized = value.replace(',', '.').trim()
        // Only the first number counts, so "8,5/10" becomes "8.5/10" and yields 8.5, while text
        // with no digits yields 0.
        val match = Regex("""\d+(\.\d+)?""").find(normalized) ?: return 0f
        return match.value.toFloatOrNull() ?: 0f
    }

    val cleanRating: String? get() {
        val value = numericRating
        // A zero or negative rating returns null, so it can be hidden.
        if (value <= 0f) return null
        return String.format(Locale.US, "%.1f", value)
    }
    
    val safeServerName: String get() = when (provider.lowercase()) {
        "dramaid" -> "Server Alpha"
        "dramaserial" -> "Server Beta"
        "nodrakor" -> "Server Gamma"
        else -> "Server Alpha"
    }
}
