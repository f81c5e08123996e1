package com.sybenex.android.mop

import com.sybenex.android.mop.apigate.NcJSONObject

/**
 * 결과와 함께 커스텀 데이터를 전달하는 Callback 입니다.
 */
interface NcCustomDataCallback {
    /**
     * data defaults to null, so implementations must handle a result without custom data.
     */
    fun onCompleted(result: NcResult, data: NcJSONObject? = null)
}
