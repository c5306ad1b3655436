package callback

/** The result of a request sent to WeChat (such as a share): true when WeChat reports success. */
class Callbacks {
    companion object {
        /** Set by whoever sent the request. */
        var callback: (Boolean) -> Unit = {}
    }
}
