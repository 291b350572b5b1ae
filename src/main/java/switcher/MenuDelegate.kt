package switcher

/**
 * The card that holds a switcher header. The switcher tells it what happened in the header and
 * menu; each card acts on the events it needs.
 */
interface MenuDelegate {
    /** The header height changed, so the card moves its web view below the new height. */
    fun onCardHeaderHeightChanged() {}
    fun onOverScrollChanged() {}
    /** A page of the switcher was chosen; pageData is the page to show under it. */
    fun onPageDataChanged(pageData: String) {}
    fun onInplayPageSelected() {}
    /** Back in the switcher's own history reopened pageData. */
    fun onNavigateBack(pageData: String) {}
    fun onSwitcherOpened() {}
    fun onZoomOut() {}
    fun onCloseRequested() {}
    fun onCloseTapped() {}
    fun onItemsRefreshed() {}
    fun onItemTappedWhileClosed() {}
    fun onSwitcherItemRemoved() {}
    fun onMenuWillUpdate() {}
    fun onContentReady() {}
    fun onContentReceived() {}
    fun hideLoading() {}
}
