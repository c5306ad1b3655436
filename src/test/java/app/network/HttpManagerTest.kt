/*
 * Checks that HttpManager.download passes the raw response body to the task's converter and
 * delivers the converted file to the observer on the main thread. SaveBody acts as the converter,
 * copying the body stream into dir/name. Heard records what arrives and waits, running the main
 * looper, until the request ends or ten seconds pass.
 */
package app.network

import android.os.Looper
import android.os.Looper.getMainLooper
import datasource.Mapper
import datasource.ResultObserver
import download.DownloadType
import http.HttpManager
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import request.DownloadTask
import request.RequestModel
import java.io.File
import java.nio.file.Files

/** Writes the raw body to savePath/fileName, as the callers' converters do. */
class SaveBody(private val dir: String, private val name: String) : Mapper<Any, File> {
    /**
     * The cast holds because download hands the converter an okhttp ResponseBody. Both streams are
     * closed by use even when copying throws.
     */
    override fun apply(t: Any): File =
        File(dir, name).also { f -> (t as ResponseBody).byteStream().use { f.outputStream().use(it::copyTo) } }
}

/** Waits (on the main thread, running its queue) until the callback has heard the end. */
class Heard : ResultObserver<File> {
    var file: File? = null
    var error: Throwable? = null
    var onMain = false
    private var ended = false
    override fun onSubscribe() {}
    /**
     * Notes whether onNext ran on the main looper, which the test asserts.
     */
    override fun onNext(t: File) { file = t; onMain = Looper.myLooper() == getMainLooper() }
    override fun onError(e: Throwable) { error = e; ended = true }
    override fun onComplete() { ended = true }

    fun await(): Heard {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for at most 10 s, idling the main looper each time so posted callbacks
        // run. It returns even if the end never came, leaving the asserts to fail.
        while (!ended && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(getMainLooper()).idle()
        }
        return this
    }
}

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    @Test
    fun downloadHandsRawBodyToConverterAndResultToMainThread() {
        TestApiServer.start()
        val dir = Files.createTempDirectory("ad").toString()
        val heard = Heard()
        HttpManager.download(
            RequestModel("files/HomeAd.png", download = true),
            DownloadTask(File::class.java, SaveBody(dir, "HomeAd"), heard, dir, "HomeAd"),
            DownloadType.Network
        )
        heard.await()
        assertNull(heard.error)
        // The server's body for this path is the file name itself, so the saved file reads
        // HomeAd.png.
        assertEquals("HomeAd.png", heard.file!!.readText())
        assertEquals(true, heard.onMain)
    }
}
