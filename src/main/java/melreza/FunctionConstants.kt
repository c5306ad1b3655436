/*
 * Shared identity, constant-true, constant-null and no-op lambdas, reused instead of allocating
 * new ones.
 */
package melreza

// Constants for some common functions - e.g. the identity function.

@JvmField
val IDENTITY_FN: (Any?) -> Any? = { it }

/**
 * Reuses the one ALWAYS_TRUE lambda by an unchecked cast; it never reads its argument, so any T
 * fits.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T> alwaysTrue(): (T) -> Boolean = ALWAYS_TRUE as (T) -> Boolean

@JvmField
val ALWAYS_TRUE: (Any?) -> Boolean = { true }

@JvmField
val NULL_FN: (Any?) -> Any? = { null }

@JvmField
val UNIT_CONSUMER: (Any?) -> Unit = {}

@JvmField
val BINARY_UNIT: (Any?, Any?) -> Unit = { _, _ -> }

fun ternaryUnit(): (Any?, Any?, Any?) -> Unit = TERNARY_UNIT

@JvmField
val TERNARY_UNIT: (Any?, Any?, Any?) -> Unit = { _, _, _ -> }
