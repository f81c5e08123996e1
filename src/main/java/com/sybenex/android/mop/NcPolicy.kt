package com.sybenex.android.mop

import android.app.Activity
import com.sybenex.android.mop.internal.validate.NotEmptyValidator
import com.sybenex.android.mop.internal.validate.NotNullValidator
import com.sybenex.android.mop.internal.validate.Validate

object NcPolicy {

    private val TAG = NcPolicy::class.java.simpleName

    /**
     * 동의 여부를 조회하고 결과를 반환받는다.
     * @param type 조회할 정책 타입 (GDPR)
     */
    @JvmStatic
    @JvmOverloads
    fun checkRequired(type: String?, callback: NcCallback?, meta: MetaData? = null) {
        // The domain set here is read back before the busy-status check in showConsent.
        val metaData = MetaData.get(meta).setApiInfo(
            TAG, "checkRequired",
            NcDomain.NcPolicy_CheckRequired
        )

        val verifiedCallback = ApiLogHelper.wrap(callback, metaData)
        val validate = Validate(verifiedCallback, metaData)
        validate.addValidator(NotEmptyValidator("type", type))
        // Returns before PolicyManager when type is null or empty. The type!! below depends on
        // this check.
        if (!validate.isValid()) {
            return
        }

        // Passes the wrapped callback, not the raw one, so results go through ApiLogHelper.
        PolicyManager.checkRequired(type!!, verifiedCallback, metaData)
    }

    /**
     * 동의여부 조회 결과를 반환한다.
     * @param type 조회할 정책 타입 (GDPR)
     */
    @JvmStatic
    @JvmOverloads
    fun getConsentStatus(type: String?, callback: NcCallback?, meta: MetaData? = null) {
        val metaData =
            MetaData.get(meta).setApiInfo(TAG, "getConsentStatus", NcDomain.NcPolicy_GetConsentStatus)

        val verifiedCallback = ApiLogHelper.wrap(callback, metaData)
        val validate = Validate(verifiedCallback, metaData)
        validate.addValidator(NotEmptyValidator("type", type))
        if (!validate.isValid()) {
            return
        }

        PolicyManager.getConsentStatus(type!!, verifiedCallback, metaData)
    }

    /**
     * 동의 다이얼로그를 띄워서 동의 여부를 설정한다.
     * @param activity 동의를 요청하는 activity
     * @param type 요청할 정책 타입 (GDPR)
     * @param consent 동의 여부 (true : 동의, false : 미동의)
     * @param callback SDK 호출 결과를 전달받는다.
     */
    @JvmStatic
    @JvmOverloads
    fun showConsent(activity: Activity?, type: String?, consent: Boolean, callback: NcCallback?, meta: MetaData? = null) {
        val metaData = MetaData.get(meta).setApiInfo(TAG, "showConsent", NcDomain.NcPolicy_ShowConsent)

        val verifiedCallback = ApiLogHelper.wrap(callback, metaData)
        val validate = Validate(verifiedCallback, metaData)
        validate.addValidator(NotNullValidator("activity", activity))
        validate.addValidator(NotEmptyValidator("type", type))
        // activity and type are both checked here, which the !! calls below rely on.
        if (!validate.isValid()) {
            return
        }

        val domain = NcDomain.valueOf(metaData.getApiDomain())
        // If this domain is already busy, the call returns early. Otherwise the callback is
        // wrapped so the busy status is released when it completes.
        if (Utils.checkApiStatusBusy(domain, verifiedCallback)) {
            return
        }

        PolicyManager.showConsent(activity!!, type!!, consent, Utils.wrapForReleaseApiStatusBusy(domain, verifiedCallback), metaData)
    }
}
