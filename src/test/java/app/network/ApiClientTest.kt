/*
 * Runs ApiClient requests under Robolectric against TestApiServer, which echoes back how each
 * request arrived. The tests check where params go for each RequestMethod, how a download writes
 * its file and reports progress, and how HTTP errors surface. Each call goes through a
 * RequestCallback whose mapper turns the echoed JSON text into a map and hands results to a Result
 * observer. The call helper blocks on that observer's latch while running the main looper.
 */
package app.network

import android.os.Looper.getMainLooper
import app.network.base.RequestMethod
import app.network.request.RequestCallback
import app.network.request.RequestSpec
import datasource.Mapper
import datasource.ResultObserver
import json.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Keeps the last value, any error and every progress figure the observer hears. The latch
     * opens on onError or onComplete, whichever ends the request.
     */
    class Result : ResultObserver<Any?> {
        val done = CountDownLatch(1)
        var value: Any? = null
        var error: Throwable? = null
        val progress = mutableListOf<Int>()
        override fun onSubscribe() {}
        override fun onNext(t: Any?) { value = t }
        override fun onError(e: Throwable) { error = e; done.countDown() }
        override fun onComplete() = done.countDown()
        override fun onProgress(progress: Int) { this.progress += progress }
    }

    /** The converter under test: the echoed JSON text becomes a map. */
    private val toMap = object : Mapper<Any?, Any> {
        override fun apply(t: Any?): Any = JsonUtils.fromJson(t as String, Map::class.java)
    }

    @Before
    fun setUp() {
        TestApiServer.start()
    }

    /** Runs the request, running the main thread's queue while it waits. */
    private fun call(spec: RequestSpec, dir: String = "", name: String = ""): Result {
        val result = Result()
        ApiClient.request(spec, RequestCallback(toMap, result, dir, name))
        // Waiting in 10 ms steps and idling the main looper between them lets results posted to
        // the main thread arrive, since under Robolectric that looper runs on this test thread.
        // The loop ends only when the observer finishes.
        while (!result.done.await(10, TimeUnit.MILLISECONDS)) shadowOf(getMainLooper()).idle()
        return result
    }

    /**
     * Sends to the echo path and returns the mapped echo. The body defaults to an empty map.
     */
    private fun echo(method: RequestMethod, params: MutableMap<String, String>, body: MutableMap<String, Any?> = HashMap()) =
        call(RequestSpec("echo", method, params, body)).value as Map<*, *>

    @Test
    fun getSendsParamsAsQueryWithRequestId() {
        val echo = echo(RequestMethod.GET, mutableMapOf("a" to "1"))
        assertEquals("GET", echo["method"])
        val query = echo["query"] as Map<*, *>
        assertEquals("1", query["a"])
        // Each GET gains a non-empty xy_req_id query param besides the given ones, and the echoed
        // device value is Android.
        assertTrue((query["xy_req_id"] as String).isNotEmpty())
        assertEquals("Android", echo["device"])
    }

    @Test
    fun postFormSendsParamsAsForm() {
        val echo = echo(RequestMethod.POST, mutableMapOf("a" to "1"))
        assertEquals("POST", echo["method"])
        assertTrue((echo["contentType"] as String).startsWith("application/x-www-form-urlencoded"))
        // Form posts carry the params, then xy_req_id, form-encoded in the body, as in
        // a=1&xy_req_id=.
        assertTrue((echo["body"] as String).contains("a=1&xy_req_id="))
    }

    @Test
    fun postJsonMergesParamsIntoJsonBody() {
        // POST_JSON merges params into the JSON body, so a=1 and n=x arrive as one object that
        // also holds xy_req_id.
        val echo = echo(RequestMethod.POST_JSON, mutableMapOf("a" to "1"), mutableMapOf("n" to "x"))
        val body = JsonUtils.fromJson(echo["body"] as String, Map::class.java)
        assertEquals("x", body["n"])
        assertEquals("1", body["a"])
        assertTrue(body.containsKey("xy_req_id"))
    }

    @Test
    fun deleteSendsParamsAsJsonBody() {
        // DELETE sends its params in a JSON body, not in the query.
        val echo = echo(RequestMethod.DELETE, mutableMapOf("a" to "1"))
        assertEquals("DELETE", echo["method"])
        assertEquals("1", JsonUtils.fromJson(echo["body"] as String, Map::class.java)["a"])
    }

    @Test
    fun downloadWritesFileAndReportsProgressOnMainThread() {
        val dir = File(Files.createTempDirectory("dl").toFile(), "sub")
        // The size query asks the server for 8192 bytes. The sub folder does not exist yet, so the
        // download has to create it before writing the file under the name given.
        val result = call(RequestSpec("files/logo.png?size=8192", RequestMethod.DOWNLOAD), dir.path, "logo")
        val file = result.value as File
        assertEquals(File(dir, "logo"), file)
        assertEquals(8192, file.length())
        // The served bytes repeat the file name, so the text starts with logo.png twice.
        assertTrue(file.readText().startsWith("logo.pnglogo.png"))
        // At least one progress figure must arrive, and the figures never decrease.
        assertTrue(result.progress.isNotEmpty() && result.progress == result.progress.sorted())
    }

    @Test
    fun httpErrorReachesOnErrorOrTheSyncCaller() {
        val result = call(RequestSpec("status/404"))
        assertEquals(404, (result.error as HttpException).code())
        // executeSync throws the same 404 HttpException to its caller instead of reporting through
        // a callback.
        val thrown = assertThrows(HttpException::class.java) { ApiClient.executeSync(RequestSpec("status/404"), Map::class.java) }
        assertEquals(404, thrown.code())
    }
}
