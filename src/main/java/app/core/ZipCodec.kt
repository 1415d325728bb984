package app.core

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Device data as the providers' tables and the shared preferences keep it: AES-GCM encrypted with
 * a key held in the Android key store, stored as "<cipher text>|IV|<iv>", both in Base64.
 */
class ZipCodec private constructor(private val plain: String?) {

    /** The stored form of the value; empty when it could not be encrypted. */
    fun value(): String = encryptor.encrypt(plain).data

    fun asString(): String = value()

    /** [key] names the key used; it and [iv] are blank when encryption failed. */
    data class Encrypted(val key: String, val iv: String, val data: String)

    class Encryptor {
        fun encrypt(plain: String?): Encrypted {
            if (plain == null) return FAILED
            return try {
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey())
                val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
                val data = Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
                Encrypted(KEY_ALIAS, iv, data + IV_MARKER + iv)
            } catch (e: Exception) {
                FAILED
            }
        }
    }

    companion object {
        private const val KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "mydevices_device_data"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_LENGTH_BITS = 128
        private const val IV_MARKER = "|IV|"
        private val FAILED = Encrypted("", "", "")

        @JvmField
        val encryptor = Encryptor()

        @JvmStatic
        fun of(plain: String?): ZipCodec = ZipCodec(plain)

        @JvmStatic
        fun compress(plain: String?): ZipCodec = ZipCodec(plain)

        /** The plain text of a stored value; empty when it cannot be decrypted (for example stored unencrypted). */
        @JvmStatic
        fun decode(payload: EncryptedPayload): String {
            return try {
                val cipher = Cipher.getInstance(TRANSFORMATION)
                val iv = Base64.decode(payload.iv, Base64.NO_WRAP)
                cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_LENGTH_BITS, iv))
                String(cipher.doFinal(Base64.decode(payload.data, Base64.NO_WRAP)), Charsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        }

        @Synchronized
        private fun secretKey(): SecretKey {
            val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
            (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
            generator.init(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            return generator.generateKey()
        }
    }
}
