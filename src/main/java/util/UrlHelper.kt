package util

object UrlHelper {
    /** [base] and [path] joined by one "/". */
    fun joinPath(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')
}
