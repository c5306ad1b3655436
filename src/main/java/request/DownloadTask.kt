package request

import datasource.Mapper
import datasource.ResultObserver

/** What to do with a download: [converter] turns the body into a [clazz] (e.g. a file under [savePath]/[fileName]), [callback] hears it. */
class DownloadTask<T>(
    val clazz: Class<T>,
    val converter: Mapper<Any, T>,
    val callback: ResultObserver<T>,
    val savePath: String,
    val fileName: String
)
