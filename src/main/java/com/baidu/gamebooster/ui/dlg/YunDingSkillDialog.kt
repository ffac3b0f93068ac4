/*
 * Shows a dialog whose image opens a web page and whose close icon dismisses it. Views are bound
 * in onCreate once the layout is set, and both click handlers end by dismissing the dialog.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.baidu.gamebooster.G
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.ui.widget.roundedimageview.RoundedImageView
import com.baidu.ybb.R

/**
 * Class: [YunDingSkillDialog]
 *
 * @description 云顶之弈技巧弹窗
 */
class YunDingSkillDialog(context: Context) : Dialog(context, R.style.GameBoosterTheme_Dialog) {
    /**
     * Assigned in onCreate, so these views must not be used before the dialog is created.
     */
    private lateinit var ivClose: ImageView
    private lateinit var ivSkill: RoundedImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_yunding_skill_layout)
        ivSkill = findViewById(R.id.riv_yunding_skill)
        ivClose = findViewById(R.id.iv_close)
        ivSkill.setOnClickListener {
            // G.isTest(context) picks the staging page on a test build and the production page
            // otherwise.
            val url = if (G.isTest(context)) "http://staging.example/lander/mobile/clouda/assistant.html" else "https://www.example/lander/mobile/clouda/assistant.html"
            WebActivity.go(context, "", url)
            // The dialog closes right after the page is launched.
            dismiss()
        }
        ivClose.setOnClickListener {
            dismiss()
        }
    }

}
