/*
 * Caches user info, user goods, the task list and pay packages in memory, with the packages
 * grouped by their spu value. It also keeps a few strings in the "login" shared preferences. Every
 * cache accessor is a suspend function that locks the same Mutex, so callers must run in a
 * coroutine. Pay packages enter only through setRawPayPackages, which rebuilds the whole grouping,
 * and the three package getters each read one group. The preference-backed properties and
 * getDeviceUUID do not take the mutex.
 */
package com.baidu.gamebooster.boosterengine.data.sourcedata

import android.content.Context
import android.text.TextUtils
import com.baidu.gamebooster.boosterengine.data.bean.PayPackage
import com.baidu.gamebooster.boosterengine.data.bean.UserGood
import com.baidu.gamebooster.boosterengine.data.bean.UserInfo
import com.baidu.gamebooster.boosterengine.data.bean.response.PayPackageListResponse
import com.baidu.gamebooster.boosterengine.data.bean.response.TaskResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class UserDataSource(private val context: Context) {
    private val mutex = Mutex()
    /**
     * Maps each spu value to its packages, kept in response order. It is also accessed only under
     * the mutex, so readers see the clear-and-refill in setRawPayPackages as one step.
     */
    private val payPackages = ConcurrentHashMap<Int, CopyOnWriteArrayList<PayPackage>>()

    private var userInfo: UserInfo? = null
    private var userGood: UserGood? = null
    private var taskList: TaskResponse? = null

    suspend fun setUserInfoCache(userInfo: UserInfo?) {
        mutex.withLock {
            this.userInfo = userInfo
        }
    }

    suspend fun getUserInfoCache(): UserInfo? {
        mutex.withLock {
            return userInfo
        }
    }

    suspend fun setUserGoodCache(userGood: UserGood?) {
        mutex.withLock {
            this.userGood = userGood
        }
    }

    suspend fun getUserGoodCache(): UserGood? {
        mutex.withLock {
            return userGood
        }
    }

    suspend fun setTaskList(taskList: TaskResponse?) {
        mutex.withLock {
            this.taskList = taskList
        }
    }

    suspend fun getTaskList(): TaskResponse? {
        mutex.withLock {
            return taskList
        }
    }

    suspend fun isUserInfoCacheEmpty(): Boolean {
        mutex.withLock {
            return userInfo == null
        }
    }

    /**
     * Replaces the old grouping rather than merging into it: the map is cleared first, so a
     * package absent from the new list disappears. For spu values 2, 1, 2, key 2 ends up with two
     * packages and key 1 with one. An empty list leaves the map empty.
     */
    suspend fun setRawPayPackages(list: List<PayPackageListResponse.Result>) {
        mutex.withLock {
            payPackages.clear()
            list.forEach {
                if (!payPackages.containsKey(it.spu)) {
                    payPackages[it.spu] = CopyOnWriteArrayList()
                }
                val pp = PayPackage()
                pp.id = it.id
                pp.name = it.name
                pp.number = it.number
                pp.price = it.price
                pp.salePrice = it.sale_price
                pp.spu = it.spu
                pp.unit = it.unit
                pp.make()
                payPackages[it.spu]!!.add(pp)
            }
        }
    }

    /**
     * Returns the map's own list for key 2, not a copy. A later setRawPayPackages puts new lists
     * in the map and leaves a list already returned unchanged. A missing key yields a fresh empty
     * list.
     */
    suspend fun getMobilePayPackage(): List<PayPackage> {
        mutex.withLock {
            return if (payPackages.containsKey(2)) {
                payPackages[2]!!
            } else {
                arrayListOf()
            }
        }
    }

    /**
     * Same lookup as getMobilePayPackage, but for key 1.
     */
    suspend fun getAllPayPackage(): List<PayPackage> {
        mutex.withLock {
            return if (payPackages.containsKey(1)) {
                payPackages[1]!!
            } else {
                arrayListOf()
            }
        }
    }

    /**
     * Same lookup again, for key 3.
     */
    suspend fun getPcPayPackage(): List<PayPackage> {
        mutex.withLock {
            return if (payPackages.containsKey(3)) {
                payPackages[3]!!
            } else {
                arrayListOf()
            }
        }
    }

    suspend fun isPayPackagesEmpty(): Boolean {
        mutex.withLock {
            return payPackages.isEmpty()
        }
    }

    /**
     * Reads and writes the "login" preferences directly. A missing entry reads as an empty string.
     * apply writes to disk in the background, while later reads in this process see the new value
     * at once.
     */
    var bduss: String
        get() {
            val b = context.getSharedPreferences("login", Context.MODE_PRIVATE)
            return b.getString("bduss", "")!!
        }
        set(bduss) {
            val b = context.getSharedPreferences("login", Context.MODE_PRIVATE)
            val editor = b.edit()
            editor.putString("bduss", bduss)
            editor.apply()
        }

    var yunJiaSu: String
        get() {
            val b = context.getSharedPreferences("login", Context.MODE_PRIVATE)
            return b.getString("yunjiasu", "")!!
        }
        set(yunjiasu) {
            val b = context.getSharedPreferences("login", Context.MODE_PRIVATE)
            val editor = b.edit()
            editor.putString("yunjiasu", yunjiasu)
            editor.apply()
        }

    val isLogin: Boolean
        get() {
            return true
        }

    companion object {
        /**
         * Returns the stored id, generating and saving one when it is missing or empty. A UUID
         * string is 36 characters, and dropping its four hyphens leaves 32, so the 32-character
         * cut only sets an upper bound.
         */
        fun getDeviceUUID(context: Context): String {
            val b = context.getSharedPreferences("login", Context.MODE_PRIVATE)
            var uuid = b.getString("uuid", "")
            if (!TextUtils.isEmpty(uuid)) {
                return uuid!!
            }
            uuid = UUID.randomUUID().toString().replace("-", "")
            if (uuid.length > 32) {
                uuid = uuid.substring(0, 32)
            }
            val editor = b.edit()
            editor.putString("uuid", uuid)
            editor.apply()
            return uuid
        }
    }
}
