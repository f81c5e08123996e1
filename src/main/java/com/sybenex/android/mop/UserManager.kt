/*
 * Wraps the account and profile-image API calls of a single signed-in user and reports every
 * outcome to an optional NcCallback as a success or error result built by NcResultBuilder. Each
 * entry point first reads the session from NcPreference and stops early when it is empty, then
 * builds a request through UserRequest or NcHttpRequest and executes it with the caller's
 * MetaData. HTTP errors are passed through checkSessionError, and the error it yields is relayed
 * to the caller. getAccountInfo chains a credentials request into a country request and merges the
 * two replies. uploadMyProfileImage runs a four-step chain: write a temp file, get an upload
 * token, send the image, then register the permanent file and set it as the profile image. The
 * shared accountCountry field is updated as a side effect each time a credentials result is built.
 */
package com.sybenex.android.mop

import android.text.TextUtils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.UserRequest
import com.sybenex.android.mop.utils.ImageUtils
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder
import com.sybenex.android.volley.Request
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Being an object, every caller shares the single accountCountry value that the credential
 * listeners overwrite.
 */
object UserManager : BaseManager() {
    private val TAG = UserManager::class.java.simpleName

    private const val KEY_TOKEN_ID = "token_id"
    private const val KEY_DOWNLOAD_URL = "download_url"
    private const val KEY_FILE_LIST = "file_list"
    private const val KEY_IMAGE_TYPE = "image_type"
    private const val KEY_IMAGE_KEY = "image_key"
    /**
     * completeSendImage sends this as image_type, paired with an image_key that holds the download
     * URL from registerPermanentFile.
     */
    private const val VALUE_IMAGE_TYPE = "uri"

    /**
     * Starts empty and is replaced only by makeUserCredentialsResult, with the lowercased country
     * code, or with an empty string when the country lookup failed.
     */
    @JvmStatic
    var accountCountry: String = ""

    /**
     * Read from NcPreference on every access. It is the target account for the profile-image
     * register and remove calls.
     */
    val gameAccountId: String?
        @JvmStatic get() = NcPreference.getGameAccountId()

    val userId: String?
        @JvmStatic get() = NcPreference.getUserId()

    /**
     * Builds the listener for the second request of getAccountInfo. It closes over the credentials
     * reply, so the caller always receives those credentials and the country lookup only fills in
     * country_code.
     */
    private fun getAccountCountryListener(credentialsResponse: HttpResponse, callback: NcCallback?, meta: MetaData): BaseHttpRequest.Listener {
        return object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                // A missing data object or a missing key gives an empty country code instead of an
                // error.
                val country = response.data?.optString("country_code") ?: ""
                try {
                    val result = makeUserCredentialsResult(credentialsResponse.data, country)
                    callback?.onCompleted(NcResultBuilder.buildSuccess(result))
                } catch (ignore: Exception) {
                    try {
                        val result = makeUserCredentialsResult(credentialsResponse.data, country)
                        callback?.onCompleted(NcResultBuilder.buildSuccess(result))
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "JSONException", e)
                        callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_JSON_DATA))
                    }

                }

            }

            /**
             * A failed country lookup still completes with success: the credentials are returned
             * with an empty country_code, and accountCountry becomes empty.
             */
            override fun onError(response: HttpResponse) {
                try {
                    val result = makeUserCredentialsResult(credentialsResponse.data, "")
                    callback?.onCompleted(NcResultBuilder.buildSuccess(result))
                } catch (e: JSONException) {
                    LogUtils.e(TAG, "JSONException", e)
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_JSON_DATA))
                }

            }
        }
    }

    /**
     * Copies only user_credential_code and a non-empty display_name from each credential. For
     * example, [{"user_credential_code":"a","display_name":""}] becomes
     * [{"user_credential_code":"a"}], alongside login_name, user_name and country_code.
     */
    private fun makeUserCredentialsResult(data: NcJSONObject?, countryCode: String): NcJSONObject {
        LogUtils.d(TAG, "response.getData(): $data")
        var credentialsArray = data?.optJSONArray("user_credentials")
        // A null data object or a missing array yields an empty user_credentials list instead of
        // an error.
        if (credentialsArray == null) {
            credentialsArray = JSONArray()
        }
        val results = JSONArray()
        val length = credentialsArray.length()
        for (i in 0 until length) {
            val credentialJson = JSONObject()
            // get throws JSONException when an entry lacks user_credential_code, which aborts the
            // whole result rather than skipping that entry.
            credentialJson.put("user_credential_code", credentialsArray.getJSONObject(i).get("user_credential_code"))
            val displayName = credentialsArray.getJSONObject(i).optString("display_name")
            if (!TextUtils.isEmpty(displayName)) {
                credentialJson.put("display_name", displayName)
            }

            results.put(credentialJson)
        }
        val result = NcJSONObject()
        // The login and user names come from stored preferences, not from the response.
        result.put("login_name", NcPreference.getLoginName())
        result.put("user_name", NcPreference.getUserName())
        result.put("country_code", countryCode)
        result.put("user_credentials", results)

        // Lowercasing uses the device's default locale, so "KR" becomes "kr" here, but
        // locale-specific rules can alter some letters, such as "I" under a Turkish locale.
        accountCountry = countryCode.toLowerCase(Locale.getDefault())

        return result
    }

    /**
     * The country request is issued only after the credentials request succeeds. When the first
     * call fails, the second is never sent.
     */
    fun getAccountInfo(callback: NcCallback?, metaData: MetaData) {
        val session = NcPreference.getSession()
        // Unlike the other entry points, an empty session here returns INVALID_SESSION instead of
        // calling logoutInternalWithCallback.
        if (TextUtils.isEmpty(session)) {
            callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.INVALID_SESSION))

            return
        }

        UserRequest.getAccountInfo(session!!, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                // The session is read again from preferences rather than reusing the local value,
                // and the credentials reply is handed to the country listener for merging.
                val request = UserRequest.getAccountCountry(NcPreference.getSession(), getAccountCountryListener(response, callback, metaData))
                request.execute(metaData)
            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, it))
                }, metaData)
            }
        }).execute(metaData)
    }

    /**
     * An empty session triggers logoutInternalWithCallback. On success the callback receives no
     * data, only a success result.
     */
    internal fun removeMyProfileImage(params: Map<String, Any?>?, callback: NcCallback?, meta: MetaData) {
        val session = NcPreference.getSession()
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        val jsonParams = Utils.mapToJson(params)
        LogUtils.d(TAG, "params: $jsonParams")

        UserRequest.removeGameProfileImage(jsonParams, gameAccountId, session!!, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                callback?.onCompleted(NcResultBuilder.buildSuccess())
            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)
    }

    /**
     * The response data is passed to the caller unchanged.
     */
    internal fun getMyProfile(callback: NcCallback?, meta: MetaData) {
        val session = NcPreference.getSession()
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        UserRequest.getMyProfile(session!!, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                callback?.onCompleted(NcResultBuilder.buildSuccess(response.data))
            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)
    }

    /**
     * Rewraps the top-level array that the response holds under NcJSONObject.KEY_ARRAY into an
     * object with the key "accounts".
     */
    internal fun getAccountsByGameCode(gameCode: String, callback: NcCallback?, meta: MetaData) {
        val session = NcPreference.getSession()
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        UserRequest.getAccountsByGameCode(gameCode, session!!, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                try {
                    val accounts = NcJSONObject()
                    accounts.put("accounts", response.data?.getJSONArray(NcJSONObject.KEY_ARRAY))

                    LogUtils.d(TAG, "json : $accounts")

                    callback?.onCompleted(NcResultBuilder.buildSuccess(accounts))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "Exception: ", e)

                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
                }

            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)

    }

    /**
     * Third step of the upload chain: it turns the upload token into a permanent file and forwards
     * that file's download URL to completeSendImage.
     */
    private fun registerPermanentFile(tokenId: String?, params: Map<String, Any?>?, callback: NcCallback?, meta: MetaData) {
        val jsonObject = NcJSONObject()
        jsonObject.put(KEY_TOKEN_ID, tokenId)

        UserRequest.registerPermanentFile(jsonObject, NcPreference.getSession(), object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                // A reply delivered to onResponse can still carry an error, which is passed on as
                // built from the response itself.
                if (!response.hasError()) {
                    val fileList = response.data?.optJSONArray(KEY_FILE_LIST)
                    val downloadUrl: String

                    // Only the first entry of file_list is used. A missing or empty list, or an
                    // empty download_url, ends the chain with INVALID_RESPONSE_DATA.
                    if (fileList != null && fileList.length() > 0) {
                        try {
                            downloadUrl = fileList.getJSONObject(0).optString(KEY_DOWNLOAD_URL)

                            if (TextUtils.isEmpty(downloadUrl)) {
                                callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))

                            } else {
                                completeSendImage(downloadUrl, params, callback, meta)

                            }

                        } catch (e: JSONException) {
                            LogUtils.e(TAG, "Exception : ", e)
                            callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_JSON_DATA))

                        }

                    } else {
                        callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))

                    }

                } else {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, response))

                }

            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)
    }

    /**
     * Final step of the upload chain. Because image_type and image_key are put after the caller's
     * params, they replace any caller keys with the same names.
     */
    private fun completeSendImage(imageUri: String, params: Map<String, Any?>?, callback: NcCallback?, meta: MetaData) {
        val jsonParams = Utils.mapToJson(params)
        jsonParams.put(KEY_IMAGE_TYPE, VALUE_IMAGE_TYPE)
        jsonParams.put(KEY_IMAGE_KEY, imageUri)

        UserRequest.registerGameProfileImage(jsonParams, gameAccountId, NcPreference.getSession(), object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                callback?.onCompleted(NcResultBuilder.buildSuccess(response.data))
            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)

    }

    /**
     * Builds the query string by hand and sends a GET with the session as an access token. For
     * example, params {"size":"s","v":2} with id "abc" give
     * /profileimage/v1.0/game_profile_images/abc?size=s&v=2.
     */
    fun getProfileImage(gameAccountId: String, params: Map<String, Any>?, callback: NcCallback?, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        // The gameAccountId parameter shadows the stored property, so the id must be supplied by
        // the caller.
        if (TextUtils.isEmpty(gameAccountId)) {
            callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER))
            return
        }

        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, NcPreference.getSession())

        var url = String.format("/profileimage/v1.0/game_profile_images/%s", gameAccountId)

        if (!params.isNullOrEmpty()) {
            val urlBuilder = StringBuilder(url)
            urlBuilder.append("?")

            try {
                val keys = params.keys
                val iterator = keys.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Empty keys are skipped, but the "&" is chosen from the iterator, so an empty
                    // final key leaves a trailing "&" from the previous entry.
                    if (!TextUtils.isEmpty(key)) {
                        urlBuilder.append(key)
                        urlBuilder.append("=")
                        val value = params[key]?.toString()
                        // Keys are appended as given, while values are URL-encoded. A null or
                        // empty value still produces "key=".
                        if (!TextUtils.isEmpty(value)) {
                            urlBuilder.append(URLEncoder.encode(value, "utf-8"))
                        }
                        if (iterator.hasNext()) {
                            urlBuilder.append("&")
                        }
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                LogUtils.e(TAG, "UnsupportedEncodingException: ", e)

            }

            url = urlBuilder.toString()
        }

        val request = NcHttpRequest(Request.Method.GET, url, null, accessToken, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                callback?.onCompleted(NcResultBuilder.buildSuccess(response.data))
            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        })

        request.execute(meta)
    }

    /**
     * First step of the upload chain. The image is written to filesDir/temp_image.png, and each
     * call overwrites that same file before the token request.
     */
    internal fun uploadMyProfileImage(image: String, map: Map<String, Any?>?, callback: NcCallback?, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        val file = File(NcPlatformSdk.getApplicationContext().filesDir, "temp_image.png")
        val isSuccess = ImageUtils.convertImageToFile(image, file, callback, meta)

        if (isSuccess) {
            getProfileImageToken(file, map, callback, meta)
        } else {
            // Reached when convertImageToFile returns false. No network request is made in that
            // case.
            callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.PROFILE_IMAGE_CREATE_IMAGE_ERROR, "Error: Create image"))
        }
    }

    /**
     * Second step of the upload chain: it asks for an upload token for the "profileimage" bucket,
     * then uploads the file to the returned URL.
     */
    private fun getProfileImageToken(file: File, map: Map<String, Any?>?, callback: NcCallback?, meta: MetaData) {
        val json = JSONObject()
        json.put("bucket_name", "profileimage")

        UserRequest.getProfileImageToken(json, NcPreference.getSession(), object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                if (!response.hasError()) {
                    val uploadInfo = response.data?.optJSONObject("upload_info")
                    // optString returns an empty string for missing keys, so the isEmpty check
                    // below rejects both null and empty values.
                    val uploadUrl = if (response.data != null && uploadInfo != null) uploadInfo.optString("upload_url") else null
                    val tokenId = if (response.data != null) response.data!!.optString(KEY_TOKEN_ID) else null

                    // Both the upload URL and the token id are required. The token id is what
                    // registerPermanentFile later converts into a download URL.
                    if (!TextUtils.isEmpty(uploadUrl) && !TextUtils.isEmpty(tokenId)) {
                        // The comma-separated extension list is handed to sendImage. Its
                        // completion lambda ignores its argument and continues the chain with the
                        // token id captured here.
                        ImageUtils.sendImage(uploadUrl, file, "gif,jpg,jpeg,png,bmp", callback, meta, { _ ->
                            registerPermanentFile(tokenId, map, callback, meta)
                        })

                    } else {
                        callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))

                    }

                } else {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, response))

                }

            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)
    }

    /**
     * Sets the profile image from a caller-supplied type and key, skipping the upload chain. Both
     * values must be non-empty.
     */
    fun setMyProfileImage(imageType: String, imageKey: String, params: Map<String, Any?>?, callback: NcCallback?, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        if (TextUtils.isEmpty(imageType) || TextUtils.isEmpty(imageKey)) {
            callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER))
            return
        }

        val jsonParams = NcJSONObject()
        jsonParams.put("image_type", imageType)
        jsonParams.put("image_key", imageKey)

        // Caller params are put after image_type and image_key, so here a caller key with either
        // name overrides them, which is the opposite precedence of completeSendImage.
        if (!params.isNullOrEmpty()) {
            for (key in params.keys) {
                jsonParams.put(key, params[key])
            }
        }

        UserRequest.registerGameProfileImage(jsonParams, gameAccountId, NcPreference.getSession(), object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                callback?.onCompleted(NcResultBuilder.buildSuccess(response.data))
            }

            override fun onError(response: HttpResponse) {
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
                }, meta)
            }
        }).execute(meta)
    }
}
