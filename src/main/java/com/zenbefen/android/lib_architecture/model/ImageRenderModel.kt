package com.zenbefen.android.lib_architecture.model

/** An image material laid over a page: the picture's address. */
data class ImageRenderModel(val url: String? = null)
