/*
 * Robolectric tests that call SystemUiHelper and VideoRotationHelper on framework objects and read
 * back the result. Each test builds an activity, calls a helper, and drains the main looper. It
 * then checks one of these: the bar types a window's insets controller requests, a view's padding
 * and the values stored in an InsetsContainer, or a TextureView's transform together with the
 * visibility of the player's full-screen button.
 */
package app.player

import android.app.Activity
import android.app.Dialog
import android.graphics.Matrix
import android.view.TextureView
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zenbefen.android.lib_hogeview.R
import insets.InsetsContainer
import media.AdVideoPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class PlayerSystemUiTest {
    /** The mini-program container's top activity, by the name the helper looks for. */
    class DCUniMPTopActivity : Activity()

    /** The bars the window asks the system to show (the host draws none here). */
    private fun barsShown(view: View): Boolean {
        /**
         * getRequestedVisibleTypes is found by reflection on the controller's runtime class and
         * returns a bitmask of WindowInsets types.
         */
        val controller = view.windowInsetsController!!
        val types = controller.javaClass.getMethod("getRequestedVisibleTypes").invoke(controller) as Int
        /**
         * The bars count as shown only when every system-bar bit is set, so hiding only the
         * navigation bar already reads as false.
         */
        return types and WindowInsets.Type.systemBars() == WindowInsets.Type.systemBars()
    }

    @Test
    fun hidesBarsAndEntersAndLeavesImmersive() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        val ui = SystemUiHelper()
        ui.enterImmersive(activity, decor)
        // Drains the main looper so that any work queued on it has run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(barsShown(decor))
        ui.exitImmersive(activity, decor)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(barsShown(decor))

        // A dialog has its own window, so the check reads the dialog's decor view, not the
        // activity's.
        val dialog = Dialog(activity).apply { setContentView(View(activity)); show() }
        ui.hideSystemUI(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(barsShown(dialog.window!!.decorView))
    }

    @Test
    fun padsViewForInsets() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 60, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 90)).build()
        val container = InsetsContainer()
        // With both flags on, the 60 px status-bar top and the 90 px navigation-bar bottom become
        // the view's padding and are also stored in the container.
        SystemUiHelper().adjustInsets(view, true, true, container)
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        assertEquals(listOf(60, 90), listOf(view.paddingTop, view.paddingBottom))
        assertEquals(listOf(60, 90), listOf(container.top, container.bottom))

        val plain = View(activity)
        // The same container is passed again, so the expected top of 60 is the value left over
        // from the first call.
        SystemUiHelper().adjustInsets(plain, false, false, container)
        ViewCompat.dispatchApplyWindowInsets(plain, insets)
        assertEquals(listOf(0, 0), listOf(plain.paddingTop, plain.paddingBottom))
        assertEquals(listOf(60, 0), listOf(container.top, container.bottom))
    }

    private fun rotated(activity: Activity, angle: Float): Pair<FloatArray, Int> {
        val player = AdVideoPlayer(activity)
        // The button carries the id that the rotation helper is expected to hide inside the
        // player.
        val button = View(activity).apply { id = R.id.player_action_full_screen }
        player.addView(button)
        val texture = TextureView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(texture, 1920, 1080) })
        texture.layout(0, 0, 1920, 1080)
        VideoRotationHelper.adjustRotation(activity, player, texture, angle, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The frame's top-left and bottom-right corners, mapped in place through the texture's
        // transform.
        val corners = floatArrayOf(0f, 0f, 1920f, 1080f)
        texture.getTransform(Matrix()).mapPoints(corners)
        return corners to button.visibility
    }

    @Test
    fun rotatesAndScalesVideoInMiniProgram() {
        val mp = Robolectric.buildActivity(DCUniMPTopActivity::class.java).setup().get()
        // a quarter turn: the landscape frame becomes a 607.5 x 1080 portrait frame in the middle
        val (corners, button) = rotated(mp, 90f)
        // The scale is 1080 / 1920 = 0.5625, so the turned frame is 1080 × 0.5625 = 607.5 wide and
        // 1080 high. Centred on x 960, it spans 656.25 to 1263.75, and the top-left corner lands
        // at the top right.
        assertArrayEquals(floatArrayOf(1263.75f, 0f, 656.25f, 1080f), corners, 0.01f)
        assertEquals(View.GONE, button)
        // elsewhere, or half a turn: left as it is
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(View.VISIBLE, rotated(other, 90f).second)
        // A half turn in the same activity leaves both corners where they were.
        assertArrayEquals(floatArrayOf(0f, 0f, 1920f, 1080f), rotated(mp, 180f).first, 0.01f)
    }
}
