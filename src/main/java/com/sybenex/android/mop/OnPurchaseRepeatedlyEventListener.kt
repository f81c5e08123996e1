package com.sybenex.android.mop

/**
 * Single-method callback, so one object serves both Kotlin and Java.
 */
interface OnPurchaseRepeatedlyEventListener {
    /**
     * 반복 결제 상품 등록, 업데이트시 발생되는 이벤트를 전달 받기 위한 콜백 인터페이스
     */
    fun onCustomValueEvent(count: Int, expiredTimeString: String)
}
