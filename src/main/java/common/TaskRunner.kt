package common

/** Runs a piece of work at once on the calling thread. */
object TaskRunner {
    fun run(block: () -> Unit) {
        block()
    }
}
