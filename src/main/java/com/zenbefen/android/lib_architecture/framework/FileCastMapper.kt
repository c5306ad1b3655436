/*
 * Passes a value through as a File; non-File input throws ClassCastException.
 */
package com.zenbefen.android.lib_architecture.framework

import datasource.Mapper
import java.io.File

class FileCastMapper : Mapper<Any, File> {

    override fun apply(t: Any): File {
        return t as File
    }

}
