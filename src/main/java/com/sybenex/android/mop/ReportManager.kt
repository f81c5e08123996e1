/*
 * Sends the user-report requests for the current session: daily limits, the report form, the
 * report itself and an image attachment. Every call gets the session from session() and then
 * executes a ReportRequest whose answer goes through listener(). listener() passes the response
 * data on as a success and sends errors through checkSessionError before answering. The attachment
 * upload takes two steps: a token request, then a multipart upload of a cache file built from the
 * decoded bytes.
 */
package com.sybenex.android.mop

import android.text.TextUtils
import android.util.Base64
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.MultiPartClient
import com.sybenex.android.mop.apigate.requests.ReportRequest
import com.sybenex.android.mop.internal.ImageFileUploadHelper
import com.sybenex.android.mop.utils.NcResultBuilder
import com.sybenex.android.volley.VolleyError
import java.io.File
import java.util.UUID

/**
 * User report (enforcement) calls. Each one needs a session, otherwise it ends through
 * logoutInternalWithCallback.
 */
object ReportManager : BaseManager() {
    /**
     * Fallback for max_size when the attachment token leaves it out. It is text because optString
     * returns the token's own value as text.
     */
    private const val DEFAULT_MAX_SIZE = "10485760"
    private const val DEFAULT_EXTENSIONS = "png,jpg,gif"

    fun getMyDailyReportLimits(countingKey: String, callback: NcCallback?, metaData: MetaData) {
        // The elvis return ends the call, because session() has already answered the callback
        // through the logout path.
        val session = session(callback, metaData) ?: return
        ReportRequest.getMyDailyReportLimits(mapOf<String?, String?>("counting_key" to countingKey), session, listener(callback, metaData))
            .execute(metaData)
    }

    fun getReportForm(reportTypeId: String, callback: NcCallback?, metaData: MetaData) {
        val session = session(callback, metaData) ?: return
        ReportRequest.getContextDataByReportTypeId(reportTypeId, session, listener(callback, metaData)).execute(metaData)
    }

    /**
     * reportFormData keys are sent beside the report's own keys and can replace them.
     */
    fun report(
        targetGameAccountId: String,
        reportTypeIds: List<String>,
        contextMap: Map<String, Any?>,
        reportFormData: Map<String, Any?>?,
        callback: NcCallback?,
        metaData: MetaData
    ) {
        val session = session(callback, metaData) ?: return
        val params = mutableMapOf<String?, Any?>(
            "target_game_account_id" to targetGameAccountId,
            "report_type_ids" to reportTypeIds,
            "context" to contextMap
        )
        // putAll runs after the defaults are in place, so a form key such as "context" replaces
        // the map given above.
        reportFormData?.let { params.putAll(it) }
        ReportRequest.postReports(params, session, listener(callback, metaData)).execute(metaData)
    }

    /**
     * Gets an upload token, writes the decoded data to a cache file and uploads it to the
     * token's upload_url. The upload server's JSON answer is the result.
     */
    fun uploadAttachmentFile(base64EncodedData: String, callback: NcCallback?, metaData: MetaData) {
        val session = session(callback, metaData) ?: return
        val bytes = try {
            // Malformed input throws IllegalArgumentException, which is answered before any token
            // is requested.
            Base64.decode(base64EncodedData, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.INVALID_PARAMETER, "base64EncodedData is not Base64."))
            return
        }
        ReportRequest.postAttachmentToken(session, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                val token = response.data
                // A null response body and a missing upload_url both leave uploadUrl empty and end
                // with INVALID_RESPONSE_DATA. This check is what makes the token!! below hold.
                val uploadUrl = token?.optString("upload_url")
                if (TextUtils.isEmpty(uploadUrl)) {
                    callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
                    return
                }
                // A folder of its own per upload, so uploads that overlap do not share one file.
                val dir = File(NcPlatformSdk.getApplicationContext().cacheDir, UUID.randomUUID().toString()).apply { mkdirs() }
                // The extension comes from the bytes themselves, so the helper's extension check
                // sees the real type. Unknown data gets "bin", which the default list does not
                // allow.
                val file = File(dir, "report_attachment." + extensionOf(bytes))
                file.writeBytes(bytes)
                val helper = ImageFileUploadHelper(
                    file,
                    token!!.optString("max_size", DEFAULT_MAX_SIZE),
                    token.optString("extensions", DEFAULT_EXTENSIONS),
                    uploadUrl
                )
                // A refused file gets its folder deleted at once. Each of the two upload outcomes
                // below deletes the folder too.
                if (helper.checkBeforeImageFileUpload() != ImageFileUploadHelper.OK) {
                    dir.deleteRecursively()
                    callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.INVALID_PARAMETER, "The attachment is not an allowed image."))
                    return
                }
                helper.sendImageFile(object : MultiPartClient.IResponseHandler {
                    override fun onResponse(result: String) {
                        dir.deleteRecursively()
                        // When buildSuccess yields null for the server's text, the caller receives
                        // INVALID_RESPONSE_DATA instead.
                        callback?.onCompleted(NcResultBuilder.buildSuccess(result)
                            ?: NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
                    }

                    override fun onErrorResponse(error: VolleyError) {
                        dir.deleteRecursively()
                        callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.NETWORK_ERROR, error.toString()))
                    }
                })
            }

            // Errors from the token request take the same path as the other calls, including the
            // session error check.
            override fun onError(response: HttpResponse) = listener(callback, metaData).onError(response)
        }).execute(metaData)
    }

    /** The first bytes tell PNG, JPEG and GIF apart; anything else gets no allowed extension. */
    private fun extensionOf(bytes: ByteArray): String = when {
        // Example: an empty array falls through to "bin". A one-byte array holding 'G' gives
        // "gif", because that branch tests only the first byte.
        bytes.size > 1 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "png"
        bytes.size > 1 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "jpg"
        bytes.isNotEmpty() && bytes[0] == 'G'.code.toByte() -> "gif"
        else -> "bin"
    }

    private fun session(callback: NcCallback?, metaData: MetaData): String? {
        val session = NcPreference.getSession()
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.apiDomain, callback)
            return null
        }
        return session
    }

    private fun listener(callback: NcCallback?, metaData: MetaData): BaseHttpRequest.Listener {
        return object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                callback?.onCompleted(NcResultBuilder.buildSuccess(response.data))
            }

            override fun onError(response: HttpResponse) {
                // checkSessionError receives the metaData and a lambda that turns its argument
                // into an error result on the callback.
                checkSessionError(response, {
                    callback?.onCompleted(NcResultBuilder.buildError(metaData.apiDomain, it))
                }, metaData)
            }
        }
    }
}
