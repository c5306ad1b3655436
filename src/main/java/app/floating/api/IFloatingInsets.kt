package app.floating.api

import android.content.Context

/** Gives the height floating windows may use. */
interface IFloatingInsets {
    fun getInsetsHeight(context: Context): Int
}
