/*
 * Drives an about screen whose clicks are wired once in initView. The back control finishes the
 * host activity. One row logs a stat event and opens a QQ group link. Five quick taps on the
 * version label show the full version and G.cuid. The update row asks AppUpdate for the remote
 * state and downloads only after the user agrees in a dialog. onResume writes into versionTv, so
 * initView must have set that lateinit field before then.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.base.AppUpdate
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.ybb.BuildConfig
import com.baidu.ybb.R

import kotlinx.coroutines.launch

class AboutFragment : BaseFragment() {
    private lateinit var joinQQ: View
    private lateinit var boostBack: ImageView

    private lateinit var versionTv: TextView
    private lateinit var checkUpdate:LinearLayout

    override fun initView(rootView: View) {
        joinQQ = rootView.findViewById(R.id.join_qq)
        boostBack = rootView.findViewById(R.id.boost_back)

        versionTv = rootView.findViewById(R.id.version)
        checkUpdate = rootView.findViewById(R.id.check_update)
        // Cleared here; onResume fills it with the current version name each time the fragment
        // resumes.
        versionTv.text =""


        //返回
        boostBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireActivity().finish()
            }
        })
        //加入QQ群
        joinQQ.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // The stat call is only launched, not awaited, so joinQQGroup runs at once even if
                // the stat call is still pending or later fails.
                lifecycleScope.launch {
                    AppStat.eventJoinQQ(requireContext(), "page_mine")
                }
                joinQQGroup("YOUR_QQ_GROUP_KEY")
            }
        })

        versionTv.setOnClickListener{
            continuousClick()//疯狂点击！
        }

        checkUpdate.setOnClickListener {
            // Stat call, update check and dialogs all run in this coroutine. Any exception lands
            // in the catch below, where it is only printed, so a failed check shows no toast.
            lifecycleScope.launch {
                try {
                    AppStat.eventCheckSelfUpgrade(requireContext(), "page_mine")
                    var localVer = BuildConfig.VERSION_NAME
                    var appState = AppUpdate.checkUpdate()
                    when (appState) {
                        AppUpdate.RemoteAppState.ERROR -> {
                            Toast.makeText(requireContext(), "错误", Toast.LENGTH_SHORT).show()
                        }

                        AppUpdate.RemoteAppState.HAS_NEW -> {
                            Toast.makeText(requireContext(), "有更新", Toast.LENGTH_SHORT)
                                .show()
                            // Read after checkUpdate has returned; if it is null, the toast is the
                            // only visible result.
                            AppUpdate.currentClientUpdateInfo?.also { updateInfo ->
                                var isAgree = CommonDialog.showAppUpdateDialog(
                                    requireContext(),
                                    localVer,
                                    updateInfo.mVername,
                                    updateInfo.mChangelog
                                )
                                //用户点击同意才执行后续流程
                                if (isAgree) {
                                    AppUpdate.startDownload()
                                    // Optional updates pass false here, while the forced branch
                                    // passes true to the same call.
                                    CommonDialog.showAppUpdateProgress(
                                        requireContext(),
                                        false
                                    )
                                }
                            }
                        }

                        AppUpdate.RemoteAppState.FORCE_NEW -> {
                            // Uses the nullable context rather than requireContext, unlike the
                            // branches above.
                            Toast.makeText(
                                context,
                                "强制更新",
                                Toast.LENGTH_SHORT
                            ).show()
                            AppUpdate.currentClientUpdateInfo?.also { updateInfo ->
                                var isAgree = CommonDialog.showAppUpdateDialog(
                                    requireContext(),
                                    localVer,
                                    updateInfo.mVername,
                                    updateInfo.mChangelog
                                )
                                //用户点击同意才执行后续流程
                                if (isAgree) {
                                    AppUpdate.startDownload()
                                    CommonDialog.showAppUpdateProgress(requireContext(), true)
                                }
                            }
                        }

                        AppUpdate.RemoteAppState.NO_NEW -> {
                            Toast.makeText(
                                context,
                                "当前已是最新版本",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }

    }

    private val COUNTS = 5//点击次数
    private val DURATION = (1 * 1000).toLong()//规定有效时间

    /**
     * Uptime timestamps of the last COUNTS taps, oldest at index 0; each tap shifts them left one
     * slot and writes the newest into the last slot.
     */
    private var mHits = LongArray(COUNTS)
    //连续点击事件, 连续快速按下对应次数后显示版本号和cuid
    private fun continuousClick() {
        //src 拷贝的源数组
        //srcPos 从源数组的那个位置开始拷贝.
        //dst 目标数组
        //dstPos 从目标数组的那个位置开始写数据
        //length 拷贝的元素的个数
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续5次点击
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        // Fires when the oldest of the last five taps falls within DURATION of now. Example: taps
        // at 1000, 1200, 1400, 1600 and 1800 ms; at the fifth tap the cutoff is 1800 − 1000 = 800,
        // and 1000 ≥ 800, so it fires. If the first tap had been at 700 instead, 700 < 800 and
        // nothing shows.
        if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
            // Fresh array, so the next trigger needs five new taps, not just one more tap on top
            // of the old four.
            mHits = LongArray(COUNTS)//重新初始化数组
            Toast.makeText(requireContext(), "${AppUpdate.getCurrentVersionFullName(requireContext())},${G.cuid}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     *
     * @param key 由官网生成的QQ群key
     * @return true成功拉去Q群,false失败
     */
    internal fun joinQQGroup(key: String): Boolean {
        // Returns true only when startActivity does not throw; the click listener above ignores
        // the result.
        val intent = Intent()
        intent.data =
                Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(context, "未安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show()
            false
        }

    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, replacing the empty text set in initView.
        versionTv.text = AppUpdate.getCurrentVersionName(requireContext())
        lifecycleScope.launch {
            try {
                // Page-start event sent off the main path; failures are only printed.
                AppStat.onPageStart(requireContext(), "page_about")
            } catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Layout resource for this fragment; it must contain every id that initView looks up.
     */
    override fun attachLayoutRes(): Int = R.layout.layout_about
}
