/*
 * Delegate callback a ModalDialog makes with each tapped action button.
 */
package app.modal

interface ModalActionListener {
    fun onActionButton(modalActionButton: ModalActionButton)
}
