/*
 * Runs searches and fetches the hot group through the repository, and keeps a search history in
 * the "search_history" SharedPreferences file as one comma-joined string under the key of the same
 * name, oldest first. setSearchHistory adds a term, getSearchHistoryList reads the terms back
 * newest first, and clearSearchHistory deletes the key; the three share only that stored string,
 * not in-memory state. The event streams come from the repository and BoosterEngine as in the
 * other view models.
 */
package com.baidu.gamebooster.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import java.util.LinkedList

class SearchViewModel(
    private val boosterAppRepository: BoosterAppRepository
) : ViewModel() {

    companion object {
        // Maximum number of entries kept in the search history
        const val QUEUE_SIZE = 8
    }

    suspend fun search(content: String): List<BaseApp> {
        return boosterAppRepository.search(content)
    }

    suspend fun getHot(): AppGroup {
        return boosterAppRepository.getHot()
    }

    /**
     * Moves an existing term to the end or appends a new one, dropping the oldest so at most
     * QUEUE_SIZE remain; apply() updates memory at once and writes to disk asynchronously.
     */
    fun setSearchHistory(context: Context, content: String) {
        val sharedPreferences = context.getSharedPreferences(
            "search_history",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        val strQueue1 = sharedPreferences.getString("search_history", "")
        Log.d("@@@@", "in strQueue1:$strQueue1")
        val aQ: List<String> = strQueue1!!.split(",")
        Log.d("@@@@", "in aQ:" + aQ + ", size:" + aQ.size)

        val queue = LinkedList<String>(aQ)
        // An empty stored string splits into one empty element, so the queue is cleared to keep ""
        // out of the history.
        if (strQueue1 == "") queue.clear()
        // A repeated term is not duplicated; it moves to the newest position.
        if (queue.contains(content)) {
            queue.remove(content)
            queue.addLast(content)
        } else {
            if (queue.size < QUEUE_SIZE) {
                queue.addLast(content)
            } else {
                // With 8 stored terms, a new one first removes the oldest, leaving 7, and the
                // append brings the count back to 8.
                while (queue.size >= QUEUE_SIZE) queue.removeFirst()
                queue.addLast(content)
            }
        }
        Log.d("@@@@", "in queue:" + queue + " size: " + queue.size)
        // A term that contains a comma is split into several entries on the next read.
        val strQueue2 = queue.joinToString(",")
        Log.d("@@@@", "in strQueue2:$strQueue2")
        editor.putString("search_history", strQueue2)
        editor.apply()
    }

    fun getSearchHistoryList(context: Context): List<String> {
        val sharedPreferences = context.getSharedPreferences(
            "search_history",
            Context.MODE_PRIVATE
        )
        val strQueue = sharedPreferences.getString("search_history", "")
        Log.d("@@@@", "out strQueue:$strQueue")
        val aQ: List<String> = strQueue!!.split(",")
        Log.d("@@@@", "out aQ:" + aQ + ", size:" + aQ.size)

        val queue = LinkedList<String>(aQ)
        // As in setSearchHistory, no stored history gives an empty list rather than [""].
        if (strQueue == "") queue.clear()
        // Terms are stored oldest first, so reversing gives newest first: "a,b,c" returns [c, b,
        // a].
        return queue.reversed()
    }

    fun clearSearchHistory(context: Context) {
        val sharedPreferences = context.getSharedPreferences(
            "search_history",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        // After removal, getString falls back to its "" default, so getSearchHistoryList returns
        // an empty list.
        editor.remove("search_history")
        editor.apply()
    }

    val appDownloadEvent: LiveData<DownloadApp>
        get() = boosterAppRepository.appDownloadEvent

    val appAddOrRemoveEvent: LiveData<String>
        get() = boosterAppRepository.appAddOrRemoveEvent

    val appBoostEvent: LiveData<BoosterEvent?>
        get() = BoosterEngine.appBoostEvent
}
