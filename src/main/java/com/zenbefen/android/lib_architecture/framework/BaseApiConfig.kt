/*
 * Abstract API configuration holding three optional ApiBean slots and a label, with refresh,
 * id-to-index lookup, update and cache-key naming left to subclasses.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.ApiBean

abstract class BaseApiConfig {

    var primaryApi: ApiBean? = null
    var secondaryApi: ApiBean? = null
    var fallbackApi: ApiBean? = null

    var label: String = ""

    abstract fun refresh()

    abstract fun findIndexById(id: String): Int

    abstract fun update(id: String, index: Int)

    abstract fun getCacheKey(): String

    companion object

}
