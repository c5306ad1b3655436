package com.zenbefen.android.lib_architecture.base

import android.database.ContentObserver
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import analytics.generateEventData
import app.stats.StatisticsDispatcher
import com.alibaba.android.arouter.launcher.ARouter
import ui.StatusBarUtil

/**
 * A page of the app: its route extras injected (then [initParam]), its view model, its
 * data-binding layout with the binding variables, then [initViewModel], [initData] and
 * [initView]. It tells [onScreenShot] of screenshots taken while it is visible, and reports how
 * long it was seen between [startStatistics] and [stopStatistics].
 */
abstract class BaseMvvmActivity<B : ViewDataBinding, VM : ViewModel> : AppCompatActivity() {

    lateinit var binding: B
    lateinit var viewModel: VM

    private var statisticsStart = 0L

    private val screenShotObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            val name = uri?.let { imageName(it) } ?: return
            if (name.contains("screenshot", ignoreCase = true)) onScreenShot(name)
        }
    }

    /** The layout of the page; by default [getLayoutResource]. */
    open fun getLayoutId(): Int = getLayoutResource()

    open fun getLayoutResource(): Int = 0

    abstract fun getViewModelClass(): Class<VM>

    open fun isNeedUseViewModel(): Boolean = true

    /** Binding variable ids and their values, set on the binding before [initViewModel]. */
    open fun getBindingVariables(): Map<Int, Any> = emptyMap()

    /** Whether the page takes the default window setup (a white status bar). */
    open fun enableDefaultSetup(): Boolean = true

    open fun initParam() {}

    open fun initViewModel() {}

    open fun initData() {}

    open fun initView() {}

    /** A screenshot was taken while the page was visible; [text] is the image's name. */
    open fun onScreenShot(text: String?) {}

    open fun isTrackingDisabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        initParam()
        if (isNeedUseViewModel()) {
            viewModel = ViewModelProvider(this)[getViewModelClass()]
        }
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        binding.lifecycleOwner = this
        getBindingVariables().forEach { (id, value) -> binding.setVariable(id, value) }
        if (enableDefaultSetup()) {
            StatusBarUtil.setColor(this, Color.WHITE)
        }
        initViewModel()
        initData()
        initView()
    }

    override fun onStart() {
        super.onStart()
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenShotObserver
        )
    }

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(screenShotObserver)
    }

    private fun imageName(uri: Uri): String? = try {
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    } catch (e: SecurityException) {
        null
    }

    /** Starts timing the page's visit. */
    fun startStatistics() {
        statisticsStart = SystemClock.elapsedRealtime()
    }

    /** Reports the page's visit (page name and milliseconds seen) as a `pageView` event. */
    fun stopStatistics() {
        if (statisticsStart == 0L) return
        val duration = SystemClock.elapsedRealtime() - statisticsStart
        statisticsStart = 0L
        StatisticsDispatcher.dispatchMap(
            this, generateEventData("pageView", mapOf("page" to javaClass.name, "duration" to duration))
        )
    }
}
