package app.network

import an.b0_2
import an.e0_2
import an.g0_2
import an.z_2
import app.logging.Log
import app.network.base.RequestIds
import app.network.base.RequestMethod
import app.network.interceptor.HeaderInterceptor
import app.network.request.RequestCallback
import app.network.request.RequestSpec
import app.util.JsonTypeAdapter
import app.util.JsonUtils
import sn.u_2
import vn.k_2
import xi.j_2
import yi.c_2
import zj.a0_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 网络客户端封装
 *
 *  * 支持 GET / POST / DELETE / JSON / 表单 / DOWNLOAD
 */
@Suppress("Unchecked", "UNCHECKED_CAST", "FunctionName")
object ApiClient {

    const val readTimeout: Long = 50000 // 单位：秒
    const val connectTimeout: Long = 50000
    const val writeTimeout: Long = 50000


    lateinit var okHttpClient: b0_2


    lateinit var api: RetrofitApi


    init {
        // Must be built before api, which takes okHttpClient below.
        okHttpClient = b0_2.a_2()
            .a(HeaderInterceptor())
            .c(connectTimeout.toLong(), TimeUnit.SECONDS)
            .I(readTimeout, TimeUnit.SECONDS)
            .S(writeTimeout, TimeUnit.SECONDS)
            .b()

        val builder: u_2.b_2 = u_2.b_2()

        api = builder.g(okHttpClient)
            .d("http://api-dev.example")
            .a(tn.h_2.d())
            .b(k_2.a())
            .b(un.a_2.a(d9.f_2().c(JsonTypeAdapter()).d().b()))
            .e()
            .b(RetrofitApi::class.java)
    }


    /**
     * 执行请求（入口）
     */
    fun <R> request(params: RequestSpec, response: RequestCallback<R>) {
        // Writes into the caller's params map. The id is plain concatenation: time 1000, id 7
        // gives "100070".
        params.params["xy_req_id"] = "" + System.currentTimeMillis() + RequestIds.nextId() + "0"
        // Methods not listed fall through silently, and no callback is invoked.
        when (params.method) {
            RequestMethod.GET -> {
                getRequest(params, response)
            }

            RequestMethod.POST -> {
                postRequest(params, response)
            }

            RequestMethod.DELETE -> {
                deleteRequest(params, response)
            }

            RequestMethod.POST_JSON -> {
                postJsonRequest(params, response)
            }

            RequestMethod.DOWNLOAD -> {
                downloadRequest(params, response)
            }

            else -> {
            }

        }

    }

    // GET 请求
    fun <T> getRequest(params: RequestSpec, response: RequestCallback<T>) {
        val stream = api.get("token", params.url, params.params)
        stream.o(params.headers).h(params.retry)
            .g { responseBody -> parseSource(response, params, responseBody) }
            .a(GetObserver(response))
    }

    // POST 表单请求
    fun <T> postRequest(params: RequestSpec, response: RequestCallback<T>) {
        val stream = api.postForm("token", params.url, params.params)
        stream.o(params.headers).h(params.retry)
            .g { responseBody: g0_2 -> convertPostResponse(response, responseBody) }
            .a(PostObserver(response))
    }

    // POST JSON 请求
    fun <T> postJsonRequest(params: RequestSpec, response: RequestCallback<T>) {
        // Query params are merged into the JSON body, overwriting equal keys, so xy_req_id travels
        // in the body.
        params.bodyParams.putAll(params.params)
        val body: e0_2 =
            e0_2.Companion.h(JsonUtils.toJson(params.bodyParams), z_2.e.b("application/json"))
        val requestStream = api.postJson(
            "token", params.url,
            body
        )
        requestStream.o(params.headers).h(params.retry)
            .g { g0 -> convertJsonResponse(response, g0) }
            .a(PostJsonObserver(response))
    }

    // DELETE 请求
    fun <T> deleteRequest(params: RequestSpec, response: RequestCallback<T>) {
        val stream = api.delete("token", params.url, params.params)
        stream.o(params.headers).h(params.retry)
            .g { g0 -> convertResponse(response, g0) }
            .a(DeleteObserver(response))
    }

    // 下载请求
    fun <T> downloadRequest(params: RequestSpec, response: RequestCallback<T>) {
        val disposable = a0_2<c_2?>()
        api.download(params.url)
            .o(params.headers)
            .h(params.headers)
            .g { g0: g0_2 -> downloadFile(response, disposable, g0) }
            .h(params.retry)
            .a(DownloadObserver(response, disposable))
    }

    @Throws(IOException::class)
    fun <T> executeSync(params: RequestSpec, clazz: Class<T>): T {
        val stream = api.get("token", params.url, params.params)
        var responseBody: g0_2? = null
        try {
            // Any exception is logged and swallowed here, and the method carries on without a
            // body.
            responseBody = stream.b()
        } catch (e: Exception) {
            Log.error(e)
        }
        // With no body, "{}" is parsed, so callers get an object built from empty JSON rather than
        // an error.
        var result = responseBody?.p() ?: "{}"
        // A body that is the quoted string "[]" is turned into a bare empty array so it parses as
        // a list.
        if (result == "\"[]\"") {
            result = "[]"
        }
        return JsonUtils.fromJson(result, clazz)
    }

    // 解析 GET 响应
    @Throws(IOException::class)
    fun parseSource(response: RequestCallback<*>, params: RequestSpec, result: g0_2): Any? {
        var r: Any? = result
        val converter = response.converter
        // With returnSource set, the converter receives the untouched response object instead of
        // text.
        if (!params.returnSource) {
            r = result.p()
            if (r == "\"[]\"") {
                r = "[]"
            }
        }
        return converter.apply(r)
    }


    @Throws(IOException::class)
    fun convertResponse(response: RequestCallback<*>, result: g0_2): Any? {
        return response.converter.apply(result.p())
    }

    fun reportProgress(response: RequestCallback<*>, count: Int) {
        response.listener.onProgress(count)
    }

    @Throws(IOException::class)
    fun convertPostResponse(response: RequestCallback<*>, result: g0_2): Any? {
        return response.converter.apply(result.p())
    }

    @Throws(IOException::class)
    fun convertJsonResponse(response: RequestCallback<*>, result: g0_2): Any? {
        return response.converter.apply(result.p())
    }

    // 下载文件
    @Throws(IOException::class)
    fun downloadFile(
        response: RequestCallback<*>,
        disposable: a0_2<c_2?>,
        responseBody: g0_2
    ): File {
        val contentLength = responseBody.i()
        // fileDir is created with parents when missing. An existing file at fileName is
        // overwritten.
        val file = File(response.fileDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        val saveFile = File(file, response.fileName)

        val inputStream = responseBody.a()
        inputStream.use {
            FileOutputStream(saveFile).use { os ->
                val buffer = ByteArray(1024)
                var len: Int
                var currentLength: Long = 0
                // Starting at -1 makes even a 0% first chunk emit a report.
                var progress = -1
                while ((inputStream.read(buffer).also { len = it }) != -1) {
                    os.write(buffer, 0, len)
                    currentLength += len.toLong()
                    // 计算百分比
                    if (contentLength > 0) {
                        // The multiplication is done in Long. For example, 1024 of 2048 bytes
                        // gives 50.
                        val p = (100 * currentLength / contentLength).toInt()
                        // 只有增加了 1% 以上才刷新
                        if (p >= progress + 1) {
                            progress = p
                            Log.debug("计算下载进度 (百分比) = $p")
                            // Each report replaces the previous value in the holder.
                            // DownloadObserver disposes only the latest one.
                            disposable.a = xi.f_2.f(p)
                                .h(wi.b_2.e())
                                .l { count ->
                                    reportProgress(
                                        response,
                                        count
                                    )
                                }
                        }
                    }
                }
            }
        }
        return saveFile
    }

    private class DeleteObserver(private val observer: RequestCallback<*>) :
        j_2<Any?> {
        override fun a(d: c_2) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any?) {
            observer.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            observer.listener.onError(e)
        }

        override fun onComplete() {
            observer.listener.onComplete()
        }
    }

    private class DownloadObserver(
        private val observer: RequestCallback<*>,
        private val disposable: a0_2<c_2?>
    ) :
        j_2<File> {
        override fun a(d: c_2) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: File) {
            observer.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            observer.listener.onError(e)
        }

        override fun onComplete() {
            observer.listener.onComplete()
            // Disposes the last progress subscription only after completion has been forwarded,
            // and only if one was set.
            if (null != disposable.a) disposable.a!!.dispose()
        }
    }

    private class GetObserver(private val observer: RequestCallback<*>) :
        j_2<Any?> {
        override fun a(d: c_2) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any?) {
            observer.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            observer.listener.onError(e)
        }

        override fun onComplete() {
            observer.listener.onComplete()
        }
    }

    private class PostObserver(private val observer: RequestCallback<*>) :
        j_2<Any?> {
        override fun a(d: c_2) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any?) {
            observer.listener.onNext(t)
        }

        override fun onError(e1: Throwable) {
            observer.listener.onError(e1)
        }

        override fun onComplete() {
            observer.listener.onComplete()
        }
    }

    private class PostJsonObserver(private val observer: RequestCallback<*>) :
        j_2<Any?> {
        override fun a(d: c_2) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any?) {
            observer.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            observer.listener.onError(e)
        }

        override fun onComplete() {
            observer.listener.onComplete()
        }
    }
}
