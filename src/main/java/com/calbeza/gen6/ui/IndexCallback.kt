package com.calbeza.gen6.ui

/**
 * Callback that receives an index.
 */
interface IndexCallback {
    /**
     * Only the new index is passed; the previous one is not.
     */
    fun onIndexChanged(index: Int)
}
