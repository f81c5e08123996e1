package com.sybenex.android.mop

/**
 * 동의 받으려는 절차에 대한 타입
 */
enum class NcPolicyType(val type: String) {
    /**
     * GDPR 정책
     */
    GDPR("gdpr"),
    /**
     * 알 수 없는 정보
     */
    UNKNOWN("unknown");

    companion object {
        fun toPolicyType(type: String): NcPolicyType {
            // Input is lowercased, so "GDPR" matches gdpr. Unmatched strings give UNKNOWN.
            return values().find { it.type == type.lowercase() } ?: UNKNOWN
        }
    }
}
