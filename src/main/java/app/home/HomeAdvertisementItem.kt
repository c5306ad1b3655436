/*
 * Binds one launch advertisement into a recycler item, showing it as a picture or as a muted
 * looping video with the enter animation and skip countdown around it. bindData resolves the
 * item's url against LaunchConfigManager.baseUrl. It then fills adImage and, for mtype "video",
 * attaches an AdVideoPlayer to videoContainer. Players and image views are cached in maps keyed by
 * the raw bean.url, so startVideoPlayback and loadAdvertisementImage only act after bindData has
 * registered that same url. The skip tap goes to nextListener, while the enter tap records
 * tracking, publishes the link and then calls finishListener.
 */
package app.home

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.request.RequestOptions
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import adapter.BaseItem
import common.Delayer
import app.binding.ui.AbstractVideoAdBinding
import media.AdTracker
import media.AdVideoPlayer
import media.PlayerListener
import media.VideoPlayBean
import util.ImageLoader
import util.UrlHelper
import bindingadapter.PagBindingAdapter

/**
 * 首页广告项（图片 + 视频 + PAG 动画）。
 *
 * 展示启动广告内容，支持点击跳转详情或跳过。
 * 包含视频/图片切换、视频帧提取、PAG 进入动画等。
 */
class HomeAdvertisementItem(
    context: Context,
    private val finishListener: () -> Unit,
    private val nextListener: (Boolean) -> Unit
) : BaseItem<Launch, AbstractVideoAdBinding>(context) {

    /** 进入按钮的动画路径 */
    private val enterAnimationPath = MutableLiveData<String>("pag/launcher_advertisement_enter.pag")

    /** 跳过文字 */
    val skipText = MutableLiveData<String>()

    override fun getLayoutId() = com.zenbefen.android.lib_architecture.R.layout.recycler_item_home_advertisement

    /** 视频播放器缓存（key: 视频 URL） */
    private val videoPlayers = mutableMapOf<String, BaseVideoPlayer>()

    /** 广告图片视图缓存（key: 广告 URL） */
    private val imageViews = mutableMapOf<String, HogeImageView>()

    /**
     * 进入详情页（点击跳转）。
     *
     * @param bean 广告数据
     * @param view 点击的视图
     */
    private fun onEnterClicked(bean: Launch, view: View) {
        // Tracking and the link update both happen before finishListener runs.
        AdTracker.getInstance().track(context)
        // An empty link is published as null rather than as an empty string.
        LaunchConfigManager.linkData.setValue(
            if (bean.link.isNotEmpty()) bean.link else null
        )
        finishListener.invoke()
    }

    /**
     * 跳过广告进入 App。
     *
     * @param bean 广告数据
     * @param view 点击的视图
     */
    private fun onSkipClicked(bean: Launch, view: View) {
        // Passes true only when param is present and is_over_all is exactly "1"; a null param or
        // any other value gives false.
        nextListener.invoke(bean.param?.is_over_all == "1")
    }

    /**
     * 启动视频播放，首帧出现后隐藏占位图片。
     *
     * @param url 视频 URL
     */
    fun startVideoPlayback(url: String?) {
        // Returns early for a null or empty url, or one that bindData has not registered a player
        // for; this check is what keeps the later !! lookups from throwing.
        if (TextUtils.isEmpty(url) || videoPlayers[url] == null) return

        val fullUrl = UrlHelper.joinPath(
            LaunchConfigManager.baseUrl,
            LaunchConfigManager.formatUrl(url!!)
        )
        val adVideo = VideoPlayBean(fullUrl).apply {
            isAutoPlay = false
            isLoop = true
            isMute = true
        }

        videoPlayers[url]!!.startPlay()
        videoPlayers[url]!!.setPlayerListener(object : PlayerListener {
            override fun onFirstFrame() {
                // On the first decoded frame it waits 100 ms, then posts to the image view's own
                // queue to hide the still placeholder, so the picture stays up until video is
                // drawing.
                Delayer().runDelayed(
                    {
                        imageViews[url]?.post {
                            imageViews[url]?.visibility = View.GONE
                        }
                    },
                    100L
                )
            }

            // Errors, buffering, completion and release are all ignored, so after an error the
            // placeholder image simply stays visible.
            override fun onError(code: Int, msg: String) {}

            override fun onBufferingChanged(isBuffering: Boolean) {}

            override fun onPlayComplete() {}

            override fun onRelease() {}
        })
    }

    /**
     * 提取视频第一帧作为图片。
     *
     * @param path 视频路径
     * @return 视频首帧 Bitmap
     */
    fun extractVideoFrame(path: String?): Bitmap? {
        // Each call owns its retriever, and finally releases it even when setDataSource or
        // decoding throws; that exception still reaches the caller.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            // Asks for the sync frame nearest 1 microsecond, in effect the opening frame; the
            // result may be null.
            return retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            retriever.release()
        }
    }

    /**
     * 加载广告图片。
     *
     * @param url 图片 URL
     */
    fun loadAdvertisementImage(url: String) {
        val fullUrl = UrlHelper.joinPath(
            LaunchConfigManager.baseUrl,
            LaunchConfigManager.formatUrl(url)
        )
        // Does nothing when no image view is registered for this raw url; skipMemoryCache makes
        // the load bypass the in-memory cache.
        imageViews[url]?.let {
            ImageLoader.load(
                it.context, fullUrl, it,
                RequestOptions().skipMemoryCache(true)
            )
        }
    }

    /**
     * 绑定广告数据。
     *
     * 根据 mtype 判断是图片还是视频，分别进行处理。
     *
     * @param binding 广告布局
     * @param bean 广告配置数据
     */
    override fun bindData(binding: AbstractVideoAdBinding, bean: Launch) {
        // The resolved URL is used for loading, but the caches below use the raw bean.url as key.
        val fullUrl = UrlHelper.joinPath(
            LaunchConfigManager.baseUrl,
            LaunchConfigManager.formatUrl(bean.url)
        )
        if (bean.mtype == "video") {
            // 视频模式：提取首帧展示，准备播放
            val bitmap = extractVideoFrame(fullUrl)
            // A null frame leaves adImage with whatever it already showed.
            if (bitmap != null) binding.adImage.setImageBitmap(bitmap)
            PagBindingAdapter.setGone(binding.videoContainer, false)

            // Autoplay is off, so the player waits for startVideoPlayback.
            val player = AdVideoPlayer(context)
            val adVideo = VideoPlayBean(fullUrl).apply {
                isAutoPlay = false
                isLoop = true
                isMute = true
            }
            player.playBean = adVideo
            binding.videoContainer.addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            videoPlayers[bean.url] = player
        } else {
            // 图片模式：直接显示
            PagBindingAdapter.setGone(binding.videoContainer, true)
            ImageLoader.load(binding.adImage.context, fullUrl, binding.adImage, null)
        }
        // Registered for both media types, so the first-frame callback can hide a video's
        // placeholder and loadAdvertisementImage can reload a picture.
        imageViews[bean.url] = binding.adImage

        // 根据有无跳转链接决定是否显示进入按钮
        PagBindingAdapter.setGone(binding.clEnter, bean.link.isEmpty())
        // An empty link_text falls back to the built-in label.
        binding.enterText.text =
            bean.link_text.ifEmpty { "点击跳转详情页" }

        // 初始化跳过提示文字
        val startTime = bean.param?.time?.toInt() ?: 5
        skipText.setValue(context.resources.getString(R.string.hmas_skip_time_out).format(startTime))
        binding.setSkipLabel(skipText)
        binding.setEnterAnimationPath(enterAnimationPath)
        // The cast throws if context is not a LifecycleOwner; the owner lets the bound LiveData
        // values reach the views.
        binding.lifecycleOwner = context as LifecycleOwner
        // skip is hidden only when is_over is present and not "1"; a null param, a null is_over or
        // "1" keeps it visible.
        PagBindingAdapter.setGone(binding.skip, bean.param?.is_over?.let { it != "1" } ?: false)
        binding.enterAnimationView.setRepeatCount(0)
        binding.enterAnimationView.play()

        // Listeners capture this bean, so rebinding replaces them with the new item's data.
        binding.skip.setOnClickListener { onSkipClicked(bean, it) }
        binding.enterAnimationView.setOnClickListener { onEnterClicked(bean, it) }
    }
}
