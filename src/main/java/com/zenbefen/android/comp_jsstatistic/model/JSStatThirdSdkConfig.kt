/*
 * Maps the HGJSStatistic config object to the app id and secret passed to StatisticsSdk.init; both
 * fields may be null.
 */
package com.zenbefen.android.comp_jsstatistic.model

import com.google.gson.annotations.SerializedName

data class JSStatThirdSdkConfig(
    /**
     * 统计应用ID
     */
    @SerializedName("thirdsdk_jsstatistic_appid")
    val appId: String?,
    /**
     * 统计应用密钥
     */
    @SerializedName("thirdsdk_jsstatistic_appsecret")
    val appSecret: String?,
)
