package googlepay

/**
 * The outcome code of a Google Pay deposit as the deposit API reported it.
 */
data class PaymentCompletion(val resultCode: String)
