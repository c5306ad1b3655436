/*
 * Supplies the floating-view insets height as the full display height from DisplayUtils.
 */
package app.floating

import android.content.Context
import app.floating.api.IFloatingInsets

class InsetsProvider : IFloatingInsets {

    override fun getInsetsHeight(context: Context): Int = DisplayUtils.getDisplayHeight(context)
}
