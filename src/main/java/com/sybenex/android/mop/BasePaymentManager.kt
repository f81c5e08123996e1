package com.sybenex.android.mop

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.billing.BillingStatus
import com.sybenex.android.mop.internal.EventReceiverHandler
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder

abstract class BasePaymentManager : BaseManager() {

    companion object {
        private val TAG: String = BasePaymentManager::class.java.simpleName
    }

    /**
     * State carried in each handler message: purchases left for the current key including this
     * one, index into goodsKeys, and successes so far.
     */
    internal data class PurchaseRepeatedlyData(val repeatCount: Int, val goodsKeyIndex: Int, val successCount: Int)

    abstract fun getStorePgIds(): List<Int>

    /**
     * 반복 구매 성공 시 콜백 전달할 NcJSONObject 를 반환합니다.
     *
     * @param successCount 성공 횟수
     * @param isCompleted 완료 여부 (반복 횟수나 재화 구매가 모두 끝난 경우 true, 중간 성공한 경우는 false 반환)
     * @param failData 반복 구매 중 실패한 데이터
     *
     * @return 반복 구매의 성공 개수를 전달할 NcJSONObject
     */
    private fun getPurchaseRepeatedlySuccessJsonObject(
        intentData: NcJSONObject,
        successCount: Int, isCompleted: Boolean, failData: NcJSONObject?
    ): NcJSONObject {
        /**
         * Writes into the shared intentData and returns it, so requested_count set earlier stays
         * in the result.
         */
        intentData.put("success_count", successCount)
        intentData.put("is_completed", isCompleted)

        if (failData != null) {
            intentData.put("fail_data", failData)
        }

        return intentData
    }

    /**
     * 공통 에러 체크를 진행합니다.
     *
     * @param callback 해당 요청의 NcCallback
     * @return 에러인 경우 true, 에러가 아닌 경우 false 를 반환합니다.
     */
    fun checkCommonError(
        requestId: Int,
        callback: NcCallback?,
        hasPgIdCheck: Boolean = true,
    ): Boolean {
        LogUtils.d(TAG, "check common error")

        if (!NcPlatformSdk.isInitialized()) {
            sendInitializeError(requestId, NcError.Error.NOT_INITIALIZED, callback)
            return true
        }

        // A missing or empty session is treated as logged out and reported through the callback.
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(requestId, callback)
            return true
        }

        // Callers pass false to skip the store pg id check.
        if (hasPgIdCheck) {
            val pgId = NcEnvironment.get().getPgId()

            if (!getStorePgIds().contains(pgId)) {
                callback?.let {
                    val data = NcResultBuilder.buildError(requestId, NcError.Error.INVALID_PG_ID)
                    it.onCompleted(data)
                }

                return true
            }
        }

        return false
    }

    /**
     * 재화를 반복 구입 처리합니다.
     * 반복 구입 처리는 아래와 같이 처리합니다.
     * goodsKeys[0] goodsKey 구입 repeatCount 만큼 반복 구입
     * goodsKeys[1] goodsKey 구입 repeatCount 만큼 반복 구입
     * ...
     *
     * @param goodsKeys 구매할 재화 리스트
     * @param repeatCount 반복 횟수
     */
    fun internalPurchaseRepeatedlyPayment(
        goodsKeys: ArrayList<String>,
        repeatCount: Int,
        purchaseFunction: (goodsKeyIndex: Int, callback: NcCallback) -> Unit,
        callback: NcCallback,
        meta: MetaData,
        needSendEventLog: Boolean,
    ) {
        val intentData = NcJSONObject()
        // Total purchases planned, e.g. 3 keys with repeatCount 2 gives 6.
        intentData.put("requested_count", goodsKeys.size * repeatCount)

        // Purchases run one after another on this thread. The next message is posted only after
        // the previous purchase succeeds, so goodsKeys[0] is bought repeatCount times, then
        // goodsKeys[1], and so on.
        val handlerThread = HandlerThread("BillingClientHandlerThread").apply { start() }
        val handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                if (msg.obj is PurchaseRepeatedlyData) {
                    val data = msg.obj as PurchaseRepeatedlyData
                    // Decremented before buying, so 0 means this is the last purchase for the
                    // current key.
                    val nextRepeatCount = data.repeatCount - 1
                    val goodsKeyIndex = data.goodsKeyIndex
                    val currentSuccessCount = data.successCount

                    purchaseFunction.invoke(goodsKeyIndex, NcCallback { result ->
                        if (result.hasError()) {
                            // 반복 구매 도중 에러가 발생했을 경우 이전에 반복 구매 내역이 존재하는 경우
                            // 성공 데이터를 전달합니다.
                            // 반복 구매에 한 번도 성공하지 않은 경우는 에러 결과 전달
                            if (currentSuccessCount > 0) {
                                // After at least one success, a failure is reported as success
                                // with is_completed false and the error in fail_data. No further
                                // purchase is posted.
                                val result = NcResultBuilder.buildSuccess(
                                    getPurchaseRepeatedlySuccessJsonObject(
                                        intentData, currentSuccessCount, false, result.getError()
                                    )
                                )

                                sendCallbackNcResult(result, callback, true)
                            } else {
                                // With no earlier success, the purchase error itself is returned.
                                sendCallbackNcResult(result, callback, true)
                            }
                        } else {
                            val newSuccessCount = currentSuccessCount + 1
                            // 구매가 성공 했을 경우, nextRepeatCount 가 0 보다 크면 반복 구매를 처리합니다.
                            if (nextRepeatCount > 0) { // 다음 반복 구매
                                val message = obtainMessage()
                                message.obj = PurchaseRepeatedlyData(nextRepeatCount, goodsKeyIndex, newSuccessCount)

                                sendMessage(message)
                            } else {
                                // E.g. with 2 keys at index 1 there is no next key, so the run
                                // completes.
                                if (goodsKeys.size > goodsKeyIndex + 1) { // 다음 재화 구매
                                    val message = obtainMessage()
                                    // The repeat count resets to the full repeatCount for each new
                                    // key.
                                    message.obj = PurchaseRepeatedlyData(repeatCount, goodsKeyIndex + 1, newSuccessCount)

                                    sendMessage(message)
                                } else { // 마지막 반복 구매
                                    val successResult = NcResultBuilder.buildSuccess(
                                        getPurchaseRepeatedlySuccessJsonObject(
                                            intentData, newSuccessCount, true, null
                                        )
                                    )

                                    sendCallbackNcResult(successResult, callback, true)
                                }
                            }
                            // Sent for every successful purchase, whether or not more purchases
                            // follow.
                            EventReceiverHandler.onReceive(
                                1,
                                meta.getApiDomain(),
                                result.getData(),
                                needSendEventLog
                            )
                        }
                    })
                }
            }
        }

        // 반복 횟수가 0번 이하인 경우는 성공 처리합니다.
        if (repeatCount > 0) {
            val message = Message.obtain(handler, 0)
            message.obj = PurchaseRepeatedlyData(repeatCount, 0, 0)

            handler.sendMessage(message)
        } else {
            // No purchase runs, and the success result carries no counts.
            sendCallbackNcResult(NcResultBuilder.buildSuccess(), callback, true)
        }
    }

    fun sendCallbackNcResult(ncResult: NcResult, callback: NcCallback?,
                             isForcePurchaseRepeatedly: Boolean = false) {
        // Both flags are reset before the callback runs.
        if (BillingStatus.getInstance().isRunning) {
            BillingStatus.getInstance().isRunning = false
        }

        // The repeated-purchase state is cleared only when forced, so a plain result sent during a
        // repeated run does not end it.
        if (isForcePurchaseRepeatedly && BillingStatus.getInstance().isPurchaseRepeatedlyRunning) {
            BillingStatus.getInstance().isPurchaseRepeatedlyRunning = false
            BillingStatus.getInstance().purchaseRepeatedlyRunningMethod = null
        }

        callback?.onCompleted(ncResult)
    }
}
