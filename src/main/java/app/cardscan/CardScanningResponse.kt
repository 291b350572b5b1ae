/*
 * Carries one card scan's outcome: success flag, card number, expiry and error text.
 */
package app.cardscan

/**
 * errorMessage is "0" when the caller leaves it out.
 */
data class CardScanningResponse(
    val success: Boolean,
    val cardNumber: String,
    val expiryMonth: Int,
    val expiryYear: Int,
    val errorMessage: String? = "0"
)
