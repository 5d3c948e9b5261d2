/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding under a key derived from a password with
 * PBKDF2WithHmacSHA1. encrypt derives the key, reads the IV picked when the first cipher is
 * initialised, encrypts with that IV and returns the Base64 ciphertext and Base64 IV joined by a
 * semicolon. decrypt splits that form, rebuilds the same key and reverses the steps. Both
 * extension functions catch every exception and return the receiver unchanged.
 */
package com.cynebex.DaveNet.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.readText

object CynebexSaveCredential {

    //Generate key with string password
    private fun createKey(password: String, keyBytes: Int = 32): ByteArray {
        val salt      = "SALT_PLACEHOLDER".toByteArray(Charsets.UTF_8)
        val password_ = password.toCharArray()
        // keyBytes * 8 gives the bit length PBEKeySpec expects, so the default 32 bytes yields a
        // 256-bit AES key, derived with 300 iterations.
        val spec      = PBEKeySpec(password_, salt, 300, keyBytes * 8)
        val skf       = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        return skf.generateSecret(spec).encoded
    }

    //Encrypt the value with key; returns the value unchanged on failure
    fun String.encrypt(encryptionKey: String): String {
        try {
            // Generate secret key
            val key = createKey(encryptionKey)

            // Encrypt data
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
            // The IV chosen at init is read back so the second cipher encrypts with the same one
            // and it can be stored beside the ciphertext for decrypt.
            val iv = cipher.iv
            val encryptedBytes = aesEncryptStringToBytes(this, key, iv)

            // Encode encrypted data to base64 string
            return "${Base64.getEncoder().encodeToString(encryptedBytes)};${Base64.getEncoder().encodeToString(iv)}"
        } catch (e: Exception) {
            return this
        }
    }

    private fun aesEncryptStringToBytes(plainText: String, key: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val baos = ByteArrayOutputStream()
        baos.write(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)))
        return baos.toByteArray()
    }

    //Decrypt value with key; returns the value unchanged on failure
    fun String.decrypt(encryptionKey: String): String {
        try {
            // Decode base64 string to encrypted bytes
            val (encryptedStr, ivStr) = this.split(";")
            val encryptedBytes = Base64.getDecoder().decode(encryptedStr)
            val iv = Base64.getDecoder().decode(ivStr)

            // Generate key
            val key = createKey(encryptionKey)

            // Decrypt data
            return aesDecryptStringFromBytes(encryptedBytes, key, iv)
        } catch (e: Exception) {
            return this
        }
    }

    private fun aesDecryptStringFromBytes(cipherText: ByteArray, key: ByteArray, iv: ByteArray): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val decryptedBytes = cipher.doFinal(cipherText)
        return ByteArrayInputStream(decryptedBytes).bufferedReader(Charsets.UTF_8).readText()
    }
}
