/*
 * Sets visibility only; hide uses GONE, so the view also gives up its layout space.
 */
package common

import android.view.View

object ViewUtils {
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }
}
