package com.zenbefen.android.lib_architecture.model

/** The tab bar config. */
class Tabbar {
    var base: Base? = null

    class Base {
        var height: Int? = null
    }
}
