/*
 * Wraps a Retrofit interface over one OkHttp client to run HTTP calls as RxJava streams. request
 * stamps a request id into the spec's params and routes by method to a per-method function. Each
 * of these calls RetrofitApi on spec.scheduler, retries spec.retry times, and turns the
 * ResponseBody into a value through callback.converter, or into a saved file for downloads. A
 * small observer class forwards every event to callback.listener. executeSync runs a GET blocking
 * instead. The client and API are built once in init.
 */
package app.network

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import logging.Log
import app.network.base.RequestIds
import app.network.base.RequestMethod
import app.network.interceptor.HeaderInterceptor
import app.network.request.RequestCallback
import app.network.request.RequestSpec
import app.util.JsonTypeAdapter
import com.google.gson.GsonBuilder
import json.JsonUtils
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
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

    /**
     * Each timeout is in milliseconds, so 50000 means 50 seconds.
     */
    const val readTimeout: Long = 50000 // 单位：毫秒
    const val connectTimeout: Long = 50000
    const val writeTimeout: Long = 50000


    lateinit var okHttpClient: OkHttpClient


    lateinit var api: RetrofitApi


    /**
     * Runs on first access to the object, so okHttpClient and api are set before any request uses
     * them.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .build()

        // The setting app.apiBaseUrl points the client at another server (e.g. a local one).
        api = Retrofit.Builder().client(okHttpClient)
            .baseUrl(System.getProperty("app.apiBaseUrl", "http://api-dev.example"))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapterFactory(JsonTypeAdapter()).serializeNulls().create()))
            .build()
            .create(RetrofitApi::class.java)
    }


    /**
     * 执行请求（入口）
     */
    fun <R> request(spec: RequestSpec, callback: RequestCallback<R>) {
        // The id is the current millis, then the next sequence id, then a literal 0, joined as
        // text; for example 1700000000000 and 42 give 1700000000000420. It is written into the
        // caller's own params map.
        spec.params["xy_req_id"] = "" + System.currentTimeMillis() + RequestIds.nextId() + "0"
        // A method with no branch here starts no call, so its callback gets no events.
        when (spec.method) {
            RequestMethod.GET -> {
                getRequest(spec, callback)
            }

            RequestMethod.POST -> {
                postRequest(spec, callback)
            }

            RequestMethod.DELETE -> {
                deleteRequest(spec, callback)
            }

            RequestMethod.POST_JSON -> {
                postJsonRequest(spec, callback)
            }

            RequestMethod.DOWNLOAD -> {
                downloadRequest(spec, callback)
            }

            else -> {
            }

        }

    }

    // GET 请求
    fun <T> getRequest(spec: RequestSpec, callback: RequestCallback<T>) {
        // The access_token header is the literal string token. retry comes before map, so only
        // network or HTTP failures are retried, and a converter error goes straight to onError.
        api.get("token", spec.url, spec.params)
            .subscribeOn(spec.scheduler).retry(spec.retry)
            .map { responseBody -> parseSource(callback, spec, responseBody) }
            .subscribe(GetObserver(callback))
    }

    // POST 表单请求
    fun <T> postRequest(spec: RequestSpec, callback: RequestCallback<T>) {
        api.postForm("token", spec.url, spec.params)
            .subscribeOn(spec.scheduler).retry(spec.retry)
            .map { responseBody: ResponseBody -> convertPostResponse(callback, responseBody) }
            .subscribe(PostObserver(callback))
    }

    // POST JSON 请求
    fun <T> postJsonRequest(spec: RequestSpec, callback: RequestCallback<T>) {
        // Query-style params are merged into the JSON body; on a key clash the params value wins.
        spec.bodyParams.putAll(spec.params)
        val body: RequestBody =
            JsonUtils.toJson(spec.bodyParams).toRequestBody("application/json".toMediaType())
        api.postJson(
            "token", spec.url,
            body
        )
            .subscribeOn(spec.scheduler).retry(spec.retry)
            .map { responseBody -> convertJsonResponse(callback, responseBody) }
            .subscribe(PostJsonObserver(callback))
    }

    // DELETE 请求
    fun <T> deleteRequest(spec: RequestSpec, callback: RequestCallback<T>) {
        api.delete("token", spec.url, spec.params)
            .subscribeOn(spec.scheduler).retry(spec.retry)
            .map { responseBody -> convertResponse(callback, responseBody) }
            .subscribe(DeleteObserver(callback))
    }

    // 下载请求
    fun <T> downloadRequest(spec: RequestSpec, callback: RequestCallback<T>) {
        // Shared holder for the latest progress subscription, written by downloadFile and disposed
        // by DownloadObserver on completion.
        val disposable = Ref.ObjectRef<Disposable?>()
        // Unlike the other calls, no access_token header is sent. map sits before retry, so a
        // failed file write also restarts the whole download.
        api.download(spec.url)
            .subscribeOn(spec.scheduler)
            .observeOn(spec.scheduler)
            .map { responseBody: ResponseBody -> downloadFile(callback, disposable, responseBody) }
            .retry(spec.retry)
            .subscribe(DownloadObserver(callback, disposable))
    }

    @Throws(IOException::class)
    fun <T> executeSync(spec: RequestSpec, clazz: Class<T>): T {
        // The Observable is cold, so the call is made only when blockingFirst subscribes.
        val stream = api.get("token", spec.url, spec.params)
        var responseBody: ResponseBody? = null
        try {
            // Any exception (network or HTTP error) is logged and thrown on to the caller.
            responseBody = stream.blockingFirst()
        } catch (e: Exception) {
            Log.error(e)
            throw e
        }
        // An empty body falls back to {}, and a body that is the quoted string [] is unwrapped to
        // a real empty array before parsing.
        var result = responseBody?.string() ?: "{}"
        if (result == "\"[]\"") {
            result = "[]"
        }
        return JsonUtils.fromJson(result, clazz)
    }

    // 解析 GET 响应
    @Throws(IOException::class)
    fun parseSource(callback: RequestCallback<*>, spec: RequestSpec, result: ResponseBody): Any {
        var r: Any? = result
        val converter = callback.converter
        // With returnSource set, the converter gets the unread ResponseBody itself; otherwise it
        // gets the body text, with the quoted [] unwrapped.
        if (!spec.returnSource) {
            r = result.string()
            if (r == "\"[]\"") {
                r = "[]"
            }
        }
        return converter.apply(r)
    }


    @Throws(IOException::class)
    fun convertResponse(callback: RequestCallback<*>, result: ResponseBody): Any {
        return callback.converter.apply(result.string())
    }

    fun reportProgress(callback: RequestCallback<*>, count: Int) {
        callback.listener.onProgress(count)
    }

    @Throws(IOException::class)
    fun convertPostResponse(callback: RequestCallback<*>, result: ResponseBody): Any {
        return callback.converter.apply(result.string())
    }

    @Throws(IOException::class)
    fun convertJsonResponse(callback: RequestCallback<*>, result: ResponseBody): Any {
        return callback.converter.apply(result.string())
    }

    // 下载文件
    @Throws(IOException::class)
    fun downloadFile(
        callback: RequestCallback<*>,
        disposable: Ref.ObjectRef<Disposable?>,
        responseBody: ResponseBody
    ): File {
        // contentLength is -1 when the size is unknown, and then no progress is reported.
        val contentLength = responseBody.contentLength()
        val file = File(callback.fileDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        // FileOutputStream overwrites, so an existing file with this name is replaced.
        val saveFile = File(file, callback.fileName)

        val inputStream = responseBody.byteStream()
        // Both streams are closed by use even when a read or write throws.
        inputStream.use {
            FileOutputStream(saveFile).use { os ->
                val buffer = ByteArray(1024)
                var len: Int
                var currentLength: Long = 0
                var progress = -1
                while ((inputStream.read(buffer).also { len = it }) != -1) {
                    os.write(buffer, 0, len)
                    currentLength += len.toLong()
                    // 计算百分比
                    if (contentLength > 0) {
                        // Whole percent of bytes written; for example 512 of 2048 bytes gives
                        // 100*512/2048 = 25.
                        val p = (100 * currentLength / contentLength).toInt()
                        // 只有增加了 1% 以上才刷新
                        if (p >= progress + 1) {
                            // Since progress starts at -1, the first chunk reports even at 0%, and
                            // later chunks report only when the whole percent rises.
                            progress = p
                            Log.debug("计算下载进度 (百分比) = $p")
                            // Each report is moved to the main thread, and the holder keeps only
                            // the newest subscription.
                            disposable.element = Observable.just(p)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { count ->
                                    reportProgress(
                                        callback,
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

    /**
     * Each observer forwards all four Rx events to callback.listener unchanged; the Disposable
     * passed to onSubscribe is not stored.
     */
    private class DeleteObserver(private val callback: RequestCallback<*>) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            callback.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
            callback.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            callback.listener.onError(e)
        }

        override fun onComplete() {
            callback.listener.onComplete()
        }
    }

    private class DownloadObserver(
        private val callback: RequestCallback<*>,
        private val disposable: Ref.ObjectRef<Disposable?>
    ) :
        Observer<File> {
        override fun onSubscribe(d: Disposable) {
            callback.listener.onSubscribe()
        }

        override fun onNext(t: File) {
            callback.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            callback.listener.onError(e)
        }

        override fun onComplete() {
            callback.listener.onComplete()
            // Disposes the latest progress subscription after the listener is told the download
            // finished.
            if (null != disposable.element) disposable.element!!.dispose()
        }
    }

    private class GetObserver(private val callback: RequestCallback<*>) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            callback.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
            callback.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            callback.listener.onError(e)
        }

        override fun onComplete() {
            callback.listener.onComplete()
        }
    }

    private class PostObserver(private val callback: RequestCallback<*>) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            callback.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
            callback.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            callback.listener.onError(e)
        }

        override fun onComplete() {
            callback.listener.onComplete()
        }
    }

    private class PostJsonObserver(private val callback: RequestCallback<*>) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            callback.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
            callback.listener.onNext(t)
        }

        override fun onError(e: Throwable) {
            callback.listener.onError(e)
        }

        override fun onComplete() {
            callback.listener.onComplete()
        }
    }
}
