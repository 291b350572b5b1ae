/*
 * Lets an owner react to the header's login request, sent on each login tap.
 */
package com.calbeza.headermodule

interface HeaderDelegate {
    fun onLoginRequested()
}
