/*
 * Checks DownloadManager's queue against TestApiServer. task builds a download Task whose file is
 * saved in a temporary directory under its path, with slashes turned into underscores. Paths
 * beginning with hold/<name> stay unanswered until TestApiServer.release(<name>). waitFor polls a
 * task's status every 20 ms for up to 10 s and then asserts it, so a timeout fails with the status
 * it last had.
 */
package download

import app.network.Heard
import app.network.SaveBody
import app.network.TestApiServer
import config.DownloadConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import request.DownloadTask
import request.RequestModel
import task.Task
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own directory.
     */
    private val dir = Files.createTempDirectory("q").toString()

    @Before
    fun setUp() {
        TestApiServer.start()
    }

    private fun task(path: String, heard: Heard = Heard()) =
        Task(RequestModel(TestApiServer.start().url("/$path").toString(), download = true), DownloadTask(File::class.java, SaveBody(dir, path.replace('/', '_')), heard, dir, path))

    private fun waitFor(task: Task, status: Int) {
        val end = System.currentTimeMillis() + 10_000
        // The deadline is checked each loop; when it passes, the assertion below reports the
        // status the task reached.
        while (task.status != status && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(status, task.status)
    }

    @Test
    fun enqueueRunsDownloadAsQueueTask() {
        val heard = Heard()
        // Goes through the shared DownloadManager rather than a private queue; heard.await blocks
        // until the download result arrives.
        DownloadManager.enqueue(RequestModel(TestApiServer.start().url("/files/snack.png").toString(), download = true), DownloadTask(File::class.java, SaveBody(dir, "snack"), heard, dir, "snack"), DownloadType.Network)
        assertEquals("snack.png", heard.await().file!!.readText())
    }

    @Test
    fun runsAtMostThreadCountAndStartsNextWhenOneEnds() {
        // With threadCount 2, the first two added tasks start at once and the third waits.
        val queue = DownloadManager(null, DownloadConfig().apply { threadCount = 2 })
        val failing = task("hold/a/status/500")
        val held = task("hold/b/files/b.png")
        val next = task("files/c.png")
        listOf(failing, held, next).forEach(queue::add)
        // The two running tasks share one status and the queued third task another.
        assertEquals(listOf(1, 1, 3), listOf(failing.status, held.status, next.status))

        // a failed download frees its place too
        TestApiServer.release("a")
        // Releasing a answers with 500, and the failed task lets c start and finish while b is
        // still held.
        waitFor(failing, Task.FAILED)
        waitFor(next, Task.DONE)
        assertEquals(1, held.status)

        TestApiServer.release("b")
        waitFor(held, Task.DONE)
    }

    @Test
    fun removingARunningTaskStopsItsDownloadAndStartsTheNext() {
        // A single thread, so next must wait until slow leaves the queue.
        val queue = DownloadManager(null, DownloadConfig().apply { threadCount = 1 })
        val slow = task("files/slow.png?size=1000000") // about 20 s at the server's pace
        val next = task("files/d.png")
        listOf(slow, next).forEach(queue::add)
        assertEquals(3, next.status)
        // Removing the running task frees the only thread; next finishes well within the 10 s
        // wait, far sooner than slow would.
        queue.remove(slow)
        waitFor(next, Task.DONE)
    }
}
