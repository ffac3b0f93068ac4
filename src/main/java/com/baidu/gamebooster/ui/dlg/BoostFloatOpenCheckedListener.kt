/*
 * Copies each check-state change of a CompoundButton into a caller-held BooleanRef, so code
 * outside the listener can read the latest value.
 */
package com.baidu.gamebooster.ui.dlg

import android.widget.CompoundButton
import kotlin.jvm.internal.Ref

internal class BoostFloatOpenCheckedListener(private val isChecked: Ref.BooleanRef) :
        CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        isChecked.element = checked
    }
}
