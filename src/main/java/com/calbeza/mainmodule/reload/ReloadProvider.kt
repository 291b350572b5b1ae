/*
 * Exposes the shared ReloadManager instance only through the ReloadRequester interface.
 */
package com.calbeza.mainmodule.reload

import reloading.ReloadRequester

object ReloadProvider {
    fun getManager(): ReloadRequester = ReloadManager.instance
}
