/*
 * Lists the reasons a reload can end without success.
 */
package com.calbeza.mainmodule.reload

enum class ReloadError {
    timeout,
    networkError,
    webviewReplayError,
    reloadInProgress
}
