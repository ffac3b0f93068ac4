/*
 * A click listener that does nothing when a view is tapped.
 */
package com.baidu.gamebooster.floatmenu.server

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
