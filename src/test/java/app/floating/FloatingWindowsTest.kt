/*
 * Checks under Robolectric how windows held by FloatingViewRegistry change visibility as
 * activities start, stop and finish, for each ShowMode, and how KeyboardHelper changes a window's
 * flags for text input. The first test drives two activities through their lifecycle and reads
 * four windows' visibility after each step. The second touches an EditText inside a window, then
 * checks the window flags and the soft keyboard. ActivityTracker and the registry are shared
 * objects, so the first test resets the started count and the registry before it begins.
 */
package app.floating

import android.app.Activity
import android.view.View
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.floating.core.FloatingConfig
import app.floating.core.FloatingViewRegistry
import app.floating.enums.ShowMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Floating windows follow the app's activities (the tracker is started by the app's Application). */
@RunWith(RobolectricTestRunner::class)
class FloatingWindowsTest {
    class Other : Activity()

    @Test
    fun windowsShowAndHideAsActivitiesComeAndGo() {
        // a new process: no activity started yet
        ActivityTracker::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(ActivityTracker, 0)
        /**
         * Windows left by other tests are dismissed so that the final key set holds only the ones
         * shown here.
         */
        FloatingViewRegistry.entries().keys.forEach { FloatingViewRegistry.dismiss(it, true) }
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val a = first.get()
        fun show(tag: String, config: FloatingConfig) = FloatingViewRegistry.show(a, tag, TextView(a), config).view
        val here = show("here", FloatingConfig(ShowMode.CURRENT_ACTIVITY))
        val fore = show("fore", FloatingConfig(ShowMode.FOREGROUND))
        val back = show("back", FloatingConfig(ShowMode.BACKGROUND))
        val always = show("always", FloatingConfig(ShowMode.ALL_TIME, excluded = setOf(Other::class.java.name)))
        /**
         * The CURRENT_ACTIVITY window is hidden by hand, so later steps show whether its
         * visibility is left as set.
         */
        here.visibility = View.GONE

        val second = Robolectric.buildActivity(Other::class.java).setup()
        assertEquals(ActivityTracker.currentActivity, second.get())
        // foreground: background-only hidden, excluded activity hides the global one, own-activity untouched
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE), listOf(here, fore, back, always).map { it.visibility })

        first.pause().stop() // another activity is still started: nothing changes
        assertEquals(View.VISIBLE, fore.visibility)
        second.pause().stop() // app in the background
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), listOf(here, fore, back, always).map { it.visibility })

        /**
         * Returning to the first activity, which is not in the excluded set, makes the ALL_TIME
         * window visible again and hides the BACKGROUND one.
         */
        first.restart().resume() // back to the foreground on a non-excluded activity
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), listOf(here, fore, back, always).map { it.visibility })

        a.finish()
        first.pause().stop().destroy() // the window attached to the finishing activity goes with it
        /**
         * Once its activity is destroyed, the CURRENT_ACTIVITY window is no longer found, while
         * the three other modes outlive it.
         */
        assertNull(FloatingViewRegistry.find("here"))
        assertEquals(setOf("fore", "back", "always"), FloatingViewRegistry.entries().keys)
    }

    @Test
    fun editTextInFloatingWindowTakesFocusAndKeyboard() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = EditText(a)
        val window = FloatingViewRegistry.show(a, "input", edit, FloatingConfig(ShowMode.FOREGROUND))
        KeyboardHelper.bindTouchListener(edit, "input")
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN is enough for the bound listener to make the window focusable: its
        // flags become exactly FLAG_NOT_TOUCH_MODAL, with FLAG_NOT_FOCUSABLE cleared.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(FLAG_NOT_TOUCH_MODAL, window.layoutParams.flags)
        // Advancing the main looper by 100 ms lets a posted or delayed keyboard request run before
        // the input manager is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertEquals(true, shadowOf(imm).isSoftInputVisible)
        KeyboardHelper.makeNotFocusable("input")
        assertEquals(FLAG_NOT_TOUCH_MODAL or FLAG_NOT_FOCUSABLE, window.layoutParams.flags)
        // Dismissing by tag keeps this window out of the registry for the other test.
        FloatingViewRegistry.dismiss("input", true)
    }
}
