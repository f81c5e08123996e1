/*
 * Builds the Authorization and User-Agent header values for API requests. buildJwtHeader makes a
 * JWT from a fixed RS256 header and a payload of issuer, issue time, token type, access token and
 * request arguments. It signs the joined "header.payload" text with an RSA key and returns the
 * result after a "JWT " prefix. Both base64UrlEncode overloads encode the parts.
 */
package com.sybenex.android.mop.apigate

import android.util.Base64

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

import org.json.JSONObject

internal object HttpHelper {
    private val TAG = HttpHelper::class.java.simpleName

    internal fun buildJwtHeader(accessToken: NcAccessToken?, args: JSONObject, issuer: String?, privateKeyPlainText: String?): String {

        val result = StringBuilder()

        try {
            val header = JSONObject().apply {
                put("alg", "RS256")
                put("typ", "JWT")
            }
            val encodedHeader = base64UrlEncode(header.toString())

            // Android's JSONObject removes a key when put gets null, so a null issuer or token
            // type leaves "iss" or "typ" out; the access token and request are added only when
            // non-empty.
            val payload = JSONObject().apply {
                put("iss", issuer)
                put("iat", (System.currentTimeMillis() / 1000).toString())
                put("typ", accessToken?.type?.code)
                accessToken?.value?.let { if(it.isNotEmpty()) put("access_token", it) }
                if (args.length() > 0) {
                    put("request", args)
                }
            }

            val encodedPayload = base64UrlEncode(payload.toString())

            result.append(encodedHeader)
            result.append(".")
            result.append(encodedPayload)

            // header와 payload 를 base64 로 인코딩하여 생성한 문자열을 개인키로 서명한다.
            val kf = KeyFactory.getInstance("RSA")
            // The key text must be base64 of a PKCS#8-encoded RSA private key.
            val keySpec = PKCS8EncodedKeySpec(Base64.decode(privateKeyPlainText, Base64.NO_WRAP))
            val privateKey: PrivateKey = kf.generatePrivate(keySpec)

            val s = Signature.getInstance("SHA256withRSA")
            s.initSign(privateKey)
            // The signature covers exactly the "header.payload" text built so far, which is why it
            // is appended only after signing.
            s.update(result.toString().toByteArray())
            val signature = s.sign()

            result.append(".")
            result.append(base64UrlEncode(signature))
        } catch (e: Exception) {
            LogUtils.e(TAG, "buildJwtHeader", e)
        }

        return "JWT $result"
    }


    // base64 - url based / not create padding
    private fun base64UrlEncode( plainText:String ):String{
        return base64UrlEncode( plainText.toByteArray() )
    }

    /**
     * URL_SAFE alone still pads with '=' and wraps long output, so both are stripped: 5 bytes
     * encode to 8 characters ending in one '=', leaving 7.
     */
    private fun base64UrlEncode( bytes:ByteArray ):String{
        return Base64.encodeToString(bytes, Base64.URL_SAFE)
                .replace(Regex("(\\r?\\n|=)"), "") // remove line breaks and padding chars
    }

    @JvmStatic
    fun buildUserAgent(): String {
        return Utils.getCustomUserAgent()
    }

    internal fun buildBearerHeader(accessToken:String?): String {
        return "Bearer $accessToken"
    }

}
