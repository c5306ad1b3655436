package com.zenbefen.android.mod_home.model

import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.AdvertisementBean

/** A float image of the home ad and the [file] it was downloaded to (null until then, or if it failed). */
class FileAdFloatHolder(val url: String, var file: java.io.File?, val adFloat: AdFloat?) {
    companion object {
        /** The `param.style` of a float drawn as separate tiles, each with its own close. */
        const val TILED = "tiled"

        /** The `param.style` of a float drawn as one paging banner (the default). */
        const val SLIDER = "slider"

        fun parseAdFloatList(bean: AdvertisementBean?): List<AdFloat> = bean?.adFloat.orEmpty()
    }
}
