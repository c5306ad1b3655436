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

    const val readTimeout: Long = 50000 // 单位：毫秒
    const val connectTimeout: Long = 50000
    const val writeTimeout: Long = 50000


    lateinit var okHttpClient: OkHttpClient


    lateinit var api: RetrofitApi


    init {
        // Must be built before api, which takes okHttpClient below.
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .build()

        val builder: Retrofit.Builder = Retrofit.Builder()

        // The setting app.apiBaseUrl points the client at another server (e.g. a local one).
        api = builder.client(okHttpClient)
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
        stream.subscribeOn(params.headers).retry(params.retry)
            .map { responseBody -> parseSource(response, params, responseBody) }
            .subscribe(GetObserver(response))
    }

    // POST 表单请求
    fun <T> postRequest(params: RequestSpec, response: RequestCallback<T>) {
        val stream = api.postForm("token", params.url, params.params)
        stream.subscribeOn(params.headers).retry(params.retry)
            .map { responseBody: ResponseBody -> convertPostResponse(response, responseBody) }
            .subscribe(PostObserver(response))
    }

    // POST JSON 请求
    fun <T> postJsonRequest(params: RequestSpec, response: RequestCallback<T>) {
        // Query params are merged into the JSON body, overwriting equal keys, so xy_req_id travels
        // in the body.
        params.bodyParams.putAll(params.params)
        val body: RequestBody =
            JsonUtils.toJson(params.bodyParams).toRequestBody("application/json".toMediaType())
        val requestStream = api.postJson(
            "token", params.url,
            body
        )
        requestStream.subscribeOn(params.headers).retry(params.retry)
            .map { g0 -> convertJsonResponse(response, g0) }
            .subscribe(PostJsonObserver(response))
    }

    // DELETE 请求
    fun <T> deleteRequest(params: RequestSpec, response: RequestCallback<T>) {
        val stream = api.delete("token", params.url, params.params)
        stream.subscribeOn(params.headers).retry(params.retry)
            .map { g0 -> convertResponse(response, g0) }
            .subscribe(DeleteObserver(response))
    }

    // 下载请求
    fun <T> downloadRequest(params: RequestSpec, response: RequestCallback<T>) {
        val disposable = Ref.ObjectRef<Disposable?>()
        api.download(params.url)
            .subscribeOn(params.headers)
            .observeOn(params.headers)
            .map { g0: ResponseBody -> downloadFile(response, disposable, g0) }
            .retry(params.retry)
            .subscribe(DownloadObserver(response, disposable))
    }

    @Throws(IOException::class)
    fun <T> executeSync(params: RequestSpec, clazz: Class<T>): T {
        val stream = api.get("token", params.url, params.params)
        var responseBody: ResponseBody? = null
        try {
            // Any exception (network or HTTP error) is logged and thrown on to the caller.
            responseBody = stream.blockingFirst()
        } catch (e: Exception) {
            Log.error(e)
            throw e
        }
        var result = responseBody?.string() ?: "{}"
        // A body that is the quoted string "[]" is turned into a bare empty array so it parses as
        // a list.
        if (result == "\"[]\"") {
            result = "[]"
        }
        return JsonUtils.fromJson(result, clazz)
    }

    // 解析 GET 响应
    @Throws(IOException::class)
    fun parseSource(response: RequestCallback<*>, params: RequestSpec, result: ResponseBody): Any {
        var r: Any? = result
        val converter = response.converter
        // With returnSource set, the converter receives the untouched response object instead of
        // text.
        if (!params.returnSource) {
            r = result.string()
            if (r == "\"[]\"") {
                r = "[]"
            }
        }
        return converter.apply(r)
    }


    @Throws(IOException::class)
    fun convertResponse(response: RequestCallback<*>, result: ResponseBody): Any {
        return response.converter.apply(result.string())
    }

    fun reportProgress(response: RequestCallback<*>, count: Int) {
        response.listener.onProgress(count)
    }

    @Throws(IOException::class)
    fun convertPostResponse(response: RequestCallback<*>, result: ResponseBody): Any {
        return response.converter.apply(result.string())
    }

    @Throws(IOException::class)
    fun convertJsonResponse(response: RequestCallback<*>, result: ResponseBody): Any {
        return response.converter.apply(result.string())
    }

    // 下载文件
    @Throws(IOException::class)
    fun downloadFile(
        response: RequestCallback<*>,
        disposable: Ref.ObjectRef<Disposable?>,
        responseBody: ResponseBody
    ): File {
        val contentLength = responseBody.contentLength()
        // fileDir is created with parents when missing. An existing file at fileName is
        // overwritten.
        val file = File(response.fileDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        val saveFile = File(file, response.fileName)

        val inputStream = responseBody.byteStream()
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
                            disposable.element = Observable.just(p)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { count ->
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
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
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
        private val disposable: Ref.ObjectRef<Disposable?>
    ) :
        Observer<File> {
        override fun onSubscribe(d: Disposable) {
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
            if (null != disposable.element) disposable.element!!.dispose()
        }
    }

    private class GetObserver(private val observer: RequestCallback<*>) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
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
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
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
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            observer.listener.onSubscribe()
        }

        override fun onNext(t: Any) {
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
