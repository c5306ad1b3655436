package app.network.base

import java.util.concurrent.atomic.AtomicInteger

/** Numbers the requests of this process: 1, 2, 3, ... */
object RequestIds {
    private val last = AtomicInteger()

    fun nextId(): Int = last.incrementAndGet()
}
