package com.baidu.gamebooster.boosterengine

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

object BoosterEngine {


    private suspend fun CoroutineScope.loadLoginedUserData() {
        try {
            // Nothing loads for a logged-out user; the user info finishes before the four lists
            // start.
            if (!isLogin()) return
            loadUserInfo()

            // The four loads below run concurrently, and each yields 1 when it finishes.
            val job1 = async {
                val start = System.currentTimeMillis()
                loadUserGoodsList()
                Log.d("@@@@@@", "loadLoginedUserData:loadUserGoodsList:" + (System.currentTimeMillis() - start))
                1
            }
            val job2 = async {
                val start = System.currentTimeMillis()
                getMobilePayPackageList()
                Log.d(
                    "@@@@@@",
                    "loadLoginedUserData:getMobilePayPackageList:" + (System.currentTimeMillis() - start)
                )
                1
            }
            val job3 = async {
                val start = System.currentTimeMillis()
                getAllPayPackageList()
                Log.d(
                    "@@@@@@",
                    "loadLoginedUserData:getAllPayPackageList:" + (System.currentTimeMillis() - start)
                )
                1
            }
            val job4 = async {
                val start = System.currentTimeMillis()
                getTaskList()
                Log.d("@@@@@@", "loadLoginedUserData:getTaskList:" + (System.currentTimeMillis() - start))
                1
            }

            // This timer starts after the jobs are launched, so it only measures the wait for
            // them.
            val start = System.currentTimeMillis()
            var count = 0
            // An exception from any await skips the remaining awaits and goes to the catch, so
            // reaching 4 means all four loads completed.
            count += job1.await()
            count += job2.await()
            count += job3.await()
            count += job4.await()
            if (count == 4) {
                Log.d("@@@@@@", "loadLoginedUserData load done")
            }
            Log.d("@@@@@@", "loadLoginedUserData:all:" + (System.currentTimeMillis() - start))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Always returns 1 once the fetch returns; any exception from it reaches the caller.
     */
    private suspend fun CoroutineScope.fetchSupportAppConfig(): Int {
        boosterAppRepository.warpFetchSupportAppConfig()
        return 1
    }
}
