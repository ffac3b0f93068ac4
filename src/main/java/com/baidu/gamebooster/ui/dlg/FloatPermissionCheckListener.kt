/*
 * Copies the checkbox state into the holder that FloatPermissionDialog reads when dismissed.
 */
package com.baidu.gamebooster.ui.dlg

import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

class FloatPermissionCheckListener(private val mIsChecked: Ref.BooleanRef) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        mIsChecked.element = isChecked
    }
}
