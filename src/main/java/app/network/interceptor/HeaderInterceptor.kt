package app.network.interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the app's common device headers to every request. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-DEVICE-TYPE", "Android")
            .header("X-DEVICE-VERSION", Build.VERSION.RELEASE ?: "")
            .header("X-PHONE-MODELS", Build.MODEL ?: "")
            .build()
        return chain.proceed(request)
    }
}
