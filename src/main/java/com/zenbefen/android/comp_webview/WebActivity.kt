/*
 * Hosts a routed web page in a WebView container, either as a full page or, with the presentFloat
 * transition, as a sized, positioned and rounded floating panel. Routing fields arrive through the
 * injector; initParam turns them into fullWidth and fullHeight; initView then lays out the action
 * bar and container, installs the WebView listener and loads the address with its routing-only
 * query parameters removed. The listener feeds title, progress, fullscreen video, web permission
 * requests, file choosers and link handling back into the activity. File choosers and permission
 * prompts share state across dialogs and activity results: filePathCallback is answered and then
 * set to null when a choice ends, and pendingPermissionRequest is granted or denied and then
 * cleared. LiveDataBus channels let other code change the share data, the share button and the top
 * bar at runtime.
 */
package com.zenbefen.android.comp_webview

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_hogeview.view.ActionBar

import common.ActivityHelper
import common.AppRouter
import common.Delayer
import corner.CornerHelper
import databinding.LayoutWebBinding
import density.DensityUtils
import dialog.TwoOptionDialog
import eventbus.LiveDataBus
import grant.PermissionResultDispatcher
import logging.Log
import permission.PermissionDialog
import permission.PermissionGroups
import tracking.EventTracker
import trackmodel.PermissionEvent
import transition.PageTransition
import util.FloatPageManager
import com.blankj.utilcode.util.StringUtils
import util.StatusBarMode
import util.SystemUtils
import utils.ToastUtils
import util.animateSize
import util.dpToPx
import util.dpToPxInt
import util.hide
import util.show
import viewmodel.WebViewModel
import app.webview.WebViewListenerAdapter
import webtools.PositionType
import util.UrlHelper
import webview.DefaultWebView

import java.io.File

@Route(path = "/web/Default")
class WebActivity : BaseMvvmActivity<LayoutWebBinding, WebViewModel>() {

    /**
     * Compared with PageTransition.presentFloat.name to select floating-panel mode, and passed to
     * PageTransition.getTransitionAnims when finishing.
     */
    @Autowired
    @JvmField
    var pageTransition: String? = null

    /**
     * Key under which a floating page registers with FloatPageManager in onCreate.
     */
    @Autowired
    @JvmField
    var uniqueSign: String = ""

    @Autowired
    @JvmField
    var title: String? = null

    /**
     * 0 shows the title text; any other value hides it.
     */
    @Autowired
    @JvmField
    var hiddenTitle: Int = 0

    /**
     * 1 makes onKeyDown swallow the back key entirely.
     */
    @Autowired
    @JvmField
    var forbiddenLeftSlid: Int = 0

    /**
     * 1 hides the action bar, and when showStatusBar is also 1 the status-bar top margin moves to
     * the container.
     */
    @Autowired
    @JvmField
    var hideTopView: Int = 0

    @Autowired
    @JvmField
    var hiddenFullButton: Int = 1

    /**
     * If either this or showOutlinkMenu is non-zero, the right action-bar button is visible; a
     * later webShareButtonVisible event can override it.
     */
    @Autowired
    @JvmField
    var showShareButton: Int = 0

    @Autowired
    @JvmField
    var showOutlinkMenu: Int = 0

    /**
     * 1 shows the progress bar and lets onProgressChanged update it; other values keep it gone.
     */
    @Autowired
    @JvmField
    var showProgress: Int = 1

    /**
     * Parsed with Color.parseColor, so a value such as "#2196F3" works and an unparsable one
     * throws IllegalArgumentException in initView.
     */
    @Autowired
    @JvmField
    var progressColor: String = "#2196F3"

    /**
     * Not routed. initParam sets it true only for the presentFloat transition, and it then
     * switches the corners, the back-button behaviour and collapse toggling.
     */
    @JvmField
    var customSize: Boolean = false

    /**
     * The hgWeb* fields are the share-panel fallbacks used when no MXUShareRequest has arrived;
     * the title falls back to pageTitle and the content URL to currentUrl.
     */
    @Autowired
    @JvmField
    var hgWebShareTitle: String? = null

    @Autowired
    @JvmField
    var hgWebShareContentUrl: String? = null

    @Autowired
    @JvmField
    var hgWebShareImgUrl: String? = null

    @Autowired
    @JvmField
    var hgWebShareBrief: String? = null

    /**
     * Action bar background colour; also used for the status bar in full-page mode and when the
     * top bar is shown again.
     */
    @Autowired
    @JvmField
    var navBarColor: String = "#FFFFFF"

    /**
     * With hideTopView set to 1, a value of 1 here still pushes the container below the status
     * bar.
     */
    @Autowired
    @JvmField
    var showStatusBar: Int = 0

    /**
     * Container size in pixels from initParam; collapseContainer animates back to it.
     */
    private var fullWidth: Int = 0

    /**
     * Can be -1, which as a layout size means match parent; see initParam.
     */
    private var fullHeight: Int = 0

    /**
     * Status bar mode read before initView forces the white mode, and restored in finish.
     */
    private var savedStatusBarMode: Int = 0

    /**
     * The DefaultWebView inside binding.webContainer, used for history checks and direct loads.
     */
    private lateinit var innerWebView: DefaultWebView

    // 保存當前分享數據
    private var shareRequest: MXUShareRequest? = null

    /**
     * 取得全屏的寬
     */
    fun getFullWidth(): Int = fullWidth

    /**
     * 取得全屏的高
     */
    fun getFullHeight(): Int = fullHeight

    /**
     * 取得是否为自定义大小的 Comp
     */
    fun isCustomSize(): Boolean = customSize

    /**
     * Builds the action bar's solid rectangle. For a floating panel, the top two corners get a 15
     * dp radius and the bottom stays square; cornerRadii holds x,y pairs in TL, TR, BR, BL order.
     * In full-page mode, building the drawable also paints the status bar in the same colour.
     */
    private fun createActionBarBackground(color: Int): Drawable {
        return GradientDrawable().apply {
            setColor(color)
            shape = GradientDrawable.RECTANGLE
            if (isCustomSize()) {
                // 上方圓角
                val r = dpToPx(15f)
                cornerRadii = floatArrayOf(
                    r, r, // TL
                    r, r, // TR
                    0f, 0f, // BR
                    0f, 0f // BL
                )
            } else {
                BarUtils.setStatusBarColor(this@WebActivity, color)
            }
        }
    }

    /**
     * Changed only through setBackButtonVisible, which invalidates the action bar when the value
     * changes.
     */
    private var backButtonVisible: Boolean = true
    /**
     * In floating mode this doubles as the expanded flag: LEFT_SECOND collapses the panel when it
     * is true and expands it when false.
     */
    private var topBarVisible: Boolean = true
    /**
     * Filled by initParam; screenHeight may be -1 for a full-size, non-floating page.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var centerY: Int = screenHeight / 2
    private var centerX: Int = screenWidth / 2 - 120

    /**
     * Holds the WebView's file-chooser answer until a result, cancel or failure branch passes it a
     * URI array (empty when nothing was chosen) and then sets it to null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Output URI handed to the camera; result 2468 reads it because the photo is written there
     * rather than returned in the Intent.
     */
    private var cameraImageUri: Uri? = null
    // 暫存待處理的權限請求
    var pendingPermissionRequest: PermissionRequest? = null

    /**
     * Loaded in initParam; updateCloseButton dereferences it with !!, so initParam must run first.
     */
    private var closeIcon: Drawable? = null
    /**
     * Title used for sharing: the routed title or, when there is none, the first '|' segment of
     * the page title.
     */
    private var pageTitle: String = ""
    /**
     * Latest address seen by shouldOverrideUrlLoading; used as webLink and as the share fallback.
     */
    private var currentUrl = ""

    /**
     * Non-null exactly while a fullscreen custom view is attached to the decor view;
     * showCustomView and hideCustomView both check it.
     */
    private var fullscreenContainer: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Lays out the page from the routed fields, wires the WebView listener, loads the stripped URL
     * and subscribes to the refresh and LiveDataBus events. It reads fullWidth, fullHeight and
     * closeIcon, so initParam must have run first.
     */
    override fun initView() {
        ActivityHelper.init(this)
        // Top margin cases: hideTopView 0 puts the status-bar height on the action bar;
        // hideTopView 1 with showStatusBar 1 puts it on the container; hideTopView 1 with
        // showStatusBar 0 adds no margin, so content starts under the status bar.
        if (hideTopView != 1 || showStatusBar == 1)
            (if (hideTopView == 1) {
                binding.container.layoutParams
            } else {
                binding.actionBar.layoutParams
            }).let { params ->
                when (params) {
                    is FrameLayout.LayoutParams -> params.topMargin = SystemUtils.getStatusBarHeight()
                    is ConstraintLayout.LayoutParams -> params.topMargin = SystemUtils.getStatusBarHeight()
                    else -> {}
                }
            }
        // The cast fails if the container holds another IWebView type.
        innerWebView = binding.webContainer.getIWebView() as DefaultWebView
        // From here on, url is the stripped address used by the initial load, by reloadUrl and by
        // the same-origin check in onPermissionRequest.
        url = this.removeInnerParams(url)

        // A download opens the address in an external browser and closes this page.
        binding.webContainer.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            SystemUtils.openInBrowser(this@WebActivity, url)
            finish()
        }

        currentUrl = url
        pageTitle = title ?: ""
        initActionBar()
        binding.progressBar.run {
            visibility = if (showProgress == 1) View.VISIBLE else View.GONE
            progressTintList = ColorStateList.valueOf(Color.parseColor(progressColor))
        }

        // Saved before switching to the white mode so that finish can restore the caller's mode.
        savedStatusBarMode = SystemUtils.getStatusBarMode(this)
        SystemUtils.setStatusBarMode(this, StatusBarMode.WHITE.value)
        // Floating panels skip the white root, so the area around the panel keeps its layout
        // colour or the colour set by playEnterAnimation.
        if (pageTransition != PageTransition.presentFloat.name) {
            binding.root.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        binding.webContainer.setBackgroundColor(Color.WHITE)
        // Assumes the container sits in a FrameLayout; with fullHeight -1 the height becomes match
        // parent.
        val params = (binding.container.layoutParams as FrameLayout.LayoutParams).also {
            it.width = getFullWidth()
            it.height = getFullHeight()
        }
        when {
            // Gravity places a smaller floating container. A customPosition matching none of these
            // cases leaves the layout's gravity. centerGrows centres the panel like center and
            // differs only in the enter animation.
            customPosition == PositionType.left.name -> {
                params.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }

            customPosition == PositionType.right.name -> {
                params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }

            customPosition == PositionType.top.name -> {
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }

            customPosition == PositionType.bottom.name -> {
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }

            customPosition == PositionType.center.name -> {
                params.gravity = Gravity.CENTER
            }

            customPosition == PositionType.centerGrows.name -> {
                params.gravity = Gravity.CENTER
            }
        }

        // Floating panels start with topBarVisible false, so the first LEFT_SECOND press expands
        // them; they also get 20 dp rounded corners.
        if (isCustomSize()) {
            topBarVisible = false
            CornerHelper.setRoundCorners(binding.container, DensityUtils.dp2px(this, 20f))
        }
        // Clears any existing back/forward history before the first load, so back navigation
        // starts from this page.
        if (!innerWebView.copyBackForwardList().size.equals(0)) innerWebView.clearHistory()
        binding.webContainer.setIWebClientListener(object : WebViewListenerAdapter() {
            // updateCloseButton runs for every title, before the routed-title check. A routed
            // title always wins. Otherwise, a title that appears inside the page URL is ignored,
            // and only the text before the first '|' is kept: "Orders | Shop" becomes "Orders ".
            override fun onReceivedTitle(webView: WebView?, title: String?) {
                updateCloseButton()
                if (this@WebActivity.title != null) return
                if (title != null && webView?.url?.contains(title) == false) {
                    this@WebActivity.pageTitle = title.split('|')[0]
                    binding.actionBar.title = this@WebActivity.pageTitle
                }
            }

            override fun onShowCustomView(
                view: View?,
                callback: WebChromeClient.CustomViewCallback?,
            ) {
                super.onShowCustomView(view, callback)
                showCustomView(view, callback)
            }

            // Progress 100 hides the bar; any lower value shows it again, so a new navigation
            // brings it back.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                val progressBar = binding.progressBar
                if (showProgress == 1) {
                    progressBar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
                    progressBar.progress = newProgress
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                hideCustomView()
            }

            // Decides a page's media request. Same-origin requests whose resource strings are all
            // true in LaunchConfigManager are granted silently; an empty resources array also
            // passes that all() check. Otherwise, audio plus video uses code 4, audio alone 3 and
            // video alone 0, and any other resource set returns without granting or denying. If
            // system permissions are missing, PermissionGrantCallback requests them; if they are
            // held, the dialog still asks, and PermissionDecisionCallback grants or denies
            // directly.
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request != null) {
                    try {
                        val resources = request.resources
                        // 僅本頁開啟的網址同源時，依設定直接授權
                        val page = Uri.parse(url)
                        // Matching compares scheme and authority: an origin on host:8443 does not
                        // match a page on the same host without a port, because the authorities
                        // differ.
                        val grantedByConfig: Boolean = request.origin?.let { it.scheme == page.scheme && it.authority == page.authority } == true &&
                            resources.all { LaunchConfigManager.getConfig(it, Boolean::class.java, false) }
                        if (grantedByConfig) {
                            request.grant(resources)
                            return
                        }
                        // 處理權限請求，檢查並補授權限
                        var requestCode = 0
                        val requiredPermissions = when {
                            resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) &&
                                    resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) -> {
                                requestCode = 4
                                PermissionGroups.getVideoPermissions()
                            }

                            resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) -> {
                                requestCode = 3
                                PermissionGroups.getAudioPermissions()
                            }

                            resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) -> {
                                requestCode = 0
                                PermissionGroups.getCameraPermissions()
                            }

                            else -> return
                        }
                        val allGranted = PermissionGroups.hasPermissions(this@WebActivity, requiredPermissions)
                        if (!allGranted) {
                            PermissionDialog.show(
                                this@WebActivity,
                                requiredPermissions,
                                PermissionGrantCallback(this@WebActivity, request, requiredPermissions, requestCode)
                            )
                            return
                        }
                        PermissionDialog.show(
                            this@WebActivity,
                            requiredPermissions,
                            PermissionDecisionCallback(request, resources)
                        )
                    } catch (e: Exception) {
                        Log.error("WebActivity", e)
                    }
                }
            }

            // Returning true takes ownership of filePathCallback, which the WebView then expects
            // to be answered.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?,
            ): Boolean {
                showFileChooser(filePathCallback, fileChooserParams?.acceptTypes)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Delayer().runDelayed(UpdateCloseButtonCallback(this@WebActivity), 100L)
            }

            // Returning false lets the WebView load the address, and true blocks it. about:
            // addresses get the default handling and empty ones are blocked. currentUrl is updated
            // before the remaining checks, so even a blocked custom scheme becomes currentUrl.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean? {
                val urlString = request?.url?.toString() ?: ""
                if (urlString.startsWith("about:")) return super.shouldOverrideUrlLoading(view, request)
                if (urlString.isEmpty()) return true
                currentUrl = urlString
                // For this checkout prefix, the referer query parameter is replayed as a Referer
                // header on a direct load; without that parameter, the WebView loads the address
                // normally.
                if (urlString.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    val queryMap = UrlHelper.getQueryParams(urlString)
                    val referer = queryMap["referer"]
                    return if (referer != null) {
                        val headers = HashMap<String, String>()
                        headers["Referer"] = referer
                        innerWebView.loadUrl(urlString, headers)
                        true
                    } else {
                        false
                    }
                }
                // Anything UrlHelper.handleScheme consumes stops here; remaining http(s) addresses
                // load in place, and all other schemes are blocked.
                if (UrlHelper.handleScheme(
                        this@WebActivity, urlString
                    )
                ) return true
                return if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
                    false
                } else {
                    true
                }
            }
        })
        binding.webContainer.loadUrl(url)
        // Any non-null value, true or false, reloads the stripped url.
        LaunchConfigManager.getRefreshEvent().observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t != null) {
                    reloadUrl()
                    Log.info("WebActivity", "reload " + url)
                }
            }
        })

        // Each bus handler resets the value to null after using it, because LiveData hands its
        // last value to new observers and would otherwise replay the same event.
        val shareButtonBus = LiveDataBus.get("webShareButtonVisible", Boolean::class.java, null)
        shareButtonBus.observe(this) { visible -> onShareButtonVisibilityChanged(shareButtonBus, visible) }

        val shareDataBus = LiveDataBus.get("webUpdateShareData", MXUShareRequest::class.java, null)
        shareDataBus.observe(this) { request -> onShareRequestUpdated(shareDataBus, request) }

        val topNavigationBus = LiveDataBus.get("webTopNavigationVisible", Bundle::class.java, null)
        topNavigationBus.observe(this) { bundle -> onTopBarVisibilityChanged(topNavigationBus, bundle) }
        playEnterAnimation()
    }

    /**
     * Only a floating centerGrows panel animates itself. The window transition is disabled, the
     * root is made transparent and the container hidden, and after 200 ms animateContainerIn grows
     * the container from scale 0 to 1 over a half-transparent black backdrop.
     */
    private fun playEnterAnimation() {
        if (PageTransition.presentFloat.name == pageTransition && customPosition == PositionType.centerGrows.name) {
            overridePendingTransition(-1, -1) // 不自動做動畫切換
            binding.root.setBackgroundColor(Color.parseColor("#00000000"))
            binding.container.hide()
            binding.container.postDelayed({ animateContainerIn() }, 200)
        }
    }

    /**
     * Scaling uses the view's pivot, which defaults to its centre, so the panel grows from the
     * middle.
     */
    private fun animateContainerIn() {
            if (binding == null || binding.container == null) return
            binding.root.setBackgroundColor(Color.parseColor("#80000000"))
            val container = binding.container
            container.show()
            binding.container.scaleX = 0f
            binding.container.scaleY = 0f
            binding.container.animate()
                .scaleX(1f)
                .scaleY(1f)
                .start()
    }

    /**
     * 關閉全屏，移除自定義視圖並恢復回調
     */
    private fun hideCustomView() {
        // Returns early when nothing is shown, so repeated calls do nothing. Otherwise it sends
        // false on EventPlayerShowNative, forces portrait, detaches the container and notifies the
        // WebView through the saved callback.
        if (fullscreenContainer == null) return
        LiveDataBus.get(
            "EventPlayerShowNative",
            Boolean::class.java,
            null
        ).value = false

        val decorView = window.decorView as? FrameLayout
        // Returning to portrait makes onConfigurationChanged leave system fullscreen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fullscreenContainer?.removeAllViews()
        decorView?.removeView(fullscreenContainer)
        fullscreenContainer = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null

    }

    /**
     * Configures the action bar once from the routed flags and sets its click routing. BACK always
     * closes a floating panel, and otherwise steps back through web history first. LEFT_SECOND
     * toggles a floating panel's size, and otherwise acts as the close button that
     * updateCloseButton reveals.
     */
    private fun initActionBar() {
        // The close icon replaces the left button only for floating panels.
        var leftIcon = closeIcon
        if (isCustomSize().not()) leftIcon = null
        val actionBar = binding.actionBar
        if (hideTopView == 1) {
            actionBar.visibility = View.GONE
        } else {
            (binding.actionBar.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = SystemUtils.getStatusBarHeight()
            }
            val backgroundColor = Color.parseColor(navBarColor)
            actionBar.background = createActionBarBackground(backgroundColor)
            actionBar.setTitleTextSize(dpToPxInt(17))
            actionBar.visibility = View.VISIBLE
        }
        // INVISIBLE keeps the button's space; onShareButtonVisibilityChanged toggles it between
        // the same two states.
        actionBar.setRightButtonVisibility(
            if (showShareButton != 0 || showOutlinkMenu != 0) View.VISIBLE else View.INVISIBLE
        )
        actionBar.setLeftSecondVisibility(if (isCustomSize()) View.VISIBLE else View.GONE)
        if (leftIcon != null) {
            actionBar.setBtnLeftDrawable(leftIcon)
        }
        actionBar.setTitleTextVisibility(if (hiddenTitle == 0) View.VISIBLE else View.GONE)
        actionBar.setTitle(this@WebActivity.title ?: "")
        actionBar.setClickListener(object : ActionBar.OnActionClickListener {
            override fun onClick(clickType: ActionBar.ClickType, view: View) {
                when (clickType) {
                    ActionBar.ClickType.BACK -> {
                        if (isCustomSize()) {
                            finish()
                        } else {
                            if (canWebGoBack()) {
                                binding.webContainer.getIWebView().goBack()
                            } else {
                                finish()
                            }
                        }
                    }

                    ActionBar.ClickType.MENU -> {
                        // A MXUShareRequest received on webUpdateShareData wins. Otherwise a
                        // ShareRequest is built from the hgWeb* extras, with pageTitle and
                        // currentUrl as fallbacks and the refresh and browserOpen actions. In
                        // either case, webLink is set to currentUrl.
                        val map = shareRequest?.toMapWithoutPosters()
                            ?: ShareRequest(
                                title = this@WebActivity.hgWebShareTitle ?: pageTitle,
                                contentUrl = this@WebActivity.hgWebShareContentUrl ?: currentUrl,
                                desc = this@WebActivity.hgWebShareBrief,
                                image = this@WebActivity.hgWebShareImgUrl,
                                shareType = listOf("refresh", "browserOpen")
                            ).toMap()
                        map.put("webLink", currentUrl)
                        AppRouter.openSharePanel(this@WebActivity, map)
                    }

                    ActionBar.ClickType.LEFT_SECOND -> {
                        if (isCustomSize()) {
                            if (topBarVisible) collapseContainer() else expandContainer()
                        } else {
                            finish()
                        }
                    }

                    else -> {}
                }
            }
        })

    }

    /**
     * 依權限請求類型處理授權結果：0 相機、3 麥克風、4 相機與麥克風
     */
    fun onPermissionResult(requestCode: Int, granted: Boolean) {
        // For codes 0 and 4, a granted result with no pending web request means the permission was
        // asked for the file chooser, so the capture is launched and applyPermissionResult only
        // clears state. When a web request is pending, nothing is launched and the request is
        // granted or denied.
        when (requestCode) {
            0 -> {
                if (granted && pendingPermissionRequest == null) takePhoto()
                applyPermissionResult(granted)
            }

            3 -> {
                applyPermissionResult(granted)
            }

            4 -> {
                if (granted && pendingPermissionRequest == null) recordVideo()
                applyPermissionResult(granted)
            }
        }
    }

    /**
     * Launches the video recorder with request code 2589 when permissions are held. If they are
     * not, the dialog asks first: a grant re-enters onPermissionResult(4, true), which calls
     * recordVideo again now that the check passes, while a denial or cancel answers the file
     * chooser with an empty array.
     */
    private fun recordVideo() {
        val requiredPermissions = PermissionGroups.getVideoPermissions()
        val allGranted = PermissionGroups.hasPermissions(this@WebActivity, requiredPermissions)
        if (allGranted) {
            try {
                val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                startActivityForResult(videoIntent, 2589)
            } catch (e: Exception) {
                // Launching can fail, for example with ActivityNotFoundException when no app
                // handles the intent; the chooser is then answered empty.
                filePathCallback?.onReceiveValue(arrayOf())
                filePathCallback = null
            }
        } else {
            PermissionDialog.show(this@WebActivity, requiredPermissions, object : PermissionDialog.Callback {
                override fun onConfirm() = PermissionUtils.permission(*requiredPermissions)
                    .callback { allGranted, _, deniedForever, _ ->
                        if (allGranted) {
                            onPermissionResult(
                                4,
                                true
                            )
                        } else {
                            if (deniedForever.isNotEmpty()) {
                                ToastUtils.show(PermissionDialog.getDeniedMessage(this@WebActivity, requiredPermissions))
                                PermissionUtils.launchAppDetailsSettings()
                            }
                            onPermissionResult(
                                4,
                                false
                            )
                            filePathCallback?.onReceiveValue(arrayOf())
                            filePathCallback = null
                        }
                    }
                    .request()

                override fun onCancel() {
                    filePathCallback?.onReceiveValue(arrayOf())
                    filePathCallback = null
                }
            })
        }
    }

    /**
     * Uses the same permission loop as recordVideo, with code 0, then launches the camera with
     * request code 2468, writing to a fixed cache file.
     */
    private fun takePhoto() {
        // 請求相機權限

        val requiredPermissions = PermissionGroups.getCameraPermissions()
        val allGranted = PermissionGroups.hasPermissions(this@WebActivity, requiredPermissions)
        if (allGranted) {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // One reused file in the external cache, deleted and recreated empty before each
            // capture.
            val photoFile = File(externalCacheDir, "output_image.jpg")
            try {
                if (photoFile.exists()) {
                    photoFile.delete()
                }
                photoFile.createNewFile()
            } catch (e: Exception) {
            }
            val photoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this@WebActivity,
                    AppUtils.getAppPackageName() + ".fileprovider",
                    photoFile
                )
            } else {
                Uri.fromFile(photoFile)
            }
            cameraImageUri = photoUri
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            try {
                startActivityForResult(captureIntent, 2468)
            } catch (e: Exception) {
                filePathCallback?.onReceiveValue(arrayOf())
                filePathCallback = null
            }
        } else {
            PermissionDialog.show(this, requiredPermissions, object : PermissionDialog.Callback {

                override fun onConfirm() = PermissionUtils.permission(*requiredPermissions)
                    .callback { allGranted, _, deniedForever, _ ->
                        if (allGranted) {
                            onPermissionResult(
                                0,
                                true
                            )
                        } else {
                            if (deniedForever.isNotEmpty()) {
                                ToastUtils.show(PermissionDialog.getDeniedMessage(this@WebActivity, requiredPermissions))
                                PermissionUtils.launchAppDetailsSettings()
                            }
                            onPermissionResult(
                                0,
                                false
                            )
                            filePathCallback?.onReceiveValue(arrayOf())
                            filePathCallback = null
                        }
                    }
                    .request()

                override fun onCancel() {
                    filePathCallback?.onReceiveValue(arrayOf())
                    filePathCallback = null
                }
            })
        }
    }

    private fun openFileChooser(acceptedTypes: String?) {
        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        if (!acceptedTypes.isNullOrEmpty()) {
            getContentIntent.type = acceptedTypes
        } else {
            getContentIntent.type = "*/*"
        }
        val chooserIntent = Intent.createChooser(getContentIntent, "File Chooser")
        startActivityForResult(chooserIntent, 1357)
    }

    private fun showFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        acceptTypes: Array<String>?
    ) {
        this.filePathCallback = filePathCallback
        acceptTypes?.let { types ->
            when {
                types.size == 1 -> {
                    when {
                        types[0].contains("video") -> showVideoOptions(types[0])
                        types[0].contains("image") -> showPhotoOptions(types[0])
                        types[0].contains("audio") -> openFileChooser(null)
                        else -> openFileChooser(null)
                    }
                }

                else -> {
                    openFileChooser(null)
                }
            }
        }
    }

    // 關閉畫面
    override fun finish() {
        // Calls super.finish first, then destroys the WebView, makes a floating root transparent,
        // restores the saved status bar mode and applies the exit animation for pageTransition.
        // The !! operators require getTransitionAnims to return both keys.
        super.finish()
        binding.webContainer.destroy()
        if (customSize) {
            binding.root.setBackgroundColor(Color.parseColor("#00000000"))
        }
        SystemUtils.setStatusBarMode(this, savedStatusBarMode)
        val anims = PageTransition.getTransitionAnims(pageTransition, false)
        overridePendingTransition(anims["enterAnim"]!!, anims["exitAnim"]!!)
    }

    /**
     * 處理 Activity 結果，包括檔案選擇、拍照和視頻錄製
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 1357 (picker), 2468 (photo) and 2589 (video) each answer filePathCallback once and
        // then clear it. A cancelled result or missing data gives an empty array, and the photo
        // branch returns cameraImageUri regardless of the returned Intent. Other codes leave the
        // callback untouched.
        when (requestCode) {
            1357 -> {
                if (resultCode == RESULT_OK) {
                    val results =
                        data?.data?.let { arrayOf(it) } ?: arrayOf()
                    filePathCallback?.onReceiveValue(results)
                } else {
                    filePathCallback?.onReceiveValue(arrayOf())
                }
                filePathCallback = null
            }

            2468 -> {
                if (resultCode == RESULT_OK) {
                    val results = cameraImageUri?.let { arrayOf(it) } ?: arrayOf()
                    filePathCallback?.onReceiveValue(results)
                } else {
                    filePathCallback?.onReceiveValue(arrayOf())
                }
                filePathCallback = null
            }

            2589 -> {
                if (resultCode == RESULT_OK) {
                    val results =
                        data?.data?.let { arrayOf(it) } ?: arrayOf()
                    filePathCallback?.onReceiveValue(results)
                } else {
                    filePathCallback?.onReceiveValue(arrayOf())
                }
                filePathCallback = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FloatPageManager.getInstance().unregister(this)
    }

    /**
     * 返回鍵：禁止返回時直接攔截；網頁可返回時執行 goBack()，否则调用 finish()
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (forbiddenLeftSlid == 1) return true
            if (canWebGoBack()) {
                binding.webContainer.getIWebView().goBack()
                return true
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The raw system request code goes to onPermissionResult, which reacts only to 0, 3 and 4,
        // so any other code does nothing there. For example, results [GRANTED, DENIED] give
        // granted = false, and an empty array also gives false.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionResultDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 以最後一項授權結果為準
        var granted = false
        for (result in grantResults) {
            granted = result == PackageManager.PERMISSION_GRANTED
        }
        onPermissionResult(requestCode, granted)
    }

    /**
     * 返回折疊的版位:顯示
     */
    private fun expandContainer() {
        // Grows the panel to the full screen width and to the decor height minus a visible status
        // bar: a 2400 px decor with an 80 px status bar gives 2320. The white root is applied 400
        // ms later.
        val container = binding.container
        val actionBar = binding.actionBar
        actionBar.setLeftSecondSelected(true)
        val statusBarHeight =
            if (SystemUtils.isStatusBarVisible(this)) SystemUtils.getStatusBarHeight() else 0
        val viewHeight = window.decorView.measuredHeight - statusBarHeight
        container.animateSize(screenWidth, viewHeight)
        // 延遲更換背景顏色
        window.decorView.postDelayed(
            { resetBackground() },
            400,
        )
        topBarVisible = true
    }

    /**
     * 折疊的版位:隱藏
     */
    private fun collapseContainer(){
        val container = binding.container
        val actionBar = binding.actionBar
        actionBar.setLeftSecondSelected(false)
        // Returns to the initParam size and makes the root transparent at once, unlike
        // expandContainer's delayed white.
        container.animateSize(fullWidth, fullHeight)
        binding.root.setBackgroundColor(Color.parseColor("#00000000"))
        topBarVisible = false
    }

    // 重設背景顏色
    private fun resetBackground() {
        binding.root.setBackgroundColor(Color.WHITE)
    }

    private fun reloadUrl() {
        // Loads the stripped start address, not currentUrl.
        innerWebView.loadUrl(url)
    }

    /**
     * 控制上一頁按鈕能見度
     */ 
    private fun setBackButtonVisible(isVisible: Boolean) {
        if (backButtonVisible != isVisible) {
            backButtonVisible = isVisible
            binding.actionBar.invalidate()
        }
    }

    /**
     * 是否可返回上一頁（上一頁為 about:blank 時不返回）
     */
    private fun canWebGoBack(): Boolean {
        // Example: with history [about:blank, page A] at index 1, index 0 is about:blank, so this
        // returns false and back finishes the activity instead of showing a blank page.
        val list: WebBackForwardList = innerWebView.copyBackForwardList()
        val index: Int = list.currentIndex - 1
        if (index >= 0) {
            val item: WebHistoryItem? = list.getItemAtIndex(index)
            if (item != null && item.url == "about:blank") {
                return false
            }
        }
        return innerWebView.canGoBack()
    }

    /**
     * Only one fullscreen view can be shown at a time; a second one is refused at once by calling
     * its own callback.
     */
    private fun showCustomView(
        view: View?,
        customViewCallback: WebChromeClient.CustomViewCallback?
    ) {
        if (fullscreenContainer != null) {
            customViewCallback?.onCustomViewHidden()
            return
        }

        // Sends true on EventPlayerShowNative before attaching; hideCustomView sends false.
        LiveDataBus.get(
            "EventPlayerShowNative",
            Boolean::class.java,
            null
        ).value = true

        fullscreenContainer = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
        }
        this.customViewCallback = customViewCallback
        fullscreenContainer?.addView(view)
        val decorView = window.decorView as? FrameLayout
        // Switching to landscape makes onConfigurationChanged enter system fullscreen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        decorView?.addView(fullscreenContainer)
    }

    /**
     * 授予或拒絕暫存的網頁權限請求，授予時逐項上報
     */ 
    private fun applyPermissionResult(permitted: Boolean) {
        if (permitted) {
            try {
                // A grant covers the request's full resources list and logs one PermissionEvent
                // per resource. Failures are only logged, and the request is cleared in both the
                // grant and deny cases.
                pendingPermissionRequest?.run {
                    grant(resources)
                    resources.forEach { resource ->
                        EventTracker.track(PermissionEvent(
                            webUrl = resource,
                            permission = true
                        ))
                    }
                }
            } catch (e: Exception) {
                Log.error("WebActivity", e)
            }
        } else {
            try {
                pendingPermissionRequest?.deny()
            } catch (e: Exception) {
                Log.error("WebActivity", e)
            }
        }
        pendingPermissionRequest = null
    }

    // 方法：处理视频选择
    private fun showVideoOptions(acceptType: String?) {
        val captureText = StringUtils.getString(com.zenbefen.android.lib_base.R.string.hmas_take_video)
        val pickText = StringUtils.getString(com.zenbefen.android.lib_base.R.string.hmas_select_video)

        // TwoOptionDialog reports option1, option2 or cancel: option1 records video, option2 opens
        // the picker with the original accept type, and cancel answers with an empty array.
        val dialog = TwoOptionDialog(captureText, pickText, { code ->
            when (code) {
                "option1" -> {
                    recordVideo()
                }
                "option2" -> {
                    openFileChooser(acceptType)
                }

                "cancel" -> {
                    filePathCallback?.onReceiveValue(arrayOf())
                    filePathCallback = null
                }
            }
        })
        // DialogFragment.show throws IllegalStateException once the fragment manager has saved its
        // state.
        try {
            dialog.show(supportFragmentManager, "TwoOptions")
        } catch (e: IllegalStateException) {
            // 对话框显示失败时，以空结果回复网页
            filePathCallback?.onReceiveValue(arrayOf())
            filePathCallback = null
        }
    }

    // 方法：處理照片選擇
    private fun showPhotoOptions(acceptType: String?){

        val captureText = StringUtils.getString(com.zenbefen.android.lib_base.R.string.hmas_photo_shoot)
        val pickText = StringUtils.getString(com.zenbefen.android.lib_base.R.string.hmas_select_picture)

        // Uses the same three codes as showVideoOptions, with option1 taking a photo.
        val dialog = TwoOptionDialog(captureText, pickText, { code ->
            when (code) {
                "option1" -> {
                    takePhoto()
                }
                "option2" -> {
                    openFileChooser(acceptType)
                }

                "cancel" -> {
                    filePathCallback?.onReceiveValue(arrayOf())
                    filePathCallback = null
                }
            }
        })
        try {
            dialog.show(supportFragmentManager, "TwoOptions")
        } catch (e: IllegalStateException) {
            // 对话框显示失败时，以空结果回复网页
            filePathCallback?.onReceiveValue(arrayOf())
            filePathCallback = null
        }
    }

    /**
     * 初始化螢幕與容器尺寸
     */
    override fun initParam() {
        super.initParam()
        // screenHeight is -1 (match parent) only for a non-floating page at full heightPercent.
        // Otherwise it is the screen plus status bar plus navigation bar height, e.g. 2200 + 80 +
        // 120 = 2400.
        screenHeight = if(PageTransition.presentFloat.name != pageTransition && heightPercent==1f){
            -1
        }else{
            SystemUtils.getScreenHeight(windowManager) +
                SystemUtils.getStatusBarHeight() +
                SystemUtils.getNavigationBarHeight(this)
        }
        closeIcon = ResourcesCompat.getDrawable(
            resources, com.zenbefen.android.lib_architecture.R.drawable.common_close, null
        )

        screenWidth = SystemUtils.getScreenWidth(windowManager)

        // For a floating panel with no custom size, width is widthPercent × screenWidth (0.8 ×
        // 1080 = 864). With a custom size, the converted pixel value is scaled and capped at the
        // screen: if dpToPxInt(customWidth) gives 1200 and widthPercent is 0.8, 960 is kept; at
        // 1500 the scaled 1200 reaches 1080 and becomes 1080. Height works the same way against
        // screenHeight.
        if (PageTransition.presentFloat.name == pageTransition) {
            fullWidth = if (customWidth == 0) {
                widthPercent.times(screenWidth).toInt()
            } else {
                (dpToPxInt(customWidth).times(widthPercent)).toInt().let {
                    if (it >= screenWidth) null else it
                }.let {
                    it ?: screenWidth
                }
            }
            fullHeight = if (customHeight == 0) {
                heightPercent.times(screenHeight).toInt()
            } else {
                (dpToPxInt(customHeight).times(heightPercent)).toInt().let {
                    if (it >= screenHeight) null else it
                }.let {
                    it ?: screenHeight
                }
            }
            customSize = true
        } else {
            // For a full page, the container takes the screen size, with a height of -1 when
            // screenHeight is -1.
            fullWidth = screenWidth
            fullHeight = screenHeight
            customSize = false
        }
    }

    /**
     * Applies to full pages only. While the web history can go back, the second left button shows
     * closeIcon so the user can leave in one tap, and the back flag is cleared; otherwise the
     * button is hidden.
     */
    fun updateCloseButton() {
        if (customSize.not()) {
            if (canWebGoBack()) {
                binding.actionBar.apply {
                    setLeftSecondVisibility(View.VISIBLE)
                    setBtnLeftSecondDrawable(closeIcon!!)
                }
                setBackButtonVisible(false)
            } else {
                binding.actionBar.setLeftSecondVisibility(View.GONE)
                setBackButtonVisible(true)
            }
        }
    }

    // 移除本頁自用的設定參數
    private fun removeInnerParams(oriUrl: String): String {
        // Splits at the first '?', drops every parameter whose key is one of this page's routing
        // fields, and rebuilds the query. "page?showProgress=0&id=5" gives "page?id=5",
        // "page?hideTopView=1" gives "page" with no trailing '?', and an address without '?' is
        // returned unchanged.
        val urlParts = oriUrl.split('?', limit = 2)
        if (urlParts.size == 1) return oriUrl
        val params = urlParts[1].split('&')
        val processedParams = params.mapNotNull { param ->
            val key = param.split('=', limit = 2)[0]
            when (key) {
                "hgWebShareBrief" -> null
                "hgWebShareTitle" -> null
                "showProgress" -> null
                "hideTopView" -> null
                "hgWebShareContentUrl" -> null
                "hiddenTitle" -> null
                "forbiddenLeftSlid" -> null
                "hgWebShareImgUrl" -> null
                "hiddenFullButton" -> null
                "showOutlinkMenu" -> null
                "progressColor" -> null
                "showStatusBar" -> null
                "showShareButton" -> null
                "navBarColor" -> null
                else -> param
            }?.let {
                var value = it
                try {
                    Log.debug("WebActivity", value)
                } catch (e: Exception) {
                    value = ""
                }
                Log.debug("WebActivity", value)
                value
            }
        }.joinToString("&")
        return if (processedParams.isNotEmpty()) "${urlParts[0]}?$processedParams" else urlParts[0]
    }

    private fun onShareRequestUpdated(bus: MutableLiveData<MXUShareRequest?>, request: MXUShareRequest?) {
        // A null value, including the one this handler itself posts, is ignored.
        request?.let {
            shareRequest = it
            bus.value = null
        }
    }

    private fun onShareButtonVisibilityChanged(bus: MutableLiveData<Boolean?>, visible: Boolean?) {
        val actionBar = binding.actionBar
        // Null values, such as the reset posted below, are skipped.
        visible?.run {
            actionBar.setRightButtonVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
            bus.value = null
        }
    }

    private fun onTopBarVisibilityChanged(bus: MutableLiveData<Bundle?>, bundle: Bundle?) {
        // Only the page whose webContainer hashCode equals the bundle's webViewHashCode reacts; a
        // bundle without that key reads 0. A true hideTopView entry shows the action bar with
        // navBarColor behind the status bar, and false hides it and makes the status bar
        // transparent. The bus is cleared only when this page matched.
        if (bundle != null && binding.webContainer.hashCode() == bundle.getInt("webViewHashCode")) {
            if (bundle.getBoolean("hideTopView")) {
                (binding.actionBar.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = SystemUtils.getStatusBarHeight()
                }
                BarUtils.setStatusBarColor(
                    this,
                    Color.parseColor(navBarColor)
                )
                binding.actionBar.visibility = View.VISIBLE
            } else {
                BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
                binding.actionBar.visibility = View.GONE
            }
            bus.value = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Pairs with the orientation set in showCustomView and hideCustomView: landscape enters
        // system fullscreen and portrait leaves it. Square or undefined orientation also falls
        // into the fullscreen branch.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            SystemUtils.exitFullScreen(this)
        } else {
            SystemUtils.enterFullScreen(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only floating pages register with FloatPageManager under uniqueSign, while onDestroy
        // unregisters every page.
        if (PageTransition.presentFloat.name == pageTransition) {
            FloatPageManager.getInstance().register(this, uniqueSign)
        }
    }

    override fun getLayoutResource(): Int {
        return com.zenbefen.android.comp_webview.R.layout.layout_web
    }

    override fun getViewModelClass(): Class<WebViewModel> = WebViewModel::class.java

    override fun isNeedUseViewModel(): Boolean = true

    /**
     * Must be supplied by the injector; initView reads it and replaces it with the address minus
     * this page's routing parameters.
     */
    @Autowired
    lateinit var url: String

    @JvmField
    var showBackButton: Boolean = true

    /**
     * Multiplies either the screen width or the converted customWidth in initParam.
     */
    @Autowired
    @JvmField
    var widthPercent: Float = 1f  // 寬度佔螢幕比例

    /**
     * At 1 on a non-floating page, the container height becomes match parent.
     */
    @Autowired
    @JvmField
    var heightPercent: Float = 1f  // 高度佔螢幕比例

    /**
     * 0 means no custom size, and initParam then uses only the percentage.
     */
    @Autowired
    @JvmField
    var customWidth: Int = 0    // 自訂寬度 (dp)

    @Autowired
    @JvmField
    var customHeight: Int = 0   // 自訂高度 (dp)

    /**
     * With the default, a floating panel sits at the bottom centre.
     */
    @Autowired
    @JvmField
    var customPosition: String = PositionType.bottom.name // 置中、左、右、上、下置中

    companion object

}
