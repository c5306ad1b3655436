package app.network

import json.JsonUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The API server of the tests, on this machine; the setting app.apiBaseUrl points ApiClient at it.
 * Answers come from the request: `/status/<code>` answers that code; `/files/<name>[?size=n]` serves
 * the bytes of <name> (repeated to n bytes, sent 1 KB per 20 ms) typed by its extension; `/hold/<key>/...` waits for [release] of <key>, then
 * answers the rest of the path; `/list` answers the query's values as a JSON array; any other path echoes method, path, query, body and headers as JSON.
 */
object TestApiServer {
    private val holds = ConcurrentHashMap<String, CountDownLatch>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request, request.requestUrl!!.encodedPath)
        }
        start()
        System.setProperty("app.apiBaseUrl", url("/").toString())
    }

    /** Starts the server (once) before ApiClient reads its setting. */
    fun start() = server

    fun release(key: String) = latch(key).countDown()

    private fun latch(key: String) = holds.getOrPut(key) { CountDownLatch(1) }

    private fun answer(request: RecordedRequest, path: String): MockResponse {
        val parts = path.split("/").drop(1)
        return when (parts[0]) {
            "status" -> MockResponse().setResponseCode(parts[1].toInt()).setBody("status ${parts[1]}")
            "files" -> {
                val size = request.requestUrl!!.queryParameter("size")?.toInt() ?: parts[1].length
                MockResponse().setHeader("Content-Type", "image/" + parts[1].substringAfterLast('.'))
                    .setBody(Buffer().writeUtf8(parts[1].repeat(size).take(size)))
                    .throttleBody(1024, 20, TimeUnit.MILLISECONDS)
            }
            "hold" -> {
                latch(parts[1]).await(10, TimeUnit.SECONDS)
                answer(request, "/" + parts.drop(2).joinToString("/"))
            }
            "list" -> MockResponse().setBody(JsonUtils.toJson(request.requestUrl!!.queryParameterNames.map { request.requestUrl!!.queryParameter(it) }))
            else -> MockResponse().setHeader("Content-Type", "application/json").setBody(
                JsonUtils.toJson(
                    mapOf(
                        "method" to request.method,
                        "path" to path,
                        "query" to request.requestUrl!!.queryParameterNames.associateWith { request.requestUrl!!.queryParameter(it) },
                        "body" to request.body.readUtf8(),
                        "contentType" to request.getHeader("Content-Type"),
                        "device" to request.getHeader("X-DEVICE-TYPE")
                    )
                )
            )
        }
    }
}
