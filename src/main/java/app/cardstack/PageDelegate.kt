/*
 * Callbacks a page host fires; both default to doing nothing.
 */
package app.cardstack

interface PageDelegate {
    fun onLoadComplete() {}

    fun onPageRendered() {}
}
