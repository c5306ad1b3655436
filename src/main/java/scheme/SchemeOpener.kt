package scheme

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import common.NativeBridge

/**
 * Opens a link inside the app: http(s) pages in the web page at /web/Default (extra "url", the page's
 * options from its query), app links (scheme://group/page?k=v, or a bare /group/page) at their route
 * with the query as extras (of the types the route declares, the rest as strings), pages of the host's
 * Flutter side (named f_…) through the host, and "popRoot" back at home. Answers whether a page was found.
 */
object SchemeOpener {

    val instance: SchemeOpener
        get() = this

    fun open(url: String, context: Context): Boolean {
        val uri = Uri.parse(url)
        val postcard = try {
            postcardFor(url, uri)
        } catch (e: RuntimeException) {
            null // a path ARouter can't take apart, such as "/page" without a group
        } ?: return false
        var found = true
        postcard.navigation(context, object : NavCallback() {
            override fun onLost(postcard: Postcard) {
                found = false
            }

            override fun onArrival(postcard: Postcard) {}
        })
        return found || hostPage(uri)
    }

    /** A page of the host's Flutter side, which no route here holds: handed to the host. */
    private fun hostPage(uri: Uri): Boolean {
        val name = uri.lastPathSegment?.takeIf { it.startsWith("f_") } ?: return false
        return NativeBridge.openPage(name, uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() })
    }

    private fun postcardFor(url: String, uri: Uri): Postcard? = when {
        url == "popRoot" -> ARouter.getInstance().build("/home/default")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // the page's address goes last in the query, so that a "url" of the page's own doesn't take its place
        uri.scheme == "http" || uri.scheme == "https" -> ARouter.getInstance().build("/web/Default")
            .setUri(uri.buildUpon().appendQueryParameter("url", url).build())
        uri.scheme != null && !uri.host.isNullOrEmpty() -> route("/" + uri.host + (uri.path ?: ""), uri)
        url.startsWith("/") -> route(uri.path ?: url, uri)
        else -> null
    }

    private fun route(path: String, uri: Uri): Postcard {
        val postcard = ARouter.getInstance().build(path).setUri(uri)
        uri.queryParameterNames.forEach { postcard.withString(it, uri.getQueryParameter(it)) }
        return postcard
    }
}
