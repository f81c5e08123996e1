/*
 * Implements three policy-consent operations on top of BaseManager: asking the server whether
 * consent for a policy type is required, reading the stored consent status, and showing the
 * consent screen. Each operation first maps the type string through NcPolicyType.toPolicyType and
 * answers INVALID_PARAMETER for UNKNOWN. checkRequired chains two asynchronous calls, a
 * geolocation lookup and then a PolicyRequest. Stored consent comes from NcPreference's GDPR
 * consent mode, which both getConsentStatus and showConsent read. showConsent registers a
 * process-wide internal callback before it either answers from the stored mode or adds the consent
 * fragment, which reports back through that callback.
 */
package com.sybenex.android.mop

import android.app.Activity
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.PolicyRequest
import com.sybenex.android.mop.internal.InternalCallback
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONArray

object PolicyManager : BaseManager() {
    /**
     * Keys of the result JSON passed to callers: KEY_STATUS holds an NcPolicyStatus value and
     * KEY_REQUIRED a boolean.
     */
    const val KEY_STATUS = "status"
    const val KEY_REQUIRED = "required"

    /**
     * Scans tags linearly for an exact, case-sensitive match; a null array yields false. For
     * example, with tags ["a","b"] and type "b", the loop returns true at i=1.
     */
    private fun containsType(
        tags: JSONArray?,
        type: String
    ) : Boolean {
        if (tags != null) {
            for (i in 0 until tags.length()) {
                val tag = tags.getString(i)
                if (tag == type)
                    return true
            }
        }
        return false
    }

    /**
     * type 에 대한 동의가 필요한지 체크
     */
    fun checkRequired(type: String, callback: NcCallback, meta: MetaData) {
        val policyType = NcPolicyType.toPolicyType(type)
        if (policyType == NcPolicyType.UNKNOWN) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER))
            return
        }

        // Geolocation must be fetched first because it is the argument of the policy request. A
        // failed lookup forwards its error as is, without this API's domain.
        ExtraManager.get().getGeoLocation({ result ->
            if (result.isSucceed()) {
                // optString yields an empty string when the key is absent, so the request still
                // goes out in that case.
                val geolocation = result.getData().optString("geolocation")
                PolicyRequest.checkRequired(geolocation, object : BaseHttpRequest.Listener {
                    override fun onError(response: HttpResponse) {
                        // BaseManager's checkSessionError turns the failed response into an error,
                        // which is then reported under this API's domain.
                        checkSessionError(response, { error ->
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            meta.getApiDomain(),
                                            error
                                    )
                            )
                        }, meta)
                    }

                    override fun onResponse(response: HttpResponse) {
                        val responseData = response.data
                        // A missing body or missing tags array ends up as required=false rather
                        // than an error.
                        val tags = responseData?.optJSONArray("tags")
                        val contain = containsType(tags, policyType.type)
                        val resultData = NcJSONObject()
                        resultData.put(KEY_REQUIRED, contain)

                        callback.onCompleted(
                                NcResultBuilder.buildSuccess(
                                        resultData
                                )
                        )
                    }
                }).execute(meta)
            } else {
                callback.onCompleted(NcResultBuilder.buildError(result.getError()))
            }
        }, meta)
    }

    fun getConsentStatus(type: String, callback: NcCallback, meta: MetaData) {
        val policyType = NcPolicyType.toPolicyType(type)
        if (policyType == NcPolicyType.UNKNOWN) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER))
            return
        }

        // Defaults to not consented. Only GDPR consults the stored mode, so every other known type
        // always reports STATUS_NOT_CONSENT. For GDPR, a stored mode that maps to YES gives
        // STATUS_CONSENT.
        var status = NcPolicyStatus.STATUS_NOT_CONSENT
        when (policyType) {
            NcPolicyType.GDPR -> {
                val value = NcPolicyConsentValue.toPolicyConsentValue(NcPreference.getGdprConsentMode())
                if (value == NcPolicyConsentValue.YES) {
                    status = NcPolicyStatus.STATUS_CONSENT
                }
            }
            else -> {}
        }

        val data = NcJSONObject()
        data.put(KEY_STATUS, status)
        callback.onCompleted(NcResultBuilder.buildSuccess(data))
    }

    fun showConsent(activity: Activity, type: String, forceShow: Boolean, callback: NcCallback, meta: MetaData) {
        val policyType = NcPolicyType.toPolicyType(type)
        if (policyType == NcPolicyType.UNKNOWN) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER))
            return
        }

        // A URL is resolved per policy type; null or empty fails with NOT_SET_SERVER_URL before
        // any UI is created.
        val url = NcEnvironment.get().getPolicyUrl(policyType.type)
        if (url.isNullOrEmpty()) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.NOT_SET_SERVER_URL))
            return
        }

        val fragment = ShowPolicyConsentFragment.newInstance(policyType, url)
        // The payload expected here has data[0] as a success flag, data[1] as an Int status (0 if
        // not an Int) on success, and data[2] as the NcResult on failure. The callback is
        // registered before the fragment is added so it is in place when the fragment reports.
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.POLICY_CONSENT_CALLBACK, object : InternalCallback {
            override fun callback(vararg data: Any?): Any? {
                if (data.isNotEmpty()) {
                    val isSucceed = data[0] as? Boolean
                    if (isSucceed == true) {
                        if (data.size > 1) {
                            val status = data[1] as? Int ?: 0
                            val resultData = NcJSONObject()
                            resultData.put(KEY_STATUS, status)
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData))
                        }
                    } else {
                        if (data.size > 2) {
                            val result = data[2] as NcResult
                            setCallbackBuildError(meta.getApiDomain(), result, callback)
                        }
                    }
                }
                return null
            }
        })

        // Unless forceShow is set, any stored GDPR mode other than UNKNOWN's status answers
        // immediately and the fragment created above is never added; this check reads the GDPR
        // mode whatever the policy type.
        if (!forceShow && NcPreference.getGdprConsentMode() != NcPolicyConsentValue.UNKNOWN.status) {
            val value = NcPolicyConsentValue.toPolicyConsentValue(NcPreference.getGdprConsentMode())

            val resultData = NcJSONObject()
            resultData.put(KEY_STATUS, if (value == NcPolicyConsentValue.YES) NcPolicyStatus.STATUS_CONSENT else NcPolicyStatus.STATUS_NOT_CONSENT)
            callback.onCompleted(NcResultBuilder.buildSuccess(resultData))
        } else {
            // The fragment is added without a container view under the tag "PolicyManager".
            // commitAllowingStateLoss lets the commit proceed even after the activity has saved
            // its state.
            activity.fragmentManager.beginTransaction().add(fragment, "PolicyManager").commitAllowingStateLoss()
        }
    }
}
