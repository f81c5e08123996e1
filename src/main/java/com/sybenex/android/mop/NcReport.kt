package com.sybenex.android.mop

import com.sybenex.android.mop.internal.validate.NotEmptyValidator
import com.sybenex.android.mop.internal.validate.Validate
import org.json.JSONException

/**
 * 신고를 하기 위한 인터페이스를 제공하는 클래스입니다.
 */
object NcReport {
    /**
     * Class simple name, passed as the tag to every setApiInfo call below.
     */
    private val TAG: String = NcReport::class.java.simpleName


    /**
     * 나의 일일 신고 제한 정보를 조회한다.
     *
     * @param countingKey 일일신고제한 정책에서 횟수를 카운팅 할 키(예: 채팅, 거래, 커뮤니티).
     * @param callback 콜백에서 결과를 전달한다.
     * @param metaData 부가정보를 전달한다.
     */
    @JvmStatic
    @JvmOverloads
    fun getMyDailyReportLimits(
        countingKey: String?,
        callback: NcCallback?,
        metaData: MetaData? = null
    ) {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "getMyDailyReportLimits", NcDomain.NcReport_GetMyDailyReportLimits)
        // 1-2. 로그 래핑
        val callbackWrapper = ApiLogHelper.wrap(callback, data)

        // 2-1. 유효성 검사기 등록
        Validate(callbackWrapper, data).apply {
            addValidator(NotEmptyValidator("countingKey", countingKey))
        }.also {
            // The return inside the inline also block leaves getMyDailyReportLimits itself, so
            // ReportManager is never called when validation fails.
            if (!it.isValid()) return
        }

        // 2-2. 실행을 위임한다.
        ReportManager.getMyDailyReportLimits(
            countingKey = countingKey!!,
            callback = callbackWrapper,
            metaData = data
        )
    }

    /**
     * 신고서를 조회한다.
     *
     * @param reportTypeId 신고서 양식을 조회할 신고 유형 아이디
     * @param callback 콜백에서 결과를 전달한다.
     * @param metaData 부가정보를 전달한다.
     */
    @JvmStatic
    @JvmOverloads
    fun getReportForm(
        reportTypeId: String?,
        callback: NcCallback?,
        metaData: MetaData? = null
    ) {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "getReportForm", NcDomain.NcReport_GetReportForm)
        // 1-2. 로그 래핑
        val callbackWrapper = ApiLogHelper.wrap(callback, data)

        // 2-1. 유효성 검사기 등록
        Validate(callbackWrapper, data).apply {
            addValidator(NotEmptyValidator("reportTypeId", reportTypeId))
        }.also {
            // Exits getReportForm, not just the lambda, when validation fails, so nothing is
            // delegated.
            if (!it.isValid()) return
        }

        // 2-2. 실행을 위임한다.
        ReportManager.getReportForm(
            reportTypeId = reportTypeId!!,
            callback = callbackWrapper,
            metaData = data
        )
    }

    /**
     * 신고를 접수한다.
     *
     * @param targetGameAccountId 신고할 계정(피신고자) 아이디
     * @param reportTypeIds 신고카테고리(예: 욕설, 비방, 도배)에 할당된 id 리스트
     * @param contextMap 신고하려는 악성행위 증거(예: 신고대화, 스크린샷)
     * @param reportFormData 신고와 함께 전달할 추가 데이터
     * @param callback 콜백에서 결과를 전달한다.
     * @param metaData 부가정보를 전달한다.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(JSONException::class)
    fun report(
        targetGameAccountId: String?,
        reportTypeIds: List<String>?,
        contextMap: Map<String, Any?>?,
        reportFormData: Map<String, Any?>?,
        callback: NcCallback?,
        metaData: MetaData? = null
    ) {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "report", NcDomain.NcReport_Report)
        // 1-2. 로그 래핑
        val callbackWrapper = ApiLogHelper.wrap(callback, data)

        // 2-1. 유효성 검사기 등록
        Validate(callbackWrapper, data).apply {
            // reportFormData is nullable and has no validator; it only goes into the log here, and
            // a null value is passed on unchanged.
            setLog("extraData=%s", reportFormData)
            addValidator(NotEmptyValidator("targetGameAccountId", targetGameAccountId))
            // The list itself is checked; its individual ids are not validated here.
            addValidator(NotEmptyValidator("reportTypeIds", reportTypeIds))
            // The validator receives a copy made by toMap() (an empty map when null), while the
            // original contextMap is what ReportManager gets.
            addValidator(NotEmptyValidator("contextMap", contextMap?.toMap() ?: emptyMap()))
        }.also {
            // Exits report on failure, before ReportManager.report is reached.
            if (!it.isValid()) return
        }

        // 2-2. 실행을 위임한다.
        ReportManager.report(
            targetGameAccountId = targetGameAccountId!!,
            reportTypeIds = reportTypeIds!!,
            contextMap = contextMap!!,
            reportFormData = reportFormData,
            callback = callbackWrapper,
            metaData = data
        )
    }

    /**
     * 신고 관련된 첨부파일을 업로드 한다.
     *
     * @param base64EncodedData Base64 인코딩된 데이터
     * @param callback 콜백에서 결과를 전달한다.
     * @param metaData 부가정보를 전달한다.
     */
    @JvmStatic
    @JvmOverloads
    fun uploadAttachmentFile(
        base64EncodedData: String?,
        callback: NcCallback?,
        metaData: MetaData? = null
    ) {
        // 1-1. 데이터 종합
        val data = MetaData.get(metaData)
            .setApiInfo(TAG, "uploadAttachmentFile", NcDomain.NcReport_UploadAttachmentFile)
        // 1-2. 로그 래핑
        val callbackWrapper = ApiLogHelper.wrap(callback, data)

        // 2-1. 유효성 검사기 등록
        Validate(callbackWrapper, data).apply {
            // Only the string is checked; whether it is valid Base64 is not checked here.
            addValidator(NotEmptyValidator("base64EncodedData", base64EncodedData))
        }.also {
            // Exits on failure; the encoded data is passed on unchanged, not decoded here.
            if (!it.isValid()) return
        }

        // 2-2. 실행을 위임한다.
        ReportManager.uploadAttachmentFile(
            base64EncodedData = base64EncodedData!!,
            callback = callbackWrapper,
            metaData = data
        )
    }
}
