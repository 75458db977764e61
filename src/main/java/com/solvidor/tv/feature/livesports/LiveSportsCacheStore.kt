/*
 * Saves the live sports channels response as JSON under the app's files directory and reads it
 * back, running file access on the IO dispatcher. Missing, empty or undecodable files read as
 * null, and write errors are swallowed.
 */
package com.solvidor.tv.feature.livesports

import android.content.Context
import com.solvidor.tv.core.model.LiveSportsChannelsResponseDto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class LiveSportsCacheStore(context: Context) {
    private val cacheDir = File(context.applicationContext.filesDir, "live-sports-cache")
    private val json = Json {
        // Lets files holding fields the model lacks still decode instead of failing.
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    suspend fun readLiveSportsChannels(): LiveSportsChannelsResponseDto? = read<LiveSportsChannelsResponseDto?>("channels.json")

    suspend fun writeLiveSportsChannels(value: LiveSportsChannelsResponseDto) {
        write("channels.json", value)
    }

    private suspend inline fun <reified T> read(fileName: String): T? = withContext(Dispatchers.IO) {
        runCatching {
            val file = File(cacheDir, fileName)
            // Missing or zero-length files yield null without attempting a decode.
            if (!file.isFile || file.length() <= 0L) return@runCatching null
            json.decodeFromString<T>(file.readText())
        }.getOrNull()
    }

    private suspend inline fun <reified T> write(fileName: String, value: T) = withContext(Dispatchers.IO) {
        runCatching {
            // Creates the directory on the first write.
            cacheDir.mkdirs()
            File(cacheDir, fileName).writeText(json.encodeToString(value))
        }
    }
}
