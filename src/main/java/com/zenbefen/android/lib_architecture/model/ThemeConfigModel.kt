package com.zenbefen.android.lib_architecture.model

/** The app theme: its type (e.g. "GRAY"), where it applies, and its animations. */
class ThemeConfigModel {
    var type: String = ""
    var validRange: ValidRange? = null
    var animation: Animation = Animation()

    class ValidRange {
        var global: Int = 0
        var mainTab: Int = 0
    }

    class Animation {
        var mainPage: String? = null
    }
}
