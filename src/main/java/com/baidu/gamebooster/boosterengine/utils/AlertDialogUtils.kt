/*
 * Builds and shows simple two-button AlertDialogs; the MIUI warning is a preset of the generic
 * dialog with fixed Chinese message and button labels.
 */
package com.baidu.gamebooster.boosterengine.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object AlertDialogUtils {
    /**
     * 通用提示框
     */
    fun showAlertDialog(context: Context, msg: String, yesText: String, noText: String, positiveCallback: DialogInterface.OnClickListener,negativeCallback: DialogInterface.OnClickListener,dismissListener: DialogInterface.OnDismissListener) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setPositiveButton(yesText, positiveCallback)
        builder.setNegativeButton(noText, negativeCallback)
        builder.setOnDismissListener(dismissListener)
        // show() creates and displays the dialog at once, so the context must be one that can host
        // a window, such as an Activity.
        builder.show()
    }

    fun showMIUIInstallWarningDialog(context: Context,
                                     positiveCallback: DialogInterface.OnClickListener,
                                     negativeCallback: DialogInterface.OnClickListener,
                                     dismissListener: DialogInterface.OnDismissListener) {
        // The positive button is labelled 开发者选项 (developer options); what it does is left entirely
        // to positiveCallback, which this method only passes through.
        showAlertDialog(context, "MIUI限制了此安装包格式的安装，导致游戏无法正常安装\n" +
                "您可以在【开发者选项】中禁用【MIUI优化】来继续安装此游戏", "开发者选项", "取消",
            positiveCallback, negativeCallback, dismissListener)
    }
}
