/*
 * Callbacks an offer card sends to its owner, such as onRelease from MembersMenuOfferView3's
 * refresh.
 */
package com.calbeza.membersmenumodule

interface OfferDelegate {
    fun onOfferSelected(offer: OfferItemView)
    fun onAccept()
    fun onDecline()
    fun onBack()
    fun onDismiss()
    fun onClaim()
    fun onReset()
    fun onOpen()
    fun onCancel()
    fun onRelease()
    fun onShowTerms()
    fun onRefresh()
}
