/*
 * Loads the list of game package names from the bundled asset game_pkg.json and keeps it in
 * memory, so that only the first successful call reads and parses the file, on the IO dispatcher.
 */
package com.baidu.gamebooster.boosterengine.data.sourcedata

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

object LegalGameDataSource {

    private val json = Gson()
    /**
     * Null until the first successful parse; a failed load leaves it null, so the next call tries
     * the asset again.
     */
    private var games: List<String>? = null
    /**
     * Returns the cached list; on any exception it returns a fresh empty list, which is not
     * cached.
     */
    suspend fun getGamesFromAssets(context: Context): List<String>? {
        return withContext(Dispatchers.IO) {
            try {
                if (games == null) {
                    var start = System.currentTimeMillis()
                    val reader = InputStreamReader(context.assets.open("game_pkg.json"))
                    val type = object : TypeToken<ArrayList<String>>() {}.type
                    // Gson reads the JSON array into an ArrayList of strings, and use closes the
                    // reader even when parsing throws.
                    games = reader.use { json.fromJson<Any>(it, type) as List<String> }
                    var gameTime = System.currentTimeMillis() - start
                    Log.d("@@@@@@", "game:$gameTime")
                }
                return@withContext games
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext mutableListOf<String>()
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it afterwards.
     */
    fun toString(inputStream: InputStream): String = inputStream.bufferedReader().use { it.readText() }

    fun parse(){
        var gameAllArray = JSONArray();
    }

}
