package app.player

import android.content.Context
import android.graphics.Matrix
import android.view.TextureView
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import media.AdVideoPlayer
import util.ViewUtils

/**
 * 视频旋转与缩放计算工具。
 *
 * 提供根据视频旋转角度自动调整 TextureView 变换矩阵的工具方法。
 */
object VideoRotationHelper {

    /**
     * 旋转 TextureView 并按宽高比缩放。
     *
     * @param textureView 目标 TextureView
     * @param isVertical 为 true 时交换宽高
     * @param rotation 需要旋转的角度
     */
    private fun rotateTextureView(textureView: TextureView, isVertical: Boolean, rotation: Float) {
        try {
            val matrix = Matrix()
            // When vertical, width and height are swapped so the rotated content is measured
            // against the view's size after a quarter turn.
            val (w, h) = if (isVertical) {
                textureView.height to textureView.width
            } else {
                textureView.width to textureView.height
            }

            val cx = w.toFloat() / 2
            val cy = h.toFloat() / 2
            val aspectRatio = w.toFloat() / h

            matrix.reset()
            textureView.matrix.reset()
            matrix.setRotate(rotation, cx, cy)

            if (isVertical) {
                // Here videoRatio equals w/h, so the else branch returns (w, h) unchanged. Both
                // factors are 1 and only the rotation applies.
                val (sx, sy) = computeScaledSize(1, aspectRatio, w.toFloat(), h.toFloat())
                val scale = sx / w
                matrix.postScale(scale, sy / h, cx, cy)
            } else {
                // Both factors reduce to h/w. For example, w=1920 and h=1080 give (607.5, 1080),
                // and both scales are 0.5625.
                val (sx, sy) = computeScaledSize(1, 1 / aspectRatio, w.toFloat(), h.toFloat())
                val scale = (w.toFloat() * 1.0F / h) * (sx / w)
                matrix.postScale(scale, (h.toFloat() * 1.0F / w) * (sy / h), cx, cy)
            }
            textureView.setTransform(matrix)
        } catch (exception: Exception) {
        }
    }

    /**
     * 根据旋转角度调整 TextureView 的矩阵。
     *
     * 仅在 DCUniMPTopActivity 中且旋转角度为 90 或 270 时执行旋转适配。
     *
     * @param context 上下文
     * @param videoPlayer 视频播放器
     * @param textureView 目标 TextureView
     * @param angle 旋转角度
     * @param isPortrait 为 true 时交换宽高
     */
    fun adjustRotation(
        context: Context,
        videoPlayer: BaseVideoPlayer,
        textureView: TextureView?,
        angle: Float,
        isPortrait: Boolean
    ) {
        val rotation = angle.toInt()
        // Only quarter turns swap the axes. The angle is truncated, so 89.9 does not match. Any
        // activity whose class name contains this text qualifies.
        if ((rotation == 90 || rotation == 270) &&
            context.javaClass.name.contains("DCUniMPTopActivity")
        ) {
            if (videoPlayer is AdVideoPlayer) {
                ViewUtils.hideView(videoPlayer.findViewById(R.id.player_action_full_screen))
            }
            // Posted so the view's width and height are measured before the matrix is built.
            textureView?.post {
                rotateTextureView(textureView, isPortrait, angle)
            }
        }
    }

    /**
     * 计算缩放后的尺寸，保持宽高比。
     *
     * @param scaleMode 缩放模式，0 表示保持原尺寸，其他值按宽高比缩放
     * @param videoRatio 视频宽高比
     * @param w 宽度
     * @param h 高度
     * @return 缩放后的 (width, height) 二元组
     */
    fun computeScaledSize(scaleMode: Int, videoRatio: Float, w: Float, h: Float): Pair<Float, Float> {
        return if (scaleMode == 0) {
            Pair(w, h)
        } else if (videoRatio > w / h) {
            Pair(w, w / videoRatio)
        } else {
            Pair(videoRatio * h, h)
        }
    }
}
