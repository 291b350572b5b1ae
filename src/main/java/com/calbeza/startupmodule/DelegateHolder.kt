/*
 * Gives implementers a read-write StartupCallbacks2 delegate property.
 */
package com.calbeza.startupmodule

interface DelegateHolder {
    var delegate: StartupCallbacks2
}
