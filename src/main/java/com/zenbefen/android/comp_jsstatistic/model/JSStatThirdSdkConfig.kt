package com.zenbefen.android.comp_jsstatistic.model

import e9.c_2

/**
 * Built from the HGJSStatistic object of the main config, and both fields may be null.
 */
data class JSStatThirdSdkConfig(
    /**
     * 统计应用ID
     */
    @c_2("thirdsdk_jsstatistic_appid")
    val appId: String?,
    /**
     * 统计应用密钥
     */
    @c_2("thirdsdk_jsstatistic_appsecret")
    val appSecret: String?,
)
