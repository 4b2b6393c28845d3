package com.syterix.wipos.util

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Salted SHA-256 for employee PINs. The salt and the hash are stored as lowercase hex text in
 * employees.pin_salt / pin_hash; the PIN itself is never stored.
 */
object PinHasher {

    private const val SALT_BYTES = 16

    /** A fresh random salt: 16 bytes from SecureRandom, as 32 hex characters. */
    fun createSalt(): String {
        val bytes = ByteArray(SALT_BYTES)
        SecureRandom().nextBytes(bytes)
        return bytes.toHex()
    }

    /** SHA-256 over the salt text followed by the PIN (both UTF-8), as 64 hex characters. */
    fun hash(pin: String, salt: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        md.update(salt.toByteArray(Charsets.UTF_8))
        return md.digest(pin.toByteArray(Charsets.UTF_8)).toHex()
    }

    /**
     * True when [pin] hashed with [salt] gives [hash]. An empty stored hash (an employee saved
     * without a PIN) never matches. The comparison takes the same time wherever the texts differ.
     */
    fun verify(pin: String, salt: String, hash: String): Boolean =
        hash.isNotEmpty() &&
            MessageDigest.isEqual(hash(pin, salt).toByteArray(Charsets.UTF_8), hash.toByteArray(Charsets.UTF_8))

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
