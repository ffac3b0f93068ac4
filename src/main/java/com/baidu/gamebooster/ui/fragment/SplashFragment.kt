/*
 * Gates entry to the app behind a one-time agreement. The choice is stored as "agree_ok" in the
 * "login" shared preferences. If it is not yet set, a dialog appears: confirming saves the flag
 * and continues, while closing finishes the activity. Once the flag is set, later launches skip
 * the dialog and go straight on. go() opens LoadActivity with no transition animation and closes
 * this splash activity.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.LoadActivity
import com.baidu.gamebooster.ui.dlg.AgreementDialog
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class SplashFragment : BaseFragment(){

    override fun attachLayoutRes(): Int {
        return R.layout.layout_splash
    }

    override fun initView(rootView: View) {

        showUserInstructions()

    }

    private fun showUserInstructions() {

        val sharedPreferences = requireContext().getSharedPreferences("login", Context.MODE_PRIVATE)
        // The flag defaults to false, so a first install always sees the agreement dialog.
        val isAgreeOk = sharedPreferences.getBoolean("agree_ok", false)
        if (!isAgreeOk) {
            AgreementDialog(requireContext(), object : AgreementDialog.ConfirmListener {
                override fun confirm() {
                    val edit = sharedPreferences.edit()
                    edit.putBoolean("agree_ok", true)
                    // apply() writes asynchronously, but the in-memory value is updated at once,
                    // so go() can proceed immediately.
                    edit.apply()
                    go()
                }
            }, object : AgreementDialog.CloseListener {
                override fun close() {
                    requireActivity().finish()
                }
            }).show()
        } else {
            go()
        }

    }

    fun go(){
        lifecycleScope.launch {
            try{
                startActivity(Intent(requireContext(), LoadActivity::class.java))
                // Passing zero for both animations suppresses the transition between the splash
                // and load screens.
                activity?.overridePendingTransition(0, 0)
                requireActivity().finish()
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
    }

}
