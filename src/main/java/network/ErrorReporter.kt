package network

import com.calbeza.gen6.net.HttpLoader

/**
 * Sends a request of the app to one of its servers: host (scheme and host, e.g. the site's base
 * URL) plus path, through the given loader, whose callbacks receive the answer or the failure.
 * The functions are one call under the names the callers use.
 */
object ErrorReporter {

    fun send(host: String, path: String, loader: HttpLoader, options: HttpLoader.RequestOptions) =
        loader.executeRequest(host + path, options)

    fun sendRequest(host: String, path: String, loader: HttpLoader, options: HttpLoader.RequestOptions) =
        send(host, path, loader, options)

    fun request(host: String, path: String, loader: HttpLoader, options: HttpLoader.RequestOptions) =
        send(host, path, loader, options)

    fun report(host: String, path: String, loader: HttpLoader, options: HttpLoader.RequestOptions) =
        send(host, path, loader, options)

    fun post(host: String, path: String, loader: HttpLoader, options: HttpLoader.RequestOptions) =
        send(host, path, loader, options)
}
