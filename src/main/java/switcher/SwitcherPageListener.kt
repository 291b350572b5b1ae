package switcher

/** Told by a switcher page when its selection, content or menu state changes. */
interface SwitcherPageListener {
    fun onPageDataChanged(pageData: String)
    fun onReload()
    fun onMenuOpened()
}
