package net

object UrlUtil {
    /** The last path segment of [url], without query or fragment: "http://h/a/b.png?x=1" gives "b.png". */
    fun toFileName(url: String): String = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
}
