package work.network

import logging.LogTags

/**
 * Wrapper around an optional network request object.
 */
internal data class NetworkRequestCompat(val wrapped: Any? = null) {
    companion object {
        @JvmField
        val TAG: String = LogTags.tagWithPrefix("NetworkRequestCompat")
    }
}
