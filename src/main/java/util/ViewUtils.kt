package util

import android.view.View

object ViewUtils {
    /** Hides [view] (GONE), if there is one. */
    @JvmStatic
    fun hideView(view: View?) {
        view?.visibility = View.GONE
    }
}
