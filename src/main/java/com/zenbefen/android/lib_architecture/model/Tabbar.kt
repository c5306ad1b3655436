package com.zenbefen.android.lib_architecture.model

/** The tab bar config: its height (dp) and its tabs. */
class Tabbar {
    var base: Base? = null
    var items: List<Item>? = null

    class Item {
        var title: String? = null
    }

    class Base {
        var height: Int? = null
    }
}
