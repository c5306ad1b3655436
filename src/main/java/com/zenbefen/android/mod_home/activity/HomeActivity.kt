/*
 * Hosts the home screen, a drawer pager bound to DrawerViewModel, and orders the start-up pop-ups
 * from launch configuration. onCreate may gray the window, listens on the "EventCloseDrawer" bus
 * to bring the pager back to its main page, and observes the launch-finished flag to show launch
 * ads whose url is not among those already shown. After that dialog, or when no such ads exist,
 * startDelayedTasks runs once per instance: the theme animation plays at once in its own window,
 * the permission guide follows at 1 s, the home ad observer at 3 s and the native delayed start-up
 * at 6 s. Exiting takes two back presses within 2 s, and statistics follow onStart/onStop when
 * configured.
 */
package com.zenbefen.android.mod_home.activity

import analytics.generateEventData
import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import backkey.BackKeyHandler
import home.TabBindingIds
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.mod_home.R
import common.AppUtils
import common.Delayer
import common.NativeBridge
import common.StringUtils
import app.binding.home.AbstractDrawerBinding
import dialog.AdvertisementDialog
import dialog.PermissionGuideDialog
import drawer.DrawerAction
import eventbus.LiveDataBus
import helper.HomeHelper
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import logging.Log
import datasource.ResultObserver
import http.HttpManager
import download.DownloadType
import datasource.Mapper
import org.libpag.PAGFile
import org.libpag.PAGView
import permission.PermissionState
import permission.PermissionType
import request.DownloadTask
import request.RequestModel
import splash.NewSplashAdDialog
import app.stats.StatisticsDispatcher
import utils.AppRegistry
import utils.GrayUtils
import json.JsonUtils
import utils.ToastUtils
import viewmodel.DrawerViewModel

@Route(path = "/home/default")
open class HomeActivity : BaseMvvmActivity<AbstractDrawerBinding, DrawerViewModel>() {
    private val tag = "HomeActivity"
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Window in milliseconds within which a second back press exits the app.
     */
    private val backPressIntervalMs: Int = 2000

    // 保证各种启动的弹窗不被重复弹出
    private var startShowOtherDialog: Boolean = false

    // 启动各种对话框或动画
    private fun startDelayedTasks() {
        // Several paths call this: the splash dialog callback, its IllegalStateException fallback,
        // the empty ad list branch and the 1 s check in onCreate. The flag is never reset, so only
        // the first call schedules anything, and each delay counts from that call.
        if (!startShowOtherDialog) {
            startShowOtherDialog = true
            Delayer().runDelayed({
                NativeBridge.runDelayedStartup(this)
            }, 6000L)
            playMainPageAnimation()

            Delayer().runDelayed({
                observeAdPopup()
            }, 3000L)

            Delayer().runDelayed({
                showPermissionGuide(PermissionType.notification)
            }, 1000L)
        }
    }

    private fun observeAdPopup() {
        // Observed with the activity as lifecycle owner, so each new advertisement value starts
        // another download, which overwrites the cached HomeAd file and opens another dialog.
        LaunchConfigManager.getAdvertisement().observe(this) { advertisementBean ->
            downloadHomeAd(this, advertisementBean)
        }
    }

    override fun onScreenShot(text: String?) {
        Log.debug(tag, "-----$text---------")
        // The native call gets an empty JSON object; the callback only logs success, and the
        // analytics event is sent whatever the native side does.
        NativeBridge.nativeScreenShot(JsonUtils.toJson(emptyMap<String, Any>())) {
            Log.debug(tag, "------nativeScreenShot------success--------")
        }
        StatisticsDispatcher.dispatchMap(
            this,
            generateEventData("screenShot", emptyMap<String, Any>())
        )
    }

    override fun enableDefaultSetup(): Boolean {
        return false
    }

    override fun getBindingVariables(): Map<Int, Any> {
        // 绑定viewModel变量
        return mapOf<Int, Any>(TabBindingIds.drawerViewModel to viewModel)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun getViewModelClass(): Class<DrawerViewModel> {
        return DrawerViewModel::class.java
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.attach(this)
    }

    override fun initData() {
        super.initData()
        LaunchConfigManager.initialize(this)
    }

    /**
     * 初始化view
     */
    override fun initView() {
        val drawer = binding.drawerPager
        // 禁用拖动
        drawer.setUserInputEnabled(false)
        // Keeps up to three pages on each side of the current one alive, so switching between
        // drawer and main pages does not recreate them.
        drawer.setOffScreenPageLimit(3)
    }

    override fun onDestroy() {
        // The theme animation window is removed before super.onDestroy, so the view does not stay
        // attached to the window manager after the activity ends.
        homeHelper?.onDestroy()
        removeMainPageView()
        super.onDestroy()
        // Pairs with AppRegistry.register in onCreate.
        AppRegistry.unregister(BaseApplication.getInstance())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeConfig = LaunchConfigManager.getThemeConfig()
        // 灰色配置：非全局置灰且主页置灰时，对当前窗口置灰
        if (themeConfig != null && themeConfig.type == "GRAY") {
            val validRange = themeConfig.validRange
            if (validRange != null) {
                // For example, global = 0 and mainTab = 1 grays this window; with global = 1 this
                // branch does nothing.
                if (validRange.global != 1 && validRange.mainTab == 1) {
                    GrayUtils.applyGray(window.decorView)
                }
            }
        }
        AppRegistry.register(BaseApplication.getInstance())
        // Only a true value acts; any other value is ignored.
        val bus = LiveDataBus.get("EventCloseDrawer", Boolean::class.java, null)
        bus.observe(this) {
            if (it == true) {
                val pager = binding.drawerPager
                val currentItem = pager.currentItem
                val drawerItem = viewModel.drawerPage.value
                // The main page is index 1 when a left drawer sits before it, else index 0. Being
                // on page 0 while the target differs means the left drawer is open, so it closes
                // LEFT_CLOSE; any other index closes RIGHT_CLOSE.
                val targetItem = if (drawerItem != null && drawerItem.hasLeftDrawer()) 1 else 0
                if (currentItem != targetItem) {
                    if (currentItem == 0) {
                        binding.drawerPager.setDrawerState(DrawerAction.LEFT_CLOSE)
                    } else {
                        binding.drawerPager.setDrawerState(DrawerAction.RIGHT_CLOSE)
                    }
                    pager.setCurrentItem(targetItem, true)
                }
                // Clears the value so the same true is not seen again by a later observer of this
                // bus.
                bus.value = null
            }
        }


        //  对广告执行下载或配置广告弹窗
        val adShowConfigStr = LaunchConfigManager.getMainJson()?.basicProperty?.toString() ?: ""
        // The flag is read once, from the "launch.newAdShowOnLaunch" path of the main config's
        // basicProperty; with no main config the source string is empty.
        val newAdShowOnLaunchStr =
            JsonUtils.getStringByPath(adShowConfigStr, "launch.newAdShowOnLaunch")

        // Runs on every emission of the launch-finished flag.
        LaunchConfigManager.getLaunchFinished().observe(this) { isFinish ->
            Log.print("jerry isFinish: $isFinish")

            // 执行广告弹窗弹出逻辑，去掉已展示过的广告
            val launchAdList =
                LaunchConfigManager.getDownloadedAds(LaunchConfigManager.getLaunchAds())
            // Drops every ad whose url matches one already shown (see LaunchFilter).
            launchAdList.removeAll(LaunchFilter.instance)

            if (StringUtils.isTrue(newAdShowOnLaunchStr)) {
                // If the feature is on but launch is not yet finished, nothing happens here and
                // the next emission is awaited. If the feature is off and ads remain, the 1 s
                // check below starts the tasks.
                if (isFinish && launchAdList.isNotEmpty()) {
                    val dialog = NewSplashAdDialog(launchAdList) {
                        startDelayedTasks()
                    }
                    try {
                        dialog.show(
                            supportFragmentManager,
                            "NewSplashAdDialog"
                        )
                    } catch (e: IllegalStateException) {
                        // The dialog can't show once the state is saved; the later tasks still run.
                        startDelayedTasks()
                    }
                }
            }
            Log.print("jerry 有下载的广告 ${launchAdList.size} startShowOtherDialog:$startShowOtherDialog")

            // 没有已下载的广告数据时，直接开始后续弹窗
            if (launchAdList.isEmpty()) {
                startDelayedTasks()
            }
        }

        // Home页面的新广告配置
        Delayer().runDelayed({
            // Fallback for when the launch-finished path shows no splash: with no launch ads
            // configured or the feature off, the tasks start after 1 s; otherwise they wait for
            // the splash dialog.
            if (LaunchConfigManager.getLaunchAds()
                    .isEmpty() || !StringUtils.isTrue(newAdShowOnLaunchStr)
            ) {
                Log.print("jerry 没有需要下载的广告")
                // 直接去请求Home的广告配置
                startDelayedTasks()
            } else {
                Log.print("jerry 有需要下载的广告")
            }
        }, 1000L)

        // The helper lives as long as the activity and is released in onDestroy.
        homeHelper = HomeHelper(this)
        homeHelper?.setup()

        // Sent on every creation of this activity, not only the first install.
        StatisticsDispatcher.dispatchMap(
            this,
            generateEventData("firstOpenApp", emptyMap<String, Any>())
        )

    }

    // 是否需要跟踪统计
    private fun shouldTrackStatistics(): Boolean {
        // Returns false when no "main" config exists; otherwise the JSON is parsed again on each
        // call.
        val mainContentJson = LaunchConfigManager.getJsonConfigs()["main"] as String? ?: return false
        val mainContent = JsonUtils.fromJson(mainContentJson, MutableMap::class.java)
        val haiBoStatistic = JsonUtils.getByPath(mainContent, "thirdpartySDK.hmas_haibo_statistic")
        // Tracking is on when the "thirdpartySDK.hmas_haibo_statistic" value is not the empty
        // string and tracking is not disabled.
        return haiBoStatistic != "" && !isTrackingDisabled()
    }

    // 点击返回键时执行退出操作
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Another component that claims the back key handles it first, and the exit logic is
            // skipped.
            return if (BackKeyHandler.getInstance().intercept(false)) {
                true
            } else {
                // Example: a press at t = 10000 ms shows the toast; a press at 11500 ms (1500 ≤
                // 2000) exits; a press at 12500 ms (2500 > 2000) only shows the toast again and
                // restarts the window.
                if (System.currentTimeMillis() - lastBackPressTime > backPressIntervalMs) {
                    lastBackPressTime = System.currentTimeMillis()
                    ToastUtils.show(com.zenbefen.android.lib_base.R.string.hmas_press_the_back_key_again_to_exit_the_program)
                } else {
                    StatisticsDispatcher.dispatchMap(
                        this@HomeActivity,
                        generateEventData("appExit", emptyMap<String, Any>())
                    )
                    AppUtils.exitApp(this)
                }
                // The event is consumed in both branches, so the system back never finishes the
                // activity directly.
                true
            }
        }
        // Other keys, and back key events other than ACTION_DOWN, go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Checked again on each start and stop, so a config change takes effect at the next
        // onStart or onStop.
        if (shouldTrackStatistics()) {
            startStatistics()
        }
    }

    override fun onStop() {
        super.onStop()
        if (shouldTrackStatistics()) {
            stopStatistics()
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Created in onCreate and released in onDestroy; null before setup.
     */
    private var homeHelper: HomeHelper? = null

    // 下载广告到本地
    private fun downloadHomeAd(
        context: HomeActivity,
        advertisementBean: AdvertisementBean?
    ) {
        // Nothing is downloaded unless the bean, its popup and the popup url are all present.
        if (advertisementBean != null) {
            val popup = advertisementBean.popup
            if (popup != null) {
                val url = popup.url
                if (url != null) {
                    val dir = LaunchConfigManager.getAdCacheDir()
                    HttpManager.download(
                        RequestModel(url, download = true),
                        DownloadTask(File::class.java, object :
                            Mapper<Any, File> {
                            // Runs on the downloaded body and turns it into the saved file that
                            // onNext receives.
                            override fun apply(value: Any): File {
                                // The converter assumes the download value is a ResponseBody; any
                                // other type throws ClassCastException.
                                val body = value as ResponseBody
                                val mediaType = body.contentType()
                                val dirFile = File(dir)
                                if (!dirFile.exists()) {
                                    dirFile.mkdirs()
                                }
                                // Fixed name, so every download replaces the last home ad.
                                var file: File = File(dirFile, "HomeAd")
                                // The base name "HomeAd" never contains a dot, so the subtype is
                                // added whenever a content type is present; for example, image/png
                                // gives HomeAd.png.
                                if (null != mediaType && !file.name.contains(".")) {
                                    file = File(
                                        dirFile,
                                        "HomeAd" + "." + mediaType.subtype
                                    )
                                }
                                Log.info(
                                    "ConfigCenter",
                                    "download: " + file.absoluteFile
                                )
                                //保存到本地
                                BufferedInputStream(body.byteStream()).use { `in` -> BufferedOutputStream(FileOutputStream(file)).use { out ->
                                    val buffer = ByteArray(1024)
                                    var length: Int
                                    // Copies in 1 KB chunks until read returns -1; both streams
                                    // are closed by use, even when a write fails.
                                    while (`in`.read(buffer).also { length = it } != -1) {
                                        out.write(buffer, 0, length)
                                    }
                                } }
                                return file
                            }
                        },
                    object : ResultObserver<File> {
                        override fun onComplete() {
                            Log.debug("ConfigCenter", "downloadWithUrl -- onComplete")
                        }

                        // Errors are only logged; no dialog is shown.
                        override fun onError(e: Throwable) {
                            Log.debug("ConfigCenter", "downloadWithUrl -- onError： $e")
                        }

                        override fun onNext(t: File) {
                            Log.debug("ConfigCenter", "downloadWithUrl -- onNext")
                            // The dialog opens only after the file is fully written.
                            context.showAdvertisementDialog(t.path)
                        }

                        override fun onProgress(progress: Int) {
                            super.onProgress(progress)
                        }

                        override fun onSubscribe() {
                            Log.debug("ConfigCenter", "downloadWithUrl -- onSubscribe")
                        }
                    },
                    savePath = dir,
                    fileName = "HomeAd"
                    ), DownloadType.Network)
                }
            }
        }
    }

    /**
     * A dialog that cannot be shown because the state is already saved is dropped silently.
     */
    private fun showAdvertisementDialog(adImagePath: String) {
        val adDialog = AdvertisementDialog(adImagePath)
        //显示广告弹窗
        try {
            adDialog.show(
                supportFragmentManager,
                "Advertisement"
            )
        } catch (e: IllegalStateException) {
            // 弹窗状态异常时忽略
        }
    }

    /**
     * 播放主页动画
     */
    private fun playMainPageAnimation() {
        Log.debug(this.tag, "开始播放主页面主题动画")
        val themeConfigModel: ThemeConfigModel? = LaunchConfigManager.getThemeConfig()
        val cachePath: String? = LaunchConfigManager.getThemeCachePath()
        // 判断模型和缓存路径
        if (themeConfigModel != null && !TextUtils.isEmpty(cachePath)) {
            // 判断是否配置了动画文件
            if (themeConfigModel.animation.mainPage.isNullOrEmpty()) {
                return
            }
            // 解析pag文件
            val composition: PAGFile =
                PAGFile.Load("$cachePath" + File.separator + "image" + File.separator + "${themeConfigModel.animation.mainPage}")
            val pagView = PAGView(this)
            // 设置缩放模式
            pagView.setScaleMode(3)
            // 布局
            pagView.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            pagView.setComposition(composition)
            val params = WindowManager.LayoutParams()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            // 带透明通道的像素格式
            params.format = PixelFormat.RGBA_8888
            // 不会抢占焦点、可以点击外部
            params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            // The animation runs in its own window above the activity. It is removed when the
            // animation ends or is cancelled, or with the activity.
            windowManager.addView(pagView, params)
            // Kept so that the end or cancel callbacks and onDestroy can remove the window.
            mainPageView = pagView
            pagView.addListener(object : PAGView.PAGViewListener {
                override fun onAnimationStart(view: PAGView?) {

                }

                override fun onAnimationEnd(view: PAGView?) {
                    // Both end and cancel remove the window; the animation does not stay on screen
                    // after it stops.
                    removeMainPageView()
                }

                override fun onAnimationCancel(view: PAGView?) {
                    removeMainPageView()
                }

                override fun onAnimationRepeat(view: PAGView?) {
                }

                override fun onAnimationUpdate(view: PAGView?) {

                }
            })
            pagView.play()
        }
    }

    /** The theme animation's window while it is shown. */
    private var mainPageView: PAGView? = null

    private fun removeMainPageView() {
        // The field is cleared after removal, so a second call (for example after the animation
        // ended and then onDestroy) does nothing.
        mainPageView?.let { windowManager.removeView(it) }
        mainPageView = null
    }

    /**
     * 显示权限申请引导对话框
     */
    private fun showPermissionGuide(perm: PermissionType) {
        // 已授权的弹窗不再弹出
        if (!PermissionState.isGranted()
            && LaunchConfigManager.shouldShowPermissionGuide(perm)
        ) {
            // Shown only when the permission is not yet granted and the config asks for this
            // guide.
            val dialog = PermissionGuideDialog(perm)
            try {
                dialog.show(
                    supportFragmentManager,
                    "PermissionGuide"
                )
                // The version code is recorded under "<perm>_version_code" only after show()
                // returns; if it throws, nothing is recorded.
                HttpManager.record(
                    RequestModel(
                        "${perm}_version_code",
                        version = AppUtils.getVersionCode(this)
                    )
                )
            } catch (e: IllegalStateException) {
                // 弹窗状态异常时忽略
            }
        }
    }

    /**
     * Predicate for removeAll: true for a launch ad whose url equals that of any ad already shown.
     */
    class LaunchFilter : (Launch) -> Boolean {
        override fun invoke(launch: Launch): Boolean {
            // Reads the shown list again on each call, so ads shown in the meantime are also
            // filtered out.
            val shownAdv = LaunchConfigManager.getShownLaunchAds()
            // 拥有相同的url，则说明已展示过
            return shownAdv.isNotEmpty() && shownAdv.any { launch.url == it.url }
        }

        companion object {
            /**
             * Shared instance passed to removeAll in onCreate.
             */
            val instance = LaunchFilter()
        }
    }
}
