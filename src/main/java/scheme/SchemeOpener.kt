package scheme

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens a link inside the app: http(s) pages in the web page at /web/Default (extra "url"),
 * app links (scheme://group/page?k=v, or a bare /group/page) at their route with the query as
 * string extras. Answers whether a page was found.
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
        return found
    }

    private fun postcardFor(url: String, uri: Uri): Postcard? = when {
        uri.scheme == "http" || uri.scheme == "https" ->
            ARouter.getInstance().build("/web/Default").withString("url", url)
        uri.scheme != null && !uri.host.isNullOrEmpty() -> route("/" + uri.host + (uri.path ?: ""), uri)
        url.startsWith("/") -> route(uri.path ?: url, uri)
        else -> null
    }

    private fun route(path: String, uri: Uri): Postcard {
        val postcard = ARouter.getInstance().build(path)
        uri.queryParameterNames.forEach { postcard.withString(it, uri.getQueryParameter(it)) }
        return postcard
    }
}
