/*
 * Turns raw consent status integers into enum values.
 */
package com.sybenex.android.mop

/**
 * 동의에 대한 값
 */
enum class NcPolicyConsentValue(val status: Int) {
    /**
     * 동의함
     */
    YES(NcPolicyStatus.STATUS_CONSENT),
    /**
     * 동의안함
     */
    NO(NcPolicyStatus.STATUS_NOT_CONSENT),
    /**
     * 알수없음
     */
    UNKNOWN(2);

    companion object {
        fun toPolicyConsentValue(status: Int): NcPolicyConsentValue {
            // Returns the first entry whose status matches, and any unmatched value such as 7
            // falls back to UNKNOWN.
            return values().find { it.status == status } ?: UNKNOWN
        }
    }
}
