/*
 * Base fragment that inflates a subclass-chosen layout, passes its root to initView, notifies
 * BoosterTranslate on each resume, and turns the callback-based runtime permission request into a
 * suspend call. requestUserPermission stores the requested list and two one-shot callbacks, and
 * onRequestPermissionsResult later resolves the suspended caller and clears that shared state.
 * Only one request can be pending at a time, because a second call overwrites the stored
 * callbacks.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boostertranslate.BoosterTranslate
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class BaseFragment : Fragment() {

    interface RequestGranted {
        fun granted()
    }

    interface RequestDenied {
        fun denied()
    }

    private var mGranted: RequestGranted? = null
    private var mDenied: RequestDenied? = null
    private val REQUEST_CODE = 10001
    private var requestPermission: List<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(attachLayoutRes(), container, false)
        initView(mRootView)

        return mRootView
    }

    protected abstract fun attachLayoutRes(): Int
    protected abstract fun initView(rootView: View)

    /**
     * Set only in onCreateView, so getRootView throws if it is called before the view is created.
     */
    private lateinit var mRootView: View

    protected fun getRootView(): View = mRootView

    override fun onResume() {
        super.onResume()

        // Errors from BoosterTranslate.onResume are printed and swallowed, so the resume goes on.
        lifecycleScope.launch {
            try {
                BoosterTranslate.onResume(requireActivity())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 请求权限
     *
     * @return 是否授权成功
     */
    suspend fun requestUserPermission(permissions: List<String>): Boolean =
        suspendCoroutine<Boolean> { cont ->
            requestPermission = permissions
            mGranted = object : RequestGranted {
                override fun granted() {
                    cont.resume(true)
                    mGranted = null
                }
            }
            mDenied = object : RequestDenied {
                override fun denied() {
                    cont.resume(false)
                    mDenied = null
                }
            }
            // The coroutine stays suspended until onRequestPermissionsResult with REQUEST_CODE
            // calls one of the stored callbacks.
            requestPermissions(permissions.toTypedArray(), REQUEST_CODE)

        }

    /**
     * Example: for [CAMERA, RECORD_AUDIO] with only CAMERA granted, this returns [RECORD_AUDIO];
     * an empty input gives an empty list.
     */
    open fun getUnGrantedPermission(permissions: List<String>): List<String> {
        val neededPermissions = mutableListOf<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                neededPermissions.add(it)
            }

        }
        return neededPermissions
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // denied() sets mDenied to null, so the check below cannot resume the same
            // continuation a second time.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mDenied?.denied()
                Toast.makeText(context, "请在设置中打开手动打开权限", Toast.LENGTH_LONG).show()
            }
            val tempRequestPermission = requestPermission!!
            // The result comes from a fresh check of every requested permission rather than from
            // grantResults, so true means that all of them are granted.
            val unGrantedPermission = getUnGrantedPermission(tempRequestPermission)
            when {
                unGrantedPermission.isEmpty() -> {
                    mGranted?.granted()
                }
                else -> {
                    mDenied?.denied()
                }
            }
            // Clearing the stored state lets the next request start clean.
            mGranted = null
            mDenied = null
            requestPermission = null
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
