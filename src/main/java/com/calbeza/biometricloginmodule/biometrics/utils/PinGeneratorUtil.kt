/*
 * Produces an eight-digit PIN on the IO dispatcher and passes it to a callback on the main thread.
 * Four SecureRandom bytes become an Int. Its decimal text is kept only when longer than eight
 * characters, and then only its last eight are kept. After five failed draws the result is null.
 */
package com.calbeza.biometricloginmodule.biometrics.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.SecureRandom

object PinGeneratorUtil {
    private const val PIN_LENGTH = 8

    private const val MAX_ATTEMPTS = 5
    private const val RANDOM_BYTE_COUNT = PIN_LENGTH / 2
    private const val MAX_PIN_LENGTH = PIN_LENGTH

    private suspend fun generatePinSuspend(): String? = withContext(Dispatchers.IO) {
        var repeat = true
        var attempt = 0
        var pin: String? = null
        val random = SecureRandom()
        val seed = ByteArray(RANDOM_BYTE_COUNT)
        while (repeat && attempt < MAX_ATTEMPTS) {
            attempt++
            random.nextBytes(seed)
            // Example: bytes FF FF FF 7F give 2147483647, cut to 47483647. A negative value's
            // minus sign falls outside the last eight characters.
            val tempResult = bytesToInt(seed).toString()
            if (tempResult.length > MAX_PIN_LENGTH) {
                repeat = false
                pin = tempResult.substring(tempResult.length - MAX_PIN_LENGTH)
            } else {
                pin = null
            }
        }

        pin
    }

    fun generatePin(generatePinCallback: (String?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            generatePinCallback(generatePinSuspend())
        }
    }

    /**
     * The first byte is the lowest. A fourth byte of 0x80 or more overflows the Int into a
     * negative value.
     */
    private fun bytesToInt(source: ByteArray): Int {
        var shift = 0
        var value = 0
        source.forEach { byte ->
            if (shift == 0)
                value = byte.toInt() and 255 // treat the byte as unsigned
            else
                value += (byte.toInt() and 255) shl shift
            shift += 8
        }
        return value
    }
}
