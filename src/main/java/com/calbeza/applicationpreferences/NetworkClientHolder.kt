/*
 * Keeps one HttpLoader that every getClient call returns and shares.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.net.HttpLoader

object NetworkClientHolder {
    private var client = HttpLoader()

    fun getClient(): HttpLoader {
        return client
    }
}
