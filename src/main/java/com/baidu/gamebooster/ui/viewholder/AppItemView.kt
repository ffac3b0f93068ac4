/*
 * Binds one app row's views (progress button, its label, delete text, icon, download and update
 * info) and styles them for the app's current state. Callers assign the nullable view fields after
 * construction, then call loadIcon or loadPackageIcon for the image and setBtnStatusStyle whenever
 * the state or progress changes. The four nested subclasses override only the visibility hooks and
 * showDelDownloadTask. They differ in whether hidden views keep their space and in whether
 * deleting a download first asks through a dialog.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.ui.widget.ProgressButton
import com.baidu.ybb.R
import com.bumptech.glide.Glide

abstract class AppItemView(context: Activity) {
    /**
     * All view fields start null and are filled in by whoever binds the row. Every method here
     * except loadIcon simply does nothing for a view that is still null.
     */
    var btn: ProgressButton? = null
    var btnTv: TextView? = null
    var delTv: TextView? = null
    var icon: ImageView? = null
    var downloadInfo: TextView? = null
    var updateInfo: TextView? = null
    val mContext = context

    /**
     * The icon view must be assigned before this is called, because it is dereferenced with !!.
     * Glide shows the placeholder drawable until the image at url has loaded.
     */
    fun loadIcon(url: String?) {
        Glide.with(mContext)
            .load(url)
            .placeholder(R.drawable.booster_icon_placeholder2)
            .into(icon!!)
    }


    /**
     * Takes the icon from the installed package, so no network load is involved.
     */
    fun loadPackageIcon(packageName: String) {
        icon?.setImageDrawable(AppUtils.getHDIconFromPackageName(packageName, mContext))
    }

    abstract fun setDownloadInfoVisibility(show: Boolean)

    abstract fun setUpdateInfoVisibility(show: Boolean)

    /**
     * Suspends until the subclass has decided whether the delete may go ahead, and returns that
     * decision.
     */
    abstract suspend fun showDelDownloadTask(): Boolean

    abstract fun setDelVisibility(show: Boolean)

    /**
     * Labels are matched by exact string equality against the companion constants. BTN_UPDATE
     * gives white text on boost_list_item_btn_3. BTN_DOWNLOAD keeps the main colour on
     * boost_list_item_btn. Any other label, such as BTN_PAUSE or BTN_WAIT, gets the main colour on
     * boost_list_item_btn_2.
     */
    fun setBtnStatusStyle(btnText: String, progress: Int) {
        var mainColorRes = R.color.ybb_main_color
        var bgRes = R.drawable.boost_list_item_btn_2
        when(btnText) {
            BTN_BOOSTER, BTN_INSTALL, BTN_UPDATE -> {
                mainColorRes = R.color.white
                bgRes = R.drawable.boost_list_item_btn_3
            }

            BTN_DOWNLOAD, BTN_REGISTER, BTN_BOOSTING -> {
                bgRes = R.drawable.boost_list_item_btn
            }
        }
        btnTv?.background = mContext.resources.getDrawable(bgRes)
        btnTv?.setTextColor(mContext.resources.getColor(mainColorRes))
        btnTv?.text = btnText
        // A visible progress button becomes INVISIBLE, not GONE, so it keeps its layout space. Its
        // progress is still updated whether it is visible or not.
        if (btn?.visibility == View.VISIBLE) {
            btn?.visibility = View.INVISIBLE
        }
        btn?.setProgress(progress)
    }

    /**
     * Each constant is both the text shown on the button and the key that setBtnStatusStyle
     * switches on.
     */
    companion object {
        const val BTN_REGISTER = "注册"
        const val BTN_BOOSTER = "加速"
        const val BTN_BOOSTING = "加速中"
        const val BTN_INSTALL = "安装"
        const val BTN_UPDATE = "更新"
        const val BTN_PAUSE = "已暂停"
        const val BTN_WAIT = "稍等"
        const val BTN_DOWNLOAD = "下载"
    }

    /**
     * Hides the info and delete views with INVISIBLE so the row keeps its layout, and approves
     * deletes without asking.
     */
    class AppViewAppItemView(context: Activity) : AppItemView(context) {
        override fun setDownloadInfoVisibility(show: Boolean) {
            downloadInfo?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        override fun setUpdateInfoVisibility(show: Boolean) {
            updateInfo?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        override suspend fun showDelDownloadTask() : Boolean {
            return true
        }

        override fun setDelVisibility(show: Boolean) {
            delTv?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

    }



    /**
     * Same hiding as AppViewAppItemView, but a delete waits for the CommonDialog answer and
     * returns it.
     */
    class BoostAppViewAppItemView(context: Activity) : AppItemView(context) {
        override fun setDownloadInfoVisibility(show: Boolean) {
            downloadInfo?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        override fun setUpdateInfoVisibility(show: Boolean) {
            updateInfo?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        override suspend fun showDelDownloadTask() : Boolean {
            return CommonDialog.showDelDownloadTask(mContext)
        }
        override fun setDelVisibility(show: Boolean) {
            delTv?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Ignores the info toggles. The delete view is hidden with GONE, so it gives up its space, and
     * deletes are approved without asking.
     */
    class GameDetailAppItemView(context: Activity) : AppItemView(context) {
        override fun setDownloadInfoVisibility(show: Boolean) {}

        override fun setUpdateInfoVisibility(show: Boolean) {}

        override suspend fun showDelDownloadTask() : Boolean {
            return true
        }
        override fun setDelVisibility(show: Boolean) {
            delTv?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }


    /**
     * Behaves exactly like GameDetailAppItemView.
     */
    class AppLiteViewAppItemView(context: Activity) : AppItemView(context) {
        override fun setDownloadInfoVisibility(show: Boolean) {}

        override fun setUpdateInfoVisibility(show: Boolean) {}

        override suspend fun showDelDownloadTask():Boolean {
            return true
        }

        override fun setDelVisibility(show: Boolean) {
            delTv?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
