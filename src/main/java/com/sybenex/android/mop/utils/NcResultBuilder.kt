/*
 * Builds NcResult values from a data slot and an error slot. Error builders pass null data with an
 * error NcJSONObject, success builders pass the payload with a null error, and build passes both
 * through unchanged. The numeric error overloads all lead into the five-argument form, which fills
 * in a null origin and a status code of 0. The String and JSONObject success builders parse text
 * into NcJSONObject and return null, without throwing, when parsing raises JSONException.
 */
package com.sybenex.android.mop.utils

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import org.json.JSONException
import org.json.JSONObject

/**
 * Creates a new instance of [NcResult]
 */
object NcResultBuilder {
    private val  TAG = NcResultBuilder::class.java.simpleName

    @JvmStatic
    fun buildError(jsonWithError: NcJSONObject?): NcResult {
        return NcResult(null, jsonWithError)
    }

    @JvmStatic
    fun buildError(errorCode: Int, error: NcError.Error, errorMessage: String?): NcResult {
        return NcResult(null, NcJSONObject.buildError(errorCode, error, errorMessage))
    }

    /**
     * Neither slot is filled, which gives a success result with no payload.
     */
    @JvmStatic
    fun buildSuccess(): NcResult {
        return NcResult(null, null)
    }

    @JvmStatic
    fun buildError(errorCode: Int, response: HttpResponse): NcResult {
        return NcResult(null, NcJSONObject.buildNpError(errorCode, response))
    }

    /**
     * Callers must check for null: invalid JSON text yields null rather than an error result, and
     * the JSONException is only logged.
     */
    @JvmStatic
    fun buildSuccess(data: String): NcResult? {
        var ncResult: NcResult? = null

        try {
            ncResult = NcResult(NcJSONObject(data), null)
        } catch (e: JSONException) {
            LogUtils.e(TAG, "JSONException: ", e)
        }

        return ncResult
    }

    @JvmStatic
    fun buildError(errorCode: Int, error: NcError.Error): NcResult {
        return buildError(errorCode, error, null)
    }

    /**
     * Example: buildError(1, 2, "msg") becomes buildError(1, 2, "msg", null, 0).
     */
    @JvmStatic
    fun buildError(errorCode: Int, serviceCode: Int, errorMessage: String?): NcResult  {
        return buildError(errorCode, serviceCode, errorMessage, null, 0)
    }

    @JvmStatic
    fun buildError(errorCode: Int, serviceCode: Int, errorMessage: String?, originInfo: JSONObject?): NcResult  {
        return buildError(errorCode, serviceCode, errorMessage, originInfo, 0)
    }

    @JvmStatic
    fun buildError(errorCode: Int, serviceCode: Int, errorMessage: String?, origin: JSONObject?, statusCode: Int): NcResult {
        return NcResult(null, NcJSONObject.buildError(errorCode, serviceCode, errorMessage, origin, statusCode))
    }

    /**
     * The object is turned into text with toString and parsed again, so the result holds a new
     * NcJSONObject; a parse failure returns null, as in the String overload.
     */
    @JvmStatic
    fun buildSuccess(data: JSONObject?): NcResult? {
        var ncResult: NcResult? = null

        try {
            ncResult = NcResult(NcJSONObject(data.toString()), null)
        } catch (e: JSONException) {
            LogUtils.e(TAG, "JSONException: ", e)
        }

        return ncResult
    }

    @JvmStatic
    fun buildSuccess(data: NcJSONObject?): NcResult {
        return NcResult(data, null)
    }

    /**
     * Both slots are passed on as given, so a result may hold data and an error together, or
     * neither.
     */
    @JvmStatic
    fun build(data: NcJSONObject?, error: NcJSONObject?): NcResult {
        return NcResult(data, error)
    }
}
