/*
 * Orders apps newest first by lastOptTime. Every element must be a BaseApp, or the cast throws.
 */
package com.baidu.gamebooster.boosterengine.data

import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import java.util.Comparator

/**
 * Description:根据lastOptTime降序排
 */
class LastOptTimeDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as BaseApp).lastOptTime, (a as BaseApp).lastOptTime)
    }
}
