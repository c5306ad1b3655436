/*
 * Lets a floating view's window take keyboard focus for an EditText and give it back. Focusing
 * swaps the window flags through the view's WindowManager, then asks the input method to show the
 * keyboard after 100 ms on the main looper. makeNotFocusable restores the non-focusable flags.
 */
package app.floating

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.floating.core.FloatingViewRegistry

@Suppress("unused")
object KeyboardHelper {
    /**
     * 设置不阻挡焦点
     */
    @JvmStatic
    fun makeNotFocusable(tag: String?): Unit? =
        FloatingViewRegistry.find(tag)?.let { floatingView ->
            floatingView.layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            // Replaces all flags rather than adding to them, then pushes the params to the window
            // manager so they take effect.
            floatingView.windowManager.updateViewLayout(floatingView.view, floatingView.layoutParams)
        }

    /**
     * 聚焦 EditText 并弹出键盘
     */
    @JvmStatic
    fun focusEditText(editText: EditText, tag: String?) {
        // Dropping FLAG_NOT_FOCUSABLE lets the window receive focus and key input, while
        // FLAG_NOT_TOUCH_MODAL keeps outside touches going to windows behind it.
        FloatingViewRegistry.find(tag)?.let { floatingView ->
            floatingView.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            floatingView.windowManager.updateViewLayout(floatingView.view, floatingView.layoutParams)
        }

        // 延迟弹起软键盘
        Handler(Looper.getMainLooper()).postDelayed({
            showSoftInput(editText)
        }, 100)
    }


    /**
     * 显示软键盘
     */
    fun showSoftInput(editText: EditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(editText, 0)
    }

    private fun onEditTextTouch(editText: EditText, tag: String?, v: View, event: MotionEvent): Boolean {
        // Only ACTION_DOWN triggers focusing, so one tap causes one flag update and one keyboard
        // request.
        if (event.action == MotionEvent.ACTION_DOWN) {
            focusEditText(editText, tag)
        }
        return false // 不拦截事件
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindTouchListener(editText: EditText, tag: String?) {
        editText.setOnTouchListener { v, event -> onEditTextTouch(editText, tag, v, event) }
    }
}
