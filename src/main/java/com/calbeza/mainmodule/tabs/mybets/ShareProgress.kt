package com.calbeza.mainmodule.tabs.mybets

/**
 * Result of addTile: capture another tile or share the composite.
 */
enum class ShareProgress {
    /** More pixels are needed — [MyBetsShareManager.requestTile] should be called again. */
    IN_PROGRESS,
    /** All pixels have been accumulated — proceed to [MyBetsShareManager.shareComposite]. */
    COMPLETE
}
