/*
 * Checks the package's small collection and function helpers, along with ObjectCollection. The
 * tests cover compacting lists by size, index maps, set capacities, constant functions and
 * rethrowing a checked exception unwrapped. The point is the exact instances and values they
 * return.
 */
package melreza

import collect.ObjectCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class MelrezaTest {
    @Test
    fun compactsListsBySize() {
        // An empty list compacts to the shared empty-list instance, one element to a read-only
        // list, and three elements to the list itself.
        assertSame(emptyList<Int>(), arrayListOf<Int>().compactList())
        val one = arrayListOf(7).compactList()
        assertEquals(listOf(7), one)
        assertThrows(UnsupportedOperationException::class.java) { (one as MutableList<Int>).add(1) }
        val many = arrayListOf(1, 2, 3)
        assertSame(many, many.compactList())
    }

    @Test
    fun indexesAndCapacities() {
        // For the repeated "a" the last index, 2, is kept, while key order follows first
        // appearance.
        assertEquals(mapOf("a" to 2, "b" to 1), listOf("a", "b", "a").associateWithIndex())
        assertEquals(listOf("a", "b"), listOf("a", "b", "a").associateWithIndex().keys.toList())
        // Capacities asserted here: 2 elements need 3 and 9 need 13.
        assertEquals(3, capacityFor(2))
        assertEquals(13, capacityFor(9))
        val set = mutableSetOf<String>()
        set.addIfNotNull(null)
        set.addIfNotNull("x")
        assertEquals(setOf("x"), set)
        assertTrue(alwaysTrue<String>()("any"))
        assertEquals(null, NULL_FN(1))
        assertEquals(5, IDENTITY_FN(5))
    }

    @Test
    fun throwables() {
        assertFalse(IllegalStateException().isProcessCanceledException())
        val e = IOException("checked")
        // The same checked IOException instance comes back, not wrapped in another exception.
        assertSame(e, assertThrows(IOException::class.java) { throwUnchecked(e) })
    }

    @Test
    fun objectCollectionTakesAnyElement() {
        // Delegating to an ArrayList of Any lets ObjectCollection hold an Int and a String
        // together.
        val items = object : ObjectCollection(), MutableCollection<Any> by ArrayList() {}
        items.add(1)
        items.add("two")
        assertEquals(2, items.size)
    }
}
