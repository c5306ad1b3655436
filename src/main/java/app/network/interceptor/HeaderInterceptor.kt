/*
 * An OkHttp interceptor that copies each request and adds the device headers from headers().
 * AppBridge reuses the same map for pages.
 */
package app.network.interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the app's common device headers to every request. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        // header() replaces any value a caller already set for these names.
        headers().forEach { (name, value) -> request.header(name, value) }
        return chain.proceed(request.build())
    }

    companion object {
        fun headers(): Map<String, String> = linkedMapOf(
            "X-DEVICE-TYPE" to "Android",
            "X-DEVICE-VERSION" to (Build.VERSION.RELEASE ?: ""),
            "X-PHONE-MODELS" to (Build.MODEL ?: "")
        )
    }
}
