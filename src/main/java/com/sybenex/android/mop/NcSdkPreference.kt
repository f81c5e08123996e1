package com.sybenex.android.mop

import com.sybenex.android.mop.internal.validate.NotNullValidator
import com.sybenex.android.mop.internal.validate.Validate
import org.json.JSONException

/***
 * SDK 전역으로 사용되는 설정값을 저장한다.
 *
 *  [setMarketingInfo]
 *  [getMarketingInfo]
 *  [clearMarketingInfo]
 *
 *  예외 케이스
 *  검증 실패 시에는 NcResult 나 NcException 처리가 아닌 기존에 정의된 반환값을 전달한다.
 */
object NcSdkPreference {
    /**
     * Used as the tag in every setApiInfo call.
     */
    private val TAG : String = NcSdkPreference::class.java.simpleName

    /**
     * 마케팅 정보 설정
     *
     * @param marketingInfo 마케팅 정보
     * @param metaData 부가 정보
     */
    @JvmStatic
    @JvmOverloads
    @Throws(JSONException::class)
    fun setMarketingInfo(marketingInfo : Map<String, String?>?, metaData: MetaData? = null) : Boolean {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "setMarketingInfo", NcDomain.NcSdkPreference_SetMarketingInfo)

        // 2. 검증
        Validate(data, true).apply {
            addValidator(
                NotNullValidator("marketingInfo", marketingInfo)
            )
        }.also {
            // Returns false rather than reporting an error; this early exit also guarantees
            // marketingInfo is non-null for the !! that follows.
            if (!it.isValid()) return false
        }

        // 3-1. 내부 API 실행
        val isSetSuccess = SdkPreferenceManager.setMarketingInfo(marketingInfo!!)
        // Logs the end with data, the assembled meta data, not the raw metaData argument.
        ApiLogManager.get().end(isSetSuccess, metaData = data)
        return isSetSuccess
    }

    /**
     * 마케팅 정보 조회
     *
     * 검증 실패 시 null
     *
     * @param metaData 부가 정보
     */
    @JvmStatic
    @JvmOverloads
    @Throws(JSONException::class)
    fun getMarketingInfo(metaData: MetaData? = null) : Map<String, String>? {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "getMarketingInfo", NcDomain.NcSdkPreference_GetMarketingInfo)

        // 2. 검증
        Validate(data, true).apply {

        }.also {
            // No validators are added, but isValid() still decides; failure gives null, the
            // documented value.
            if (!it.isValid()) return null
        }

        // 3-1. 내부 API 실행
        val result = SdkPreferenceManager.getMarketingInfo()
        ApiLogManager.get().end(result, metaData = data)
        return result
    }

    /**
     * 마케팅 정보 삭제
     *
     * @param metaData 부가 정보
     */
    @JvmStatic
    @JvmOverloads
    fun clearMarketingInfo(metaData: MetaData? = null) : Boolean {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "clearMarketingInfo", NcDomain.NcSdkPreference_ClearMarketingInfo)

        // 2. 검증
        Validate(data, true).apply {

        }.also {
            // Same empty validation as getMarketingInfo; failure returns false.
            if (!it.isValid()) return false
        }

        // 3-1. 내부 API 실행
        val isClearSuccess = SdkPreferenceManager.clearMarketingInfo()
        ApiLogManager.get().end(isClearSuccess, metaData = data)
        return isClearSuccess
    }
}
