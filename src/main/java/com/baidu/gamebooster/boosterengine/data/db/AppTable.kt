package com.baidu.gamebooster.boosterengine.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the apps table: the app's dbID, its type, the last time it was boosted and the
 * location chosen for it. Rows are looked up by id; uid is only the table's key.
 */
@Entity(tableName = "apps")
class AppTable {
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
    var id: String? = null
    var appType: String? = null
    var lastOptTime: Long = 0
    var location: String? = null
}
