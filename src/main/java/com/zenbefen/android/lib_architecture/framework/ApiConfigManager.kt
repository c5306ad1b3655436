package com.zenbefen.android.lib_architecture.framework

/** Hands out the app's config: the mini-program's subscription states. */
object ApiConfigManager {

    private val config = SubscriptionConfig()

    fun getConfig(): BaseApiConfig? = config
}
