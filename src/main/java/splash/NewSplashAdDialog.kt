/*
 * Shows the launch ads in turn inside a full-screen dialog, rebuilding its one container for each.
 * showNext advances the shared index, marks the ad shown, builds its view and arms a one-second
 * tick on the main-thread handler, and tick counts secondsLeft down and calls showNext at zero.
 * Running past the last ad, or a close from the ad, dismisses the dialog, and onDismiss stops the
 * tick and runs onClose.
 */
package splash

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import app.home.HomeAdvertisementItem
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_base.R

/**
 * The launch ads, one after another, full screen: each counts down its seconds on its skip
 * button and then gives way to the next; skip moves on (or closes all when the ad says so),
 * enter closes. [onClose] runs when the dialog closes.
 */
class NewSplashAdDialog(private val ads: List<Launch>, private val onClose: () -> Unit) : DialogFragment() {

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var container: FrameLayout
    /**
     * Starts at -1 so that the first showNext, from onViewCreated, moves to ad 0.
     */
    private var index = -1
    private var item: HomeAdvertisementItem? = null
    private var secondsLeft = 0

    private val tick = object : Runnable {
        override fun run() {
            // Decrements before checking, so an ad with time 3 shows its skip text at 2 and then
            // 1, and moves on after the third second.
            if (--secondsLeft <= 0) {
                showNext()
            } else {
                item?.skipText?.value = getString(R.string.hmas_skip_time_out, secondsLeft)
                handler.postDelayed(this, 1000L)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Back does not close the dialog; only the ads or the countdown do.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).also { container = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showNext()
    }

    private fun showNext() {
        // Drops any pending tick first, so a skip during the countdown does not leave two ticks
        // running.
        handler.removeCallbacks(tick)
        if (++index >= ads.size) {
            dismissAllowingStateLoss()
            return
        }
        val ad = ads[index]
        LaunchConfigManager.markLaunchAdShown(ad)
        val next = HomeAdvertisementItem(requireActivity(), { dismissAllowingStateLoss() }) { all ->
            if (all) dismissAllowingStateLoss() else showNext()
        }
        item = next
        container.removeAllViews()
        container.addView(next.createView(container, ad))
        if (ad.mtype == "video") next.startVideoPlayback(ad.url)
        // Falls back to five seconds when the ad has no time parameter.
        secondsLeft = ad.param?.time?.toInt() ?: 5
        handler.postDelayed(tick, 1000L)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        handler.removeCallbacks(tick)
        onClose()
    }
}
