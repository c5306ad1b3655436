package com.zenbefen.android.lib_architecture.model

/** One image of the home floating ad: its [url], the [link] a tap opens, and [param] (e.g. "style"). */
class AdFloat {
    var url: String? = null
    var link: String? = null
    var param: Map<String, *>? = null
}
