/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android Keystore under one fixed
 * alias, returning Base64 text. encrypt creates the pair on first use and then hands off to
 * encryptWithKey. decrypt only reads an existing pair, so it returns null until encrypt has run on
 * the device. Both first require a secure lock screen through isKeyguardSecure, and every failure
 * is logged and returned as null rather than thrown.
 */
package com.calbeza.biometricloginmodule.biometrics.utils

import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import logfields.LogFieldFactory
import logging.LogLevel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.App
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.interfaces.RSAPublicKey
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

object BiometricKeyCipher {

    private val CHARSET_NAME = "UTF-8"
    private val KEYSTORE_PROVIDER = "AndroidKeyStore"
    private val KEY_ALIAS = "bet365.Fingerprint.ID"
    private val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * TargetApi only silences lint, while KeyGenParameterSpec and KeyProperties need API 23, so
     * callers must check the version before calling.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun encrypt(stringToEncrypt: String): String? {
        try {
            // Check if there is a secure lock screen attached to this device.
            if (!isKeyguardSecure())
                return null

            val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER)
            // The Android Keystore takes no stream or password, so load(null) only initialises it.
            keyStore.load(null)
            // If this specific alias doesn't exist in the keystore, then we need to create the RSA private/public key pair.
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                // create a keyGen specification
                val spec = createKeyGenSpec() ?: return null

                // Create an asymmetric key pair and keep it in the keystore.
                val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER)
                kpg.initialize(spec)
                // The generated pair is stored under KEY_ALIAS as a side effect, so the returned
                // pair is not kept.
                kpg.generateKeyPair()
            }
            return encryptWithKey(stringToEncrypt, keyStore)
        } catch (e: Exception) {
            GlobalState.logger().log(
                "Encryption failed with exception",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", "${e.message ?: ""}")
            )
            return null
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun decrypt(stringToDecrypt: String?): String? {
        try {

            // Null or empty input is rejected before any keystore access, matching encryptWithKey,
            // which never produces output for an empty string.
            if (stringToDecrypt == null || stringToDecrypt.isEmpty()) {
                GlobalState.logger().log(
                    "string to decrypt is null or empty",
                    LogLevel.ERROR)
                return null
            }

            if (!isKeyguardSecure()) {
                return null
            }

            val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER)
            keyStore.load(null)

            if (!keyStore.containsAlias(KEY_ALIAS)) {
                GlobalState.logger().log("keystore doesn't contain alias", LogLevel.ERROR)
                return null
            }

            // If the entry under the alias is not a private key entry, this cast throws and the
            // catch turns it into null.
            val entry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry

            val output = Cipher.getInstance(TRANSFORMATION)
            output.init(Cipher.DECRYPT_MODE, entry.privateKey)

            val cipherInputStream = CipherInputStream(
                ByteArrayInputStream(Base64.decode(stringToDecrypt, Base64.DEFAULT)),
                output)
            // Bytes are read one at a time until -1, and closing the stream through use finishes
            // the cipher. The boxed list is then copied into a ByteArray, so decrypting the output
            // of encrypt("1234") yields the four UTF-8 bytes of "1234".
            val bytes = cipherInputStream.use {
                val values = mutableListOf<Byte>()
                var nextByte: Int
                do {
                    nextByte = cipherInputStream.read()
                    if (nextByte != -1) {
                        values.add(nextByte.toByte())
                    }
                } while (nextByte != -1)

                val result = ByteArray(values.size)
                for (i in result.indices) {
                    result[i] = values[i]
                }
                result
            }

            // decrypting string, using UTF-8 data encoding
            return String(bytes, 0, bytes.size, Charset.forName(CHARSET_NAME))

        } catch (e: Exception) {
            GlobalState.logger().log(
                "Decrypt failed with exception",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", "${e.message ?: ""}")
            )
            return null
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun encryptWithKey(stringToEncrypt: String, keyStore: KeyStore): String? {
        try {
            if (stringToEncrypt.isEmpty()) return null

            val entry = keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry
            // Encryption needs only the public key, which is read from the entry's certificate.
            val publicKey = entry.certificate.publicKey as RSAPublicKey

            val output = Cipher.getInstance(TRANSFORMATION)
            output.init(Cipher.ENCRYPT_MODE, publicKey)

            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, output)
            // Closing the stream runs the cipher's final step. Without it, no ciphertext reaches
            // outputStream, so outputStream is read only after use returns.
            cipherOutputStream.use {
                it.write(stringToEncrypt.toByteArray(Charset.forName(CHARSET_NAME)))
            }
            // DEFAULT Base64 may insert line breaks, and decrypt decodes with the same flag.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)

        } catch (e: Exception) {
            GlobalState.logger().log(
                "Encryption failed with exception",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", "${e.message ?: ""}")
            )
            return null
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun createKeyGenSpec(): KeyGenParameterSpec? {
        try {
            // The encryption padding set here must match TRANSFORMATION, or initialising the
            // cipher with this key fails.
            return KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or
                    KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build()
        } catch (e: Exception) {
            GlobalState.logger().log(
                "RSA key gen failed with exception",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", "${e.message ?: ""}")
            )
            return null
        }
    }

    // Determines if it is ever possible for the user to unlock the device.
    private fun isKeyguardSecure(): Boolean {
        // Without an application context the check returns false, so both encrypt and decrypt
        // return null.
        val currentContext = App.appContext ?: run {

            GlobalState.logger().log("No context to get Keyguard Manager", LogLevel.ERROR)
            return false
        }
        val keyguardManager = currentContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return if (!keyguardManager.isKeyguardSecure) {
            GlobalState.logger().log("Keyguard Manager is insecure", LogLevel.ERROR)
            false
        } else {
            true
        }
    }

}
