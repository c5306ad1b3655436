/*
 * Callbacks a video player sends about frames, errors, buffering, completion and release.
 */
package media

/** Hears a video player. */
interface PlayerListener {
    fun onFirstFrame()
    fun onError(code: Int, msg: String)
    fun onBufferingChanged(isBuffering: Boolean)
    fun onPlayComplete()
    fun onRelease()
}
