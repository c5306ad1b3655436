/*
 * Adds dp-to-pixel conversion from the system display density, and view helpers to show, hide and
 * animate the layout size.
 */
package util

import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.View

fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

/**
 * Truncates, so at density 2.625, 3 dp becomes 7.875 and then 7 pixels.
 */
fun dpToPxInt(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** Animates the view's layout size to [width] x [height] pixels. */
fun View.animateSize(width: Int, height: Int) {
    val params = layoutParams
    // A MATCH_PARENT or WRAP_CONTENT size is negative, so the measured size becomes the starting
    // point instead.
    val fromWidth = if (params.width > 0) params.width else this.width
    val fromHeight = if (params.height > 0) params.height else this.height
    ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        addUpdateListener {
            val f = it.animatedValue as Float
            params.width = (fromWidth + (width - fromWidth) * f).toInt()
            params.height = (fromHeight + (height - fromHeight) * f).toInt()
            layoutParams = params
        }
        start()
    }
}
