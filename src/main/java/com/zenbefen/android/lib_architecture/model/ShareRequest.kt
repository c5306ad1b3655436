package com.zenbefen.android.lib_architecture.model

/** What to share: title, link, description, image and the extra panel actions ([shareType]). */
data class ShareRequest(
    val title: String,
    val contentUrl: String,
    val desc: String? = null,
    val image: String? = null,
    val shareType: List<String> = emptyList(),
    val posters: List<String>? = null,
) {
    fun toMap(): MutableMap<String, Any?> = mutableMapOf(
        "title" to title, "contentUrl" to contentUrl, "desc" to desc, "image" to image,
        "shareType" to shareType, "posters" to posters
    )

    fun toMapWithoutPosters(): MutableMap<String, Any?> = toMap().apply { remove("posters") }
}
