/*
 * Streams a downloaded response body into a file under the given directory and returns that file.
 * The directory is created when missing, and bytes are copied in 1 KB chunks.
 */
package com.zenbefen.android.lib_architecture.framework

import datasource.Mapper
import logging.Log
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class DownloadFileMapper(private val directory: String, private val fileName: String) : Mapper<Any, File> {

    override fun apply(t: Any): File {
        // Input must be a ResponseBody; any other type throws ClassCastException.
        val body = t as ResponseBody
        val contentType = body.contentType()
        val dir = File(directory)
        if (dir.exists().not()) {
            dir.mkdirs()
        }
        // A dotless name gets the MIME subtype as extension, e.g. "logo" with image/png becomes
        // logo.png; names containing a dot are kept unchanged.
        val targetFile = if (contentType != null && fileName.contains(".").not()) {
            File(dir, "$fileName.${contentType.subtype}")
        } else {
            File(dir, fileName)
        }
        Log.d("ConfigCenter", "download: ${targetFile.absoluteFile}")
        BufferedInputStream(body.byteStream()).use { bis ->
            BufferedOutputStream(FileOutputStream(targetFile)).use { bos ->
                val buffer = ByteArray(1024)
                var length = bis.read(buffer)
                while (length != -1) {
                    bos.write(buffer, 0, length)
                    length = bis.read(buffer)
                }
            }
        }
        return targetFile
    }

}
