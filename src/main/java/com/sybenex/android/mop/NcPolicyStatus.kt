/*
 * Holds the integer codes for consent given (1) and not given (0).
 */
package com.sybenex.android.mop

object NcPolicyStatus {
    /**
     * 동의함
     */
    const val STATUS_CONSENT = 1
    /**
     * 미동의
     */
    const val STATUS_NOT_CONSENT = 0
}
