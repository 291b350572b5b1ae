/*
 * Overrides the loader's gzip decompression switch with a private flag that starts as false.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.net.HttpLoader

internal class NetworkFlagHolder : HttpLoader() {

    private var enabled: Boolean = false

    override val isDecompressGzip: Boolean get() {
        return enabled
    }
}
