package com.calbeza.mainmodule

/**
 * Notified when the platform version or type changes.
 */
interface NativeUpdateListener {
    fun onVersionChanged(version: String)
    fun onTypeChanged(type: PlatformType)
}
