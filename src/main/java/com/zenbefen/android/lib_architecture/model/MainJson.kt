package com.zenbefen.android.lib_architecture.model

import com.google.gson.JsonObject

/** The "main" config of the config center. */
class MainJson {
    var basicProperty: JsonObject? = null
    var tabbar: Tabbar? = null
}
