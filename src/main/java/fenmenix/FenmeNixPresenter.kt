/*
 * Shows a floating advertisement in its own window above the host activity, driven by the
 * advertisement LiveData that attach subscribes to. For each new configuration the float entries
 * are parsed, any float already on screen is removed when the list is non-empty, and each image is
 * downloaded one after another through downloadAt; showAdFloat runs once, after the last download
 * succeeds or fails. showAdFloat inflates the snack bar binding, stores it on the fragment, builds
 * either tiled images or an auto-looping banner, and adds the root to the activity's
 * WindowManager. setupDrag optionally lets the user drag the float and snaps it to the nearer
 * side, writing dragPosition, which slideOut reads. attach must run first, because slideIn,
 * slideOut, removeFloatView and showAdFloat return early while homeFragment is null.
 */
package fenmenix

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_hogeview.custom.InterceptDragFrameLayout
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.mod_home.model.FileAdFloatHolder
import com.zenbefen.android.mod_home.model.FloatAnimateStyle
import com.zenbefen.android.mod_home.model.FloatPosition
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import common.TaskRunner
import common.ViewUtils
import app.binding.ui.AbstractBannerBinding as SnackBarBinding
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import datasource.Mapper
import datasource.ResultObserver as DownloadCallback
import download.DownloadManager
import download.DownloadType
import home.HomeFragment
import logging.Log
import net.UrlUtil
import okhttp3.ResponseBody
import request.RequestModel
import request.DownloadTask
import scheme.SchemeOpener
import util.ImageLoader
import util.ValueUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

class FenmeNixPresenter : FenmeNixContract {

    private var homeFragment: HomeFragment? = null

    override fun attach(homeFragment: HomeFragment) {
        this.homeFragment = homeFragment
        // The observer is scoped to the fragment's lifecycle. Each emission replaces the stored
        // bean and restarts the download chain. An empty parsed list keeps the current float and
        // starts no downloads.
        LaunchConfigManager.advertisementLiveData().observe(homeFragment) { bean: AdvertisementBean? ->
            advertisement = bean
            val list = FileAdFloatHolder.parseAdFloatList(bean)
            if (list.isNotEmpty()) removeFloatView()
            startDownloads(list)
        }
    }

    /**
     * Holds the latest configuration. showAdFloat and setupDrag read the position, offset ratio
     * and draggable flag from it, while slideIn and slideOut use the bean passed to them.
     */
    private var advertisement: AdvertisementBean? = null

    /**
     * Only the Slide style animates. translationX returns to 0, so the float goes back to its
     * laid-out position; any other style leaves the view untouched.
     */
    override fun slideIn(bean: AdvertisementBean?, duration: Long) {
        val homeFragment = homeFragment ?: return
        val binding = homeFragment.snackBar ?: return
        when (FloatAnimateStyle.convert(bean?.floatAnimateStyle)) {
            FloatAnimateStyle.Slide -> {
                binding.root.animate()
                    .setDuration(duration)
                    .translationX(0F)
                    .start()
            }

            else -> {
            }
        }
    }

    // 当前拖拽的位置（左下角/右下角），用于滑动退出时判断方向
    private var dragPosition: FloatPosition? = null

    override fun slideOut(bean: AdvertisementBean?, duration: Long) {
        val homeFragment = homeFragment ?: return
        val binding = homeFragment.snackBar ?: return
        when (FloatAnimateStyle.convert(bean?.floatAnimateStyle)) {
            FloatAnimateStyle.Slide -> {
                val targetX = when (FloatPosition.convert(bean?.floatPosition)) {
                    // Shifting by the width less 15 px leaves a 15 px strip showing at the edge.
                    // For example, a 300 px wide root ends at translationX -285 for LeftBottom and
                    // +285 otherwise.
                    FloatPosition.LeftBottom -> -binding.root.width * 1f + 15
                    else -> binding.root.width * 1f - 15
                }
                // When the float is draggable and has been released at least once, the side it
                // snapped to replaces the configured side, so it slides off toward the edge it
                // actually sits on.
                val finalX = if (ValueUtil.toBoolean(bean?.draggable) && dragPosition != null) {
                    when (dragPosition) {
                        FloatPosition.LeftBottom -> -binding.root.width * 1f + 15
                        else -> binding.root.width * 1f - 15
                    }
                } else {
                    targetX
                }
                binding.root.animate()
                    .setDuration(duration)
                    .translationX(finalX)
                    .start()
            }

            else -> {
            }
        }
    }

    /**
     * Only entries with a URL become holders, and their file starts as null until the download
     * callback fills it. A null list, or one with no URLs, starts nothing.
     */
    private fun startDownloads(list: List<AdFloat>?) {
        list?.let {
            val ads = list.mapNotNull { ad ->
                val url = ad.url ?: return@mapNotNull null
                FileAdFloatHolder(url, null, ad)
            }
            if (ads.isNotEmpty()) downloadAt(ads, 0)
        }
    }

    /**
     * Removes the root from the activity's window and clears the fragment's binding, so later
     * calls see no float. It returns quietly when nothing is showing.
     */
    private fun removeFloatView() {
        val homeFragment = homeFragment ?: return
        val binding = homeFragment.snackBar ?: return
        val windowManager = homeFragment.requireActivity().windowManager
        windowManager.removeView(binding.root)
        homeFragment.snackBar = null
    }

    /**
     * Any exception is swallowed, so a failure shows no float but lets the fragment carry on.
     * Holders whose download failed still arrive here, with a null file.
     */
    private fun showAdFloat(ads: List<FileAdFloatHolder>) {
        val homeFragment = homeFragment ?: return
        try {
            if (ads.isEmpty()) return
            // The style of the first ad alone selects the tiled or slider layout for the whole
            // list.
            val style = ads[0].adFloat?.param?.get("style")
            homeFragment.snackBar = DataBindingUtil.inflate<SnackBarBinding?>(
                LayoutInflater.from(homeFragment.requireContext()),
                R.layout.snack_bar,
                null,
                false
            )
            val windowManager = homeFragment.requireActivity().windowManager
            val sliderContainer = homeFragment.snackBar!!.sliderContainer
            val tiledContainer = homeFragment.snackBar!!.tiledContainer
            //页面进行布局参数的配置
            val params = WindowManager.LayoutParams()
            // 设置广告显示的宽高（自适应最小化）
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            // 设置 Window 格式
            params.format = PixelFormat.RGBA_8888
            // 设置 WindowManager 显示的地理位置

            val tabbar = LaunchConfigManager.mainJson()?.tabbar
            // The tab bar height falls back to 60 when the launch config does not provide one.
            var tabHeight = (tabbar?.base?.height ?: 60)

            params.gravity = Gravity.END.or(Gravity.BOTTOM)
            params.x = 0
            // Default placement is the bottom-right corner. With the fallback height, y = 60 * 3 +
            // 90 = 270 px above the bottom edge.
            params.y = tabHeight * 3 + 90
            val bean = advertisement
            if (null != bean) {
                // The configured side and offset ratio override the defaults on this same params
                // object.
                TaskRunner.run {
                    params.gravity = when (FloatPosition.convert(bean.floatPosition)) {
                        FloatPosition.LeftBottom -> Gravity.START.or(Gravity.BOTTOM)
                        FloatPosition.RightBottom -> Gravity.END.or(Gravity.BOTTOM)
                    }
                    // 按比例设置浮层Y值：是 0~1 浮点数时，按比例计算
                    bean.floatOffsetRatio?.let { ratio ->
                        val value = ratio.toDouble()
                        // Only a ratio strictly between 0 and 1 is used. For example, 0.25 on a
                        // 2000 px tall decor view gives y = 500. A value of 0, 1 or outside that
                        // range keeps the default.
                        if (value > 0.0 && value < 1.0) {
                            this@FenmeNixPresenter.homeFragment?.activity?.window?.decorView?.let { decorView ->
                                params.y = (decorView.height * value).toInt()
                            }
                        }
                    }
                }
            }
            // The Y read here becomes the lowest value a released drag settles back to.
            topOffset = params.y
            // NOT_TOUCH_MODAL lets touches outside the float reach the windows behind it, and
            // NOT_FOCUSABLE keeps the float from taking key focus away from the activity.
            params.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            // In the tiled layout each ad gets its own image and close icon inside one container.
            if (style == FileAdFloatHolder.TILED) {
                ViewUtils.hide(sliderContainer)
                ViewUtils.show(tiledContainer)
                tiledContainer.removeAllViews()
                for (ad in ads) {
                    val adView =
                        View.inflate(
                            homeFragment.requireContext(),
                            com.zenbefen.android.mod_home.R.layout.item_adfloat_tiled,
                            null
                        )
                    val image = adView.findViewById<ImageView>(com.zenbefen.android.mod_home.R.id.imageView)!!
                    val closeIcon = adView.findViewById<ImageView>(com.zenbefen.android.mod_home.R.id.close)!!
                    when (FloatPosition.convert(advertisement?.floatPosition)) {
                        // For a left-side float the close icon's right margin is zeroed. This
                        // applies only when its params are LinearLayout.LayoutParams.
                        FloatPosition.LeftBottom -> (closeIcon.layoutParams as? LinearLayout.LayoutParams)?.apply {
                            rightMargin = 0
                        }

                        else -> {}
                    }
                    // A failed download leaves file null, so the tile is still created but its
                    // image stays empty.
                    ad.file?.let {
                        ImageLoader.load(homeFragment.requireContext(), it, image)
                    }
                    image.setOnClickListener { openAdLink(ad, homeFragment) }
                    // Closing a tile removes just that tile, or the whole float when it is the
                    // last one.
                    closeIcon.setOnClickListener {
                        onTiledCloseClick(
                            tiledContainer,
                            adView
                        )
                    }
                    // Each tile is inserted at index 0, so the on-screen order is reversed and
                    // only three tiles are ever added. With five ads, ads 0, 1 and 2 are shown,
                    // with ad 2 at the start of the container.
                    if (tiledContainer.childCount < 3) {
                        tiledContainer.addView(adView, 0)
                    }
                }
            } else {
                // In the slider layout all ads share one banner and one close button.
                ViewUtils.hide(tiledContainer)
                ViewUtils.show(sliderContainer)
                homeFragment.snackBar!!.closeImage.setOnClickListener {
                    this.onDismiss()
                }
                when (FloatPosition.convert(advertisement?.floatPosition)) {
                    FloatPosition.LeftBottom -> (homeFragment.snackBar!!.closeImage.layoutParams as? LinearLayout.LayoutParams)?.apply {
                        rightMargin = 0
                    }

                    else -> {}
                }
                val indicator = homeFragment.snackBar!!.indicator
                // The indicator is shown only when there is more than one page.
                if (ads.size <= 1) {
                    ViewUtils.hide(indicator)
                } else {
                    ViewUtils.show(indicator)
                }
                homeFragment.snackBar!!.bannerView.setAdapter(object :
                    BannerImageAdapter<FileAdFloatHolder>(ads) {
                    override fun onBindView(
                        holder: BannerImageHolder,
                        data: FileAdFloatHolder,
                        position: Int,
                        size: Int
                    ) {
                        //通过图片加载器展示图片
                        data.file?.let {
                            ImageLoader.load(homeFragment.requireContext(), it, holder.imageView)
                        }
                        // Tapping a page opens that page's own link.
                        holder.imageView.setOnClickListener { openLink(data, homeFragment) }
                    }

                    public override fun onCreateHolder(
                        parent: ViewGroup?,
                        viewType: Int
                    ): BannerImageHolder {
                        // Every page is a HogeImageView that fills the banner. The banner is
                        // expected to pass a non-null parent.
                        val imageView = HogeImageView(parent!!.context)
                        imageView.setLayoutParams(
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                        return BannerImageHolder(imageView)
                    }
                })
                    .addBannerLifecycleObserver(homeFragment)
                    .setIndicator(indicator, false)
            }
            // After this call the float lives in a separate window and stays there until
            // removeFloatView removes it.
            windowManager.addView(homeFragment.snackBar!!.root, params)
            // setupDrag needs the root's params to be WindowManager.LayoutParams, which is only
            // true after the addView above.
            if (ValueUtil.toBoolean(advertisement?.draggable)) {
                setupDrag(homeFragment.snackBar, style)
            }
            // true hides the float and false shows it. Each call of showAdFloat registers another
            // observer on the fragment.
            LaunchConfigManager.visibilityLiveData().observe(homeFragment) { show ->
                homeFragment.snackBar?.root?.setVisibility(if (show) View.GONE else View.VISIBLE)
            }
        } catch (e: Exception) {
            // 广告初始化失败不影响主流程
        }
    }

    /**
     * Used by the slider pages. It does nothing when the ad has no link.
     */
    private fun openLink(data: FileAdFloatHolder, homeFragment: HomeFragment) {
        data.adFloat?.link?.let { url ->
            SchemeOpener.open(
                url,
                homeFragment.requireContext()
            )
        }
    }

    /**
     * Used by the tiled images, with the same behaviour as openLink.
     */
    private fun openAdLink(ad: FileAdFloatHolder, homeFragment: HomeFragment) {
        ad.adFloat?.link?.let { url ->
            SchemeOpener.open(
                url,
                homeFragment.requireContext()
            )
        }
    }

    /**
     * Closing the only remaining tile removes the whole window instead of leaving an empty
     * container behind.
     */
    private fun onTiledCloseClick(tiledContainer: LinearLayout, adView: View?) {
        if (tiledContainer.childCount == 1) {
            removeFloatView()
        } else {
            tiledContainer.removeView(adView)
        }
    }

    // 记录按下时的坐标
    private var downRawX = 0f

    /**
     * The pointer's raw screen position and the window's x/y offsets at ACTION_DOWN. Every move is
     * applied as a delta from these values.
     */
    private var downRawY = 0f
    private var downX = 0
    private var downY = 0

    /**
     * Drag settling range for Y: topOffset is the minimum and maxDragY the maximum.
     */
    private var topOffset: Int = 0
    private var maxDragY: Int = 0

    /**
     * maxDragY is the fragment height minus the float height, 70 dp and the status bar. For
     * example, 2000 - 300 - 210 (70 dp at 3x) - 75 = 1415.
     */
    private fun computeDragBounds(rootView: View, fragmentView: View, draggableView: InterceptDragFrameLayout) {
        val statusBarHeight = BarUtils.getStatusBarHeight()
        maxDragY =
            fragmentView.height - draggableView.height - SizeUtils.dp2px(70f) - statusBarHeight
    }

    /**
     * Does nothing unless the root already sits in the window with WindowManager params.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupDrag(snackBar: SnackBarBinding?, style: Any?) {
        val windowManager = homeFragment?.requireActivity()?.windowManager
        val draggableView: InterceptDragFrameLayout = snackBar!!.dragContainer
        val hostView = snackBar.root
        if (hostView.layoutParams is WindowManager.LayoutParams) {
            // Posted so the bounds are computed after the fragment and float have been measured.
            homeFragment?.view?.let { fragmentView ->
                fragmentView.post {
                    computeDragBounds(hostView, fragmentView, draggableView)
                }
            }
            val params = hostView.layoutParams as WindowManager.LayoutParams
            // Based on the configured side, not on dragPosition. With END gravity params.x counts
            // from the right edge, so this flag sets the sign of horizontal moves.
            val isRight = FloatPosition.convert(advertisement?.floatPosition) == FloatPosition.RightBottom
            draggableView.setInterceptDraggable(true)
            draggableView.setOnTouchListener { _, event ->
                val rawX = event.rawX
                val rawY = event.rawY
                when (event.action) {
                    // Auto-looping is paused while the user holds the slider, so pages do not flip
                    // under the finger.
                    MotionEvent.ACTION_DOWN -> {
                        downRawX = event.rawX
                        downRawY = event.rawY
                        downX = params.x
                        downY = params.y
                        if (style == FileAdFloatHolder.SLIDER) {
                            snackBar.bannerView.isAutoLoop(false)
                            snackBar.bannerView.stop()
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // The deltas are down minus current. A finger moving from rawY 1500 to
                        // 1400 gives deltaY 100, which raises y and, with BOTTOM gravity, moves
                        // the window up.
                        val deltaX = (downRawX - rawX).toInt()
                        val deltaY = (downRawY - rawY).toInt()
                        // 靠右时 x 为距右边的偏移，向左移动应增大 params.x；靠左时需取反
                        val finalDeltaX = if (isRight) deltaX else -deltaX
                        // For a right-anchored float, a finger moving 50 px left gives deltaX 50,
                        // so x grows by 50 and the window shifts 50 px left.
                        params.x = downX + finalDeltaX
                        params.y = downY + deltaY
                        windowManager?.updateViewLayout(hostView, params)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Releasing resumes looping, clamps Y and animates to the nearer side.
                        if (style == FileAdFloatHolder.SLIDER) {
                            snackBar.bannerView.isAutoLoop(true)
                            snackBar.bannerView.start()
                        }
                        val screenWidth = ScreenUtils.getScreenWidth()
                        // 手指松开时的位置
                        val currentX = params.x
                        // For example, with topOffset 270 and maxDragY 1415, a release at y 100
                        // settles at 270 and one at 1600 settles at 1415.
                        val currentY = params.y
                        // Y 始终限制在安全范围内
                        val targetY = min(max(currentY, topOffset), maxDragY)
                        // X轴：根据当前位置就近吸附到左侧或右侧
                        // 广告视图宽度
                        val viewWidth = draggableView.width
                        val viewCenterX = params.x + viewWidth / 2

                        // x is measured from the anchored edge. With a screen 1080 px wide, a view
                        // 300 px wide and x 500, the centre is 650 > 540, so the target is 780,
                        // the far side.
                        val targetX = if (viewCenterX > screenWidth / 2) {
                            // 靠近右侧
                            screenWidth - viewWidth
                        } else {
                            // 靠近左侧
                            0
                        }
                        // 记录当前拖拽位置，供 slideOut 判断滑出方向
                        dragPosition = if (isRight) {
                            // A target of 0 means the anchored edge, so a right-anchored float
                            // ending at 0 stays RightBottom, while any other target means the
                            // opposite side.
                            if (targetX == 0) FloatPosition.RightBottom else FloatPosition.LeftBottom
                        } else {
                            if (targetX == 0) FloatPosition.LeftBottom else FloatPosition.RightBottom
                        }
                        // The float moves from its release position to the target over 200 ms with
                        // accelerate-decelerate easing. For example, with currentX 500, targetX
                        // 780 and fraction 0.5, x = 640.
                        val animator = ValueAnimator.ofFloat(0f, 1f)
                        animator.addUpdateListener { animation ->
                            val fraction = animation.getAnimatedValue() as Float
                            params.x = currentX + ((targetX - currentX) * fraction).toInt()
                            params.y = currentY + ((targetY - currentY) * fraction).toInt()
                            windowManager?.updateViewLayout(hostView, params)
                        }
                        animator.setInterpolator(AccelerateDecelerateInterpolator())
                        animator.setDuration(200)
                        animator.start()
                    }
                }

                // Every event is consumed, so the MOVE and UP events keep arriving at this
                // listener.
                true
            }
        }
    }

    /**
     * Dismissing from the slider's close button removes the whole float window.
     */
    private fun onDismiss() {
        removeFloatView()
    }

    /**
     * index must be within the list. The next download is started only from this download's
     * callback, so the files are fetched one at a time in list order, and each is cached as
     * "snackBar_<index>_<url file name>".
     */
    private fun downloadAt(list: List<FileAdFloatHolder>, index: Int) {
        val holder = list[index]
        val url = holder.url
        val fileName = UrlUtil.toFileName(url)
        val path = LaunchConfigManager.cachePath()
        val cacheFileName = "snackBar_" + index + "_" + fileName
        DownloadManager.enqueue(
            RequestModel(url, download = true),
            DownloadTask(
                File::class.java,
                object : Mapper<Any, File> {
                    // An extension taken from the content-type subtype is added only when the
                    // cache name has no dot. For example, snackBar_0_banner served as image/png is
                    // saved as snackBar_0_banner.png.
                    override fun apply(t: Any): File {
                        val body = t as ResponseBody
                        val type = body.contentType()
                        val storeDir = File(path)
                        if (!storeDir.exists()) {
                            storeDir.mkdirs()
                        }
                        val file = if ((type != null && !cacheFileName.contains(".")))
                            File(storeDir, cacheFileName + "." + type.subtype)
                        else
                            File(storeDir, cacheFileName)
                        Log.d("ConfigCenter", "download: " + file.absoluteFile)
                        // Copies the body in 1024-byte chunks until read returns -1. use closes
                        // both streams even if copying throws.
                        BufferedInputStream(body.byteStream()).use { bis ->
                            BufferedOutputStream(FileOutputStream(file)).use { bos ->
                                val buf = ByteArray(1024)
                                var len = bis.read(buf)
                                while (len != -1) {
                                    bos.write(buf, 0, len)
                                    len = bis.read(buf)
                                }
                            }
                        }
                        return file
                    }
                },
                object : DownloadCallback<File> {
                    override fun onComplete() {
                        Log.i("ConfigCenter", "downloadWithUrl -- onComplete")
                    }

                    override fun onSubscribe() {
                        Log.i("ConfigCenter", "downloadWithUrl -- onSubscribe")
                    }

                    override fun onNext(t: File) {
                        Log.i("ConfigCenter", "downloadWithUrl -- onNext")
                        // The file is stored on the holder so that showAdFloat can load it.
                        holder.file = t
                        if (index == list.size - 1) {
                            this@FenmeNixPresenter.showAdFloat(list)
                        } else {
                            this@FenmeNixPresenter.downloadAt(list, index + 1)
                        }
                    }

                    // A failure still advances the chain, so the holder keeps a null file and the
                    // float is still shown after the last entry.
                    override fun onError(error: Throwable) {
                        Log.i("ConfigCenter", "downloadWithUrl -- onError： " + error)
                        if (index == list.size - 1) {
                            this@FenmeNixPresenter.showAdFloat(list)
                        } else {
                            this@FenmeNixPresenter.downloadAt(list, index + 1)
                        }
                    }
                },
                savePath = path,
                fileName = cacheFileName
            ),
            DownloadType.Network
        )
    }
}
