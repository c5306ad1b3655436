package com.zenbefen.android.lib_architecture.model

/**
 * The ad answer of the config center: launch ads (one object or a list), the home popup, and the
 * home floating ad (its images, animation, corner, offset ratio of the screen height and whether it
 * can be dragged).
 */
class AdvertisementBean {
    var launch: Any? = null
    var popup: Popup? = null
    var adFloat: List<AdFloat>? = null
    var floatAnimateStyle: String? = null
    var floatPosition: String? = null
    var draggable: Any? = null
    var floatOffsetRatio: String? = null

    class Popup {
        var url: String? = null
    }
}
