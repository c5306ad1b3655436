/*
 * Request kinds. AppBridge picks one by its upper-cased name, else GET.
 */
package app.network.base

enum class RequestMethod {
    GET, POST, DELETE, POST_JSON, DOWNLOAD
}
