package com.calbeza.mainmodule

import com.calbeza.gen6.net.HttpLoader

/**
 * Loads for the local web server: bodies stay as the origin sent them (gzip included), so they can
 * be passed on with the origin's headers.
 */
class ProxyLoader : HttpLoader() {
    override val isDecompressGzip: Boolean = false
}
