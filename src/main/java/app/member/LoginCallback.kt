/*
 * Receiver for raw bytes, dismissal and member responses; only onResponse accepts a null response.
 */
package app.member

interface LoginCallback {
    fun onDataReceived(result: ByteArray)
    fun onDismiss()
    fun onResult(result: MembersResponse)
    fun onResponse(response: MembersResponse?)

}
