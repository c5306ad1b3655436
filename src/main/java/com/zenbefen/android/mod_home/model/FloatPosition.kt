package com.zenbefen.android.mod_home.model

/** The corner the home floating ad sits at. */
enum class FloatPosition {
    LeftBottom,
    RightBottom;

    companion object {
        /** The position named [value] ("LeftBottom", any case); the right corner otherwise. */
        fun convert(value: Any?): FloatPosition =
            values().firstOrNull { it.name.equals(value?.toString(), ignoreCase = true) } ?: RightBottom
    }
}
