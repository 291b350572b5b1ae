/*
 * Gives Robolectric an "AndroidKeyStore" provider whose KeyStore and RSA KeyPairGenerator share
 * one alias-to-pair map. The generator must be initialized with a KeyGenParameterSpec before
 * generateKeyPair, since that call stores the new pair under the spec's alias. The store only
 * reads that map, or deletes from it.
 */
package testsupport

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date

/**
 * A device's key store, which Robolectric lacks, installed anew under the name apps ask for ("AndroidKeyStore"):
 * its RSA key pair generator keeps each pair in the store under the alias of its KeyGenParameterSpec, read back
 * as a private-key entry whose certificate holds the public key.
 */
fun installDeviceKeyStore() {
    // Security.addProvider does nothing and returns -1 while a provider of the same name is
    // installed, so removing it first makes each call install a new provider with an empty map.
    Security.removeProvider("AndroidKeyStore")
    Security.addProvider(DeviceKeyStore())
}

private class DeviceKeyStore : Provider("AndroidKeyStore", "1.0", "the device key store") {
    /**
     * Shared by every Generator and Store this provider makes; a second pair generated under the
     * same alias replaces the first.
     */
    private val pairs = HashMap<String, KeyPair>()

    init {
        putService(Made("KeyStore", "AndroidKeyStore") { Store() })
        putService(Made("KeyPairGenerator", "RSA") { Generator() })
    }

    /**
     * newInstance is overridden, so the JCA gets a fresh inner instance bound to this provider for
     * each getInstance, and the empty class name is not looked up.
     */
    private inner class Made(type: String, algorithm: String, val make: () -> Any) : Service(this@DeviceKeyStore, type, algorithm, "", null, null) {
        override fun newInstance(constructorParameter: Any?) = make()
    }

    private inner class Generator : KeyPairGeneratorSpi() {
        private var alias = ""
        /**
         * A spec of any other type fails the cast with ClassCastException.
         */
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        /**
         * Naming SunRsaSign keeps this request from resolving to this provider's own RSA
         * generator.
         */
        override fun generateKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair().also { pairs[alias] = it }
    }

    /**
     * Wraps only the public key so that chain and certificate lookups can hand it back; verify
     * accepts any key.
     */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString() = "certificate of $key"
    }

    private inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineContainsAlias(alias: String) = alias in pairs
        override fun engineIsKeyEntry(alias: String) = alias in pairs
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        /**
         * A chain of one certificate, or null for an unknown alias, which engineGetCertificate and
         * engineGetEntry pass on.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = pairs[alias]?.let { arrayOf(PublicKeyCertificate(it.public)) }
        override fun engineGetCertificate(alias: String) = engineGetCertificateChain(alias)?.first()
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?) =
            pairs[alias]?.let { KeyStore.PrivateKeyEntry(it.private, engineGetCertificateChain(alias)) }
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineAliases() = Collections.enumeration(pairs.keys)
        override fun engineSize() = pairs.size
        override fun engineDeleteEntry(alias: String) { pairs.remove(alias) }
        /**
         * Keys enter only through Generator, so these writes and engineStore throw.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream, password: CharArray?) = throw UnsupportedOperationException()
    }
}
