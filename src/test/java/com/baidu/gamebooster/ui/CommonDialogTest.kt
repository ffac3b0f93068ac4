/*
 * Checks CommonDialog's suspending dialogs on a bare FragmentActivity with no server. `show`
 * launches the dialog call on the main dispatcher and idles the looper so the dialog appears.
 * `tap` clicks a view in the latest dialog and idles again, so a resumed call can store its
 * Boolean in `result`. While a dialog is still waiting, `result` stays null.
 */
package com.baidu.gamebooster.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.ybb.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var result: Boolean? = null

    private fun show(call: suspend () -> Boolean) {
        CoroutineScope(Dispatchers.Main).launch { result = call() }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun warningDialogShowsAndResumesWithTheTappedButton() {
        show { CommonDialog.showStopBoostWarningDialog(activity) }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("停止加速有可能导致游戏断线，是否继续？", dialog.findViewById<TextView>(R.id.main_tv).text.toString())
        tap(R.id.yes)
        // Tapping yes resumes the call with true and closes the dialog.
        assertEquals(true, result)
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun couponDialogRejectsAMalformedCodeAndStaysOpen() {
        show { CommonDialog.showCouponExchangeDialog(activity, Fragment()) }
        val dialog = ShadowDialog.getLatestDialog()
        // A four-character code is rejected inside the dialog: the hint becomes visible, the
        // dialog stays open and the call has not returned.
        dialog.findViewById<EditText>(R.id.code).setText("AB12")
        tap(R.id.yes)
        val hint = dialog.findViewById<TextView>(R.id.hint)
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals("兑换码格式错误", hint.text.toString())
        assertTrue(dialog.isShowing)
        assertNull(result)
        tap(R.id.no)
        // Tapping no resumes the same call with false.
        assertEquals(false, result)
    }
}
