package app.network.request

import datasource.Mapper
import datasource.ResultObserver

/** Where a request's result goes: the converter turns the response into R, the listener hears it. */
class RequestCallback<R>(
    val converter: Mapper<Any?, R & Any>,
    val listener: ResultObserver<Any?>,
    /** Folder and name of the file a DOWNLOAD request writes. */
    val fileDir: String = "",
    val fileName: String = ""
)
