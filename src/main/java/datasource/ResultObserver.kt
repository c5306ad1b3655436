package datasource

/** Follows one request: subscribed, each result, an error, and the end. */
interface ResultObserver<T> {
    fun onSubscribe()
    fun onNext(t: T)
    fun onError(e: Throwable)
    fun onComplete()
    /** Percent of a download so far. */
    fun onProgress(progress: Int) {}
}
