package com.baidu.gamebooster.boosterengine.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the games table of GameDataBase: a package the booster knows as a game.
 */
@Entity(tableName = "games")
class LegalGame {
    @PrimaryKey
    @ColumnInfo(name = "package_name")
    var packageName: String = ""
}
