package com.zenbefen.android.lib_architecture.model

/** A page's share settings from its script: show the share button, update the share data. */
data class MXUShareRequest(
    val title: String? = null,
    val contentUrl: String? = null,
    val desc: String? = null,
    val image: String? = null,
    val shareType: List<String>? = null,
    val showShareButton: String? = null,
    val updateShareData: String? = null,
) {
    fun toMapWithoutPosters(): MutableMap<String, Any?> = mutableMapOf(
        "title" to title, "contentUrl" to contentUrl, "desc" to desc, "image" to image,
        "shareType" to (shareType ?: emptyList<String>())
    )
}
