package melreza

// Helper functions for dealing with Kotlin [Collection]s.

/**
 * Compacts a list: an empty list becomes the shared empty list, a single-element list becomes an
 * immutable singleton list, and larger lists are trimmed to their current size.
 */
fun <T> ArrayList<T>.compactList(): List<T> {
	// Sizes 0 and 1 return a new list; larger sizes return this same list, trimmed.
	return when (size) {
		0 -> emptyList()            // Use the constant empty list

		1 -> listOf(first())        // Use a singleton list

		else -> also {              // Trim larger lists to their current size
			it.trimToSize()
		}
	}
}

/**
 * Associates each item of an iterable with its consecutive ordinal number, in iteration order.
 */
fun <K> Iterable<K>.associateWithIndex(): Map<K, Int> {
	// A duplicate item keeps its first insertion position but the index of its last occurrence.
	val map = LinkedHashMap<K, Int>()
	for ((i, item) in withIndex()) {
		map[item] = i
	}
	return map
}

/**
 * Add an item to a collection, if it's not null.
 */
fun <T : Any> MutableCollection<T>.addIfNotNull(item: T?) {
	if (item != null) {
		add(item)
	}
}

/**
 * Given a desired size for a new [Map] / [Set], compute an initial capacity.
 */
fun capacityFor(size: Int): Int = when {
	// Adds a third plus one: size 9 gives 9 + 3 + 1 = 13; sizes below 3 give 3.
	size >= 3 -> size + (size / 3) + 1
	else -> 3
}

fun <K, V> newHashMap(size: Int): HashMap<K, V> = HashMap(capacityFor(size))

fun <E> newHashSet(size: Int): HashSet<E> = HashSet(capacityFor(size))

fun <E> newLinkedHashSet(size: Int): LinkedHashSet<E> = LinkedHashSet(capacityFor(size))
