package com.zenbefen.android.lib_architecture.model

/** The ad answer of the config center: launch ads (one object or a list) and the home popup. */
class AdvertisementBean {
    var launch: Any? = null
    var popup: Popup? = null

    class Popup {
        var url: String? = null
    }
}
