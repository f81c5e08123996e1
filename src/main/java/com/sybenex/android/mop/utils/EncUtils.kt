/*
 * Turns a Base64 text form of an RSA public key into a PublicKey and uses such a key to encrypt a
 * string, returning the ciphertext as Base64 text. Callers first get a key from getPublicKey, then
 * pass it to encrypt.
 */
package com.sybenex.android.mop.utils

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

internal object EncUtils {
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPublicKey(publicKey: String): PublicKey {
        // The string must hold Base64 of an X.509 SubjectPublicKeyInfo encoding; Base64.decode
        // throws IllegalArgumentException on bad Base64, and generatePublic throws
        // InvalidKeySpecException if the bytes are not such a key.
        val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec)
    }

    @JvmStatic
    @Throws(
        IllegalArgumentException::class,
        BadPaddingException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        UnsupportedEncodingException::class,
        IllegalBlockSizeException::class
    )
    fun encrypt(input: String, publicKey: PublicKey): String {
        // The whole UTF-8 byte form goes through one doFinal call, so it must fit within a single
        // RSA block for the key size.
        val dataBytes = input.toByteArray(Charsets.UTF_8)
        val cipher: Cipher = Cipher.getInstance("RSA/None/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // NO_PADDING drops trailing '=' characters from the Base64 output; without NO_WRAP, long
        // output still gets line breaks.
        return Base64.encodeToString(cipher.doFinal(dataBytes), Base64.NO_PADDING)
    }
}
