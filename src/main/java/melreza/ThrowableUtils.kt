package melreza

/**
 * Whether this throwable's class, or one of its superclasses, is named
 * com.intellij.openapi.progress.ProcessCanceledException.
 */
fun Throwable.isProcessCanceledException(): Boolean {
	var klass: Class<*>? = javaClass
	while (klass != null) {
		// Compared by name, so the check needs no reference to that class.
		if (klass.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") {
			return true
		}
		klass = klass.superclass
	}
	return false
}

/**
 * Throws [e] as is, checked or not; never returns normally.
 */
fun throwUnchecked(e: Throwable): RuntimeException {
	throw e
}
