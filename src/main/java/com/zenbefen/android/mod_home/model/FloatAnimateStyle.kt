package com.zenbefen.android.mod_home.model

/** How the home floating ad moves when the page scrolls: slides to its edge, or stays. */
enum class FloatAnimateStyle {
    None,
    Slide;

    companion object {
        fun convert(value: Any?): FloatAnimateStyle =
            values().firstOrNull { it.name.equals(value?.toString(), ignoreCase = true) } ?: None
    }
}
