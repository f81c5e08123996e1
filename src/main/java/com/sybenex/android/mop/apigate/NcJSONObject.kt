/*
 * Extends JSONObject so that put logs a JSONException instead of throwing and returns this for
 * chaining. The companion builds error objects with domain, error, http_status, message and extras
 * keys, and buildNpError reshapes a server error object into that form. HttpResponseHandler uses
 * the class for parsed bodies and for 500 error bodies with their status attached.
 */
package com.sybenex.android.mop.apigate

import com.sybenex.android.mop.NcDomain
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.utils.LogUtils

import org.json.JSONException
import org.json.JSONObject

class NcJSONObject : JSONObject {
    constructor() : super()
    constructor(copyFrom: Map<String, Any?>) : super(copyFrom)
    @Throws(JSONException::class) constructor(name: String?) : super(name)
    /**
     * Copies by serializing the source and parsing the text, so the copy shares no nested objects
     * with it.
     */
    @Throws(JSONException::class) constructor(jsonObject: JSONObject) : this(jsonObject.toString())
    @Throws(JSONException::class) constructor(response:String, httpStatus:Int):super(response){
        this.put("http_status", httpStatus)
    }

    internal companion object {
        private val TAG = NcJSONObject::class.java.simpleName
        @JvmField
        val KEY_ARRAY = "_KEY_ARRAY_" + TAG

        @JvmStatic
        @JvmOverloads
        fun buildError(domain: Int, error: Int, message: String?, extras: JSONObject? = null, httpStatus: Int = 0): NcJSONObject {
            return NcJSONObject().apply {
                put("domain", domain)
                put("error", error)
                put("http_status", httpStatus)
                put("message", message)
                put("extras", extras)
            }
        }
        @JvmStatic
        @JvmOverloads
        fun buildError(domain: Int, error: NcError.Error, message: String?=null): NcJSONObject {
            // A null or empty message is replaced with text naming the domain and error.
            return buildError(domain, error.errorCode, if(message.isNullOrEmpty()) "(domain : $domain, error : $error" else message)
        }
        @JvmStatic
        @JvmOverloads
        fun buildError(domain: NcDomain, error: NcError.Error, message: String?=null): NcJSONObject {
            return buildError(domain.code, error.errorCode, if(message.isNullOrEmpty()) "(domain : $domain, error : $error" else message)
        }

        @JvmStatic
        fun buildNpError(domain: Int, response: HttpResponse): NcJSONObject {
            return buildNpError(domain, response.error)
        }
        @JvmStatic
        fun buildNpError(domain: Int, errorData: NcJSONObject?): NcJSONObject {
            var error = 0
            var message: String? = null
            var httpStatus = 0

            // errorData is changed in place: the read fields and the line, module, product and
            // server keys are removed, and the rest becomes extras.
            // {"error":7,"text":"x","http_status":500,"id":1} gives error 7, message x, status 500
            // and extras {"id":1}; a missing text gives "".
            if (errorData != null) {
                error = errorData.optInt("error")
                message = errorData.optString("text")
                httpStatus = errorData.optInt("http_status")
                errorData.remove("error")
                errorData.remove("text")
                errorData.remove("line")
                errorData.remove("module")
                errorData.remove("product")
                errorData.remove("server")
                errorData.remove("http_status")
            }


            // For null errorData the text is "null", which is not a JSON object, so parsing throws
            // and the error is built without extras.
            val extras: JSONObject? = try {
                JSONObject("$errorData")
            } catch (e: JSONException) {
                LogUtils.e(TAG, "JSONException: ", e)
                return buildError(domain, error, message, null, httpStatus)
            }
            return buildError(domain, error, message, extras, httpStatus)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toNcJsonObject(jsonObject: JSONObject): NcJSONObject {
            return NcJSONObject(jsonObject)
        }

    }

    override fun put(name: String, value: Boolean): JSONObject {
        try{
            super.put(name, value)
        }catch (e: JSONException){
            LogUtils.e(TAG, "JSONException: ", e)
        }
        return this
    }

    /**
     * JSONObject rejects NaN and infinite doubles; here that is logged, the key keeps its old
     * value and this is returned.
     */
    override fun put(name: String, value: Double): JSONObject {
        try{
            super.put(name, value)
        }catch (e: JSONException){
            LogUtils.e(TAG, "JSONException: ", e)
        }
        return this
    }

    override fun put(name: String, value: Int): JSONObject {
        try{
            super.put(name, value)
        }catch (e: JSONException){
            LogUtils.e(TAG, "JSONException: ", e)
        }
        return this
    }

    override fun put(name: String, value: Long): JSONObject {
        try{
            super.put(name, value)
        }catch (e: JSONException){
            LogUtils.e(TAG, "JSONException: ", e)
        }
        return this
    }

    override fun put(name: String, value: Any?): JSONObject {
        try{
            super.put(name, value)
        }catch (e: JSONException){
            LogUtils.e(TAG, "JSONException: ", e)
        }
        return this
    }

}
