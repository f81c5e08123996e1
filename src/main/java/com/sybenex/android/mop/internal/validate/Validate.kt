/*
 * Collects argument validators and an optional log format for one SDK API call, then records and
 * checks the call in isValid. isValid first starts API logging with parameters built from the
 * validators and the setLog format. It then writes a debug line when logging is enabled, rejects
 * the call if SDK initialization is required but not done, and finally runs the validators in
 * insertion order. Failures are reported by a false return and, when a callback was given, by an
 * error result passed to onCompleted. setLog and addValidator must be called before isValid for
 * their data to appear.
 */
package com.sybenex.android.mop.internal.validate

import com.sybenex.android.mop.ApiLogManager
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcDomain
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONException
import org.json.JSONObject

class Validate(
    val callback: NcCallback?,
    val metaData: MetaData,
    private val sdkInitializationRequired: Boolean) {

    private var format: String? = null
    private var args: Array<Any>? = null
    private var validatorList: MutableList<AbstractValidator<*>> = mutableListOf()

    constructor(callback: NcCallback, metaData: MetaData) : this(callback, metaData, true)

    constructor(metaData: MetaData, sdkInitializationRequired: Boolean) : this(null, metaData, sdkInitializationRequired)

    constructor(metaData: MetaData) : this(null, metaData, true)

    /**
     * Builds a line like "login[userId=abc, page=1, extra]" from apiMethod, each validator's
     * display value and the formatted setLog text; if String.format throws, the error is logged
     * and the formatted part is left out.
     */
    private val log: String
        get() {
            val sb = StringBuilder()
            sb.append(metaData.apiMethod).append("[")
            val len = validatorList.size
            for (i in 0 until len) {
                val v = validatorList[i]
                sb.append(v.name)
                        .append("=")
                        .append(v.getDisplayValue())
                if (i < len - 1) {
                    sb.append(", ")
                }
            }
            val format = format
            if (format != null && format.isNotEmpty()) {
                if (len > 0) {
                    sb.append(", ")
                }
                try {
                    val args = args
                    if (args != null) {
                        sb.append(String.format(format, *args))
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "getLog() Exception", e)
                }
            }
            return sb.append("]").toString()
        }

    private fun getLogParams(): JSONObject {
        val params = JSONObject()
        try {
            for (v in validatorList) {
                params.put(v.name, v.getJsonValue())
            }
            val format = format
            if (format != null && format.isNotEmpty() && args != null) {
                // The format is split on commas and each key is the text before "=", so "id=%s,
                // count=%d" with args ["x", 3] gives keys id and count; names or args beyond the
                // shorter list are ignored.
                val paramsName = format.split(",")
                val len = if (paramsName.size < args!!.size) paramsName.size else args!!.size
                for (i in 0 until len) {
                    val key = paramsName[i].split("=")[0].trim()
                    val value = Utils.getJsonEscapedString(args!![i])
                    if (value != null) {
                        params.put(key, value)
                    }
                }
            }
        } catch (e: JSONException) {
            LogUtils.e(metaData.apiClass, "JSONException", e)
        }
        return params
    }

    fun isValid(): Boolean {
        // Logging starts before any check, so calls that fail initialization or validation are
        // still recorded.
        if (metaData.apiDomain == NcDomain.NcScv_Initialize.code || ApiLogManager.get()
                        .isActive(metaData)
        ) {
            ApiLogManager.get()
                    .start(getLogParams(), metaData)
        }
        if (NcEnvironment.get()
                        .getCurrentEnableLog()
        ) {
            LogUtils.d(metaData.apiClass, log)
        }
        // Returns before the validators run, so an uninitialized SDK is reported as
        // NOT_INITIALIZED even when arguments are also bad.
        if (sdkInitializationRequired && !NcPlatformSdk.isInitialized()) {
            LogUtils.w(metaData.apiClass, metaData.apiMethod + " Error : The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first.")
            callback?.onCompleted(
                    NcResultBuilder
                            .buildError(metaData.apiDomain,
                                    NcError.Error.NOT_INITIALIZED,
                                    "The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."))
            return false
        }
        var isValid = true
        var msg: String? = null
        // Only the first failing validator's message is reported.
        for (v in validatorList) {
            if (!v.isValid()) {
                msg = v.getDisplayErrorMessage()
                isValid = false
                break
            }
        }
        if (!isValid) {
            LogUtils.w(metaData.apiClass, metaData.apiMethod + " Error : " + msg)
            callback?.onCompleted(
                    NcResultBuilder.buildError(metaData.apiDomain, NcError.Error.INVALID_PARAMETER, msg))
        }
        return isValid
    }

    fun setLog(format: String, vararg paramArgs: Any?) {
        val list: MutableList<Any> = mutableListOf()
        for (o in paramArgs) {
            // Nulls become the string "null" so the args fit Array<Any> and format and log like
            // other values.
            if (o == null) {
                list.add("null")
            } else {
                list.add(o)
            }
        }
        this.format = format
        this.args = list.toTypedArray()
    }

    fun addValidator(validator: AbstractValidator<*>): Boolean {
        return validatorList.add(validator)
    }

    companion object {
        private val TAG = Validate::class.java.simpleName
    }

}
