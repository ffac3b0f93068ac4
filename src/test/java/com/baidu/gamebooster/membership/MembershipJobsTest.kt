/*
 * Runs membership flows for a logged-in user through BoosterEngine and CommonDialog. Before each
 * test a StubServer starts at the app's server URL, the app is initialised, a bduss is set and the
 * logged-in data is loaded. Dialog calls go through `show`, which launches them on the main
 * dispatcher and stores their Boolean outcome in the shared `result` field. Tests then poll that
 * field, or the server's state, with `await`. Backend's ak and sk are read when the instance is
 * built and written back in tearDown, so a change made during one test does not reach the next.
 */
package com.baidu.gamebooster.membership

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.backend.Backend
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.await
import com.baidu.ybb.R
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BoosterRoutes
import stubserver.Servers
import stubserver.StubServer

/** Membership jobs of a logged-in user through the engine and the dialogs, against the booster stand-in. */
@RunWith(RobolectricTestRunner::class)
class MembershipJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    /**
     * JUnit builds a fresh instance for each test, so these hold Backend's keys as they were
     * before this test's setUp ran.
     */
    private val appAk = Backend.ak
    private val appSk = Backend.sk
    private lateinit var server: StubServer
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Null until the launched dialog call returns, so a null value means the dialog is still
     * waiting for a tap.
     */
    private var result: Boolean? = null

    @Before
    fun setUp() {
        // The server starts before callInit and the data load, so every request those make finds
        // it listening.
        server = Servers.start(app.getString(R.string.server_url))
        app.callInit()
        // The bduss is set before loadLoginedUserData so that the load runs for a logged-in user.
        BoosterEngine.boosterAppRepository.setBduss("stand-in-bduss")
        runBlocking { BoosterEngine.loadLoginedUserData() }
    }

    @After
    fun tearDown() {
        Backend.ak = appAk
        Backend.sk = appSk
        server.stop()
    }

    @Test
    fun loggedInDataLoadFillsTheUserDataAndTheNewUserTaskIsDoneOnce() = runBlocking {
        val repository = BoosterEngine.boosterAppRepository
        assertEquals("加速玩家", repository.getUserInfoCache()!!.nickName)
        assertEquals(listOf(2, 3), repository.getMobilePayPackage().map { it.id })
        assertEquals(listOf(1), repository.getAllPayPackage().map { it.id })
        // The second mobile package's monthPrice is about 1333.33; the 0.01 tolerance absorbs
        // float rounding.
        assertEquals(4000f / 3, repository.getMobilePayPackage()[1].monthPrice, 0.01f)
        assertFalse(BoosterEngine.isMobileVIP())
        assertEquals(2, BoosterEngine.getNewUserTask()!!.id)

        BoosterEngine.reportNewUserTask()
        // The task list is fetched again after the report, and the check below expects the
        // refreshed list to hold no new-user task.
        BoosterEngine.getTaskList()
        assertNull(BoosterEngine.getNewUserTask())
    }

    @Test
    fun unpaidOrderIsCancelledFromThePayConfirmDialogAndOnlyAPaidOrderMakesAMobileVip() {
        runBlocking { BoosterEngine.createOrder(2, "booster://paid", null) }
        // `single()` throws unless exactly one unpaid order exists for package 2.
        val order = runBlocking { BoosterEngine.getUnpayOrderDetail(2) }!!.single()
        // The pay-confirm dialog takes string values, so pay_amount is converted with toString.
        val detail = mapOf(
            "id" to order.id!!, "pay_amount" to order.pay_amount.toString(),
            "order_expire_time" to order.order_expire_time!!, "title" to order.title!!
        )
        show { CommonDialog.showPayConfirmDialog(activity, Fragment(), detail, 2) }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("15元", dialog.findViewById<TextView>(R.id.amount).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.time).text.isNotEmpty())
        dialog.findViewById<View>(R.id.cancel_order).performClick()
        // Waits until the dialog call has returned and the server no longer reports an unpaid
        // order for package 2.
        await { result != null && runBlocking { BoosterEngine.getUnpayOrderDetail(2) } == null }
        assertEquals(false, result)

        runBlocking { BoosterEngine.loadUserGoodsList() }
        // A reload with no paid order still leaves the user without mobile VIP.
        assertFalse(runBlocking { BoosterEngine.isMobileVIP() })
        val paid = runBlocking { BoosterEngine.createOrder(2, "booster://paid", null) }.result!!
        // The order is marked paid on the routes by its order_no, and the next goods reload picks
        // up the change.
        BoosterRoutes.current().markPaid(paid.order_no)
        runBlocking { BoosterEngine.loadUserGoodsList() }
        assertTrue(runBlocking { BoosterEngine.isMobileVIP() })
        // Package 2 is one of the mobile packages listed above, so paying for it grants mobile VIP
        // but not all VIP.
        assertFalse(runBlocking { BoosterEngine.isAllVIP() })
    }

    @Test
    fun couponCodeIsBoundOnceFromTheExchangeDialog() {
        show { CommonDialog.showCouponExchangeDialog(activity, Fragment()) }
        val exchange = ShadowDialog.getLatestDialog()
        exchange.findViewById<EditText>(R.id.code).setText("ABCDEFGHJKLMNPQR")
        exchange.findViewById<View>(R.id.yes).performClick()
        // A successful exchange replaces the input dialog with a new one, so the wait ends when
        // the latest dialog changes.
        await { ShadowDialog.getLatestDialog() != exchange }
        val done = ShadowDialog.getLatestDialog()
        assertEquals("恭喜您获得1张手游月卡10元券", done.findViewById<TextView>(R.id.main_tv).text.toString())
        done.findViewById<View>(R.id.yes).performClick()
        await { result != null }
        assertEquals(true, result)
        assertTrue(runBlocking { BoosterEngine.getValidateCouponList() }!!.any { it.title == "手游月卡10元券" })

        // Cleared so that the assertion at the end can show the second attempt never returned.
        result = null
        show { CommonDialog.showCouponExchangeDialog(activity, Fragment()) }
        val again = ShadowDialog.getLatestDialog()
        again.findViewById<EditText>(R.id.code).setText("ABCDEFGHJKLMNPQR")
        again.findViewById<View>(R.id.yes).performClick()
        val hint = again.findViewById<TextView>(R.id.hint)
        // A reused code is rejected inside the same dialog: the hint changes, the dialog stays
        // open and the call keeps waiting.
        await { hint.text.toString() == "兑换码已使用" }
        assertTrue(again.isShowing)
        assertNull(result)
    }

    @Test
    fun clientPopIsShownOncePatchedWhenTapped() {
        var done = false
        CoroutineScope(Dispatchers.Main).launch {
            CommonDialog.handleClientPop(activity, activity.lifecycleScope, "page_recommend")
            done = true
        }
        // `done` is set only after handleClientPop returns, so the first wait is for the pop to
        // appear.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val pop = ShadowDialog.getLatestDialog()
        pop.findViewById<View>(R.id.bg).performClick()
        await { done }
        assertFalse(pop.isShowing)

        done = false
        CoroutineScope(Dispatchers.Main).launch {
            CommonDialog.handleClientPop(activity, activity.lifecycleScope, "page_recommend")
            done = true
        }
        await { done }
        // On the second call no new dialog is shown; the latest dialog is still the one instance
        // that was dismissed.
        assertTrue(ShadowDialog.getLatestDialog() === pop)
    }

    /**
     * Idling the main looper lets the launched call run until it shows its dialog and suspends;
     * `result` is set later, once a button resumes it.
     */
    private fun show(call: suspend () -> Boolean) {
        CoroutineScope(Dispatchers.Main).launch { result = call() }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
