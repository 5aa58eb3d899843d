/*
 * Fetches one JSON document from the update server on the IO dispatcher and maps it to a
 * SupporterWall with its list of Supporter entries.
 */
package com.telriro.korindo.core.data.repository

import android.content.Context
import com.telriro.korindo.core.network.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

data class Supporter(val name: String, val amount: Long, val message: String)

/** The monthly target, what has been collected toward it, and who gave. Amounts are rupiah. */
data class SupporterWall(val target: Long, val collected: Long, val supporters: List<Supporter>)

/**
 * Reads the Supporter Wall from the update server. The context is what KorindoApp passes; the
 * list itself needs none.
 */
class SupporterRepository(@Suppress("UNUSED_PARAMETER") context: Context) {

    /** Throws when the server cannot be reached or the JSON is malformed. */
    suspend fun getSupporterWall(): SupporterWall = withContext(Dispatchers.IO) {
        // NetworkClient.get throws on a network error or a non-2xx status, and JSONObject throws
        // when the body is not a JSON object; both reach the caller.
        val json = JSONObject(NetworkClient.get(SUPPORTERS_URL))
        val array = json.getJSONArray("supporters")
        SupporterWall(
            target = json.getLong("target"),
            collected = json.getLong("collected"),
            supporters = (0 until array.length()).map { i ->
                val item = array.getJSONObject(i)
                // name is required, as are target, collected and the supporters array. A missing
                // amount reads as 0 and a missing message as an empty string.
                Supporter(item.getString("name"), item.optLong("amount"), item.optString("message"))
            },
        )
    }

    companion object {
        private const val SUPPORTERS_URL = "https://updates.example/korindo/supporters.json"
    }
}
