package util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import scheme.SchemeOpener

object UrlHelper {
    /** [base] and [path] joined by one "/". */
    fun joinPath(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')

    /** The query parameters of [url], decoded. */
    fun getQueryParams(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
    }

    /**
     * Opens a link of another scheme than http(s): an app page when the app has one, else the app
     * that takes the scheme. Answers whether it was taken.
     */
    fun handleScheme(activity: Activity, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == null || uri.scheme == "http" || uri.scheme == "https") return false
        if (SchemeOpener.open(url, activity)) return true
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(activity.packageManager) == null) return false
        activity.startActivity(intent)
        return true
    }
}
