/*
 * Turns an SDK error code and an HTTP status into a user-facing message for login failures.
 * getAuthText first asks getCommonError for a message covering cancellation, network, maintenance
 * and proxy-style failures; only when that yields nothing does it consult its own table of login
 * codes, ending in a generic login-failure text. Every message is read by resource name through
 * the SDK application context, and most take NcError.getDisplayError(errorCode, httpStatus) as a
 * format argument so the shown text can include the code.
 */
package com.sybenex.android.mop.utils

import android.text.TextUtils

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk

/**
 * Holds no state; every call reads strings afresh through NcPlatformSdk.getApplicationContext().
 */
internal object ErrorMessageUtils {

    /**
     * Returns the message for errors that are not specific to login, or null when the code matches
     * none of them. Branches are tested top to bottom and the first match wins, so a code equal to
     * one of the NcError constants is handled by that constant's branch even if a later literal
     * matches too.
     */
    private fun getCommonError(errorCode: Int, httpStatus: Int): String? {
        val error: String?
        when {
            errorCode == NcError.Error.USER_CANCELED.errorCode -> {
                error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_user_cancelled", NcError.getDisplayError(errorCode, httpStatus))
            }
            errorCode == NcError.Error.NETWORK_ERROR.errorCode -> {
                error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_server_disconnected", NcError.getDisplayError(errorCode, httpStatus))
            }
            errorCode == NcError.Error.NETWORK_NO_CONNECTION.errorCode -> {
                error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_Failed_to_connect_to_the_server", NcError.getDisplayError(errorCode, httpStatus))
            }
            errorCode == NcError.Error.NETWORK_TIMEOUT.errorCode -> {
                error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_Failed_to_connection_timed_out", NcError.getDisplayError(errorCode, httpStatus))
            }
            errorCode == 49 -> {
                error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_you_have_no_authorization", NcError.getDisplayError(errorCode, httpStatus))
            }
            errorCode == 167 -> {
                error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_system_is_under_maintenance", NcError.getDisplayError(errorCode, httpStatus))
            }
            else -> when (NcError.Error.getError(errorCode)) {
                NcError.Error.SERVICE_UNAVAILABLE,
                NcError.Error.CIRCUIT_BREAKING,
                NcError.Error.GATEWAY_TIMEOUT -> {
                    error = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_envoy_proxy_error_0", NcError.getDisplayError(errorCode, httpStatus))
                }
                else -> {
                    // Null here is what tells getAuthText to use its login table.
                    error = null
                }
            }
        }
        return error
    }

    /**
     * Builds the message for a failed login, used by DialogUtils.showLoginFailView. Example: if
     * getCommonError(3720, 0) returns null, the table below gives the ncmop_game_banned string
     * formatted with NcError.getDisplayError(3720, 0).
     */
    @JvmStatic
    fun getAuthText(errorCode: Int, httpStatus: Int): String? {
        val commonError = getCommonError(errorCode, httpStatus)
        // Login-specific messages apply only when no common error message exists
        if (TextUtils.isEmpty(commonError)) {
            val text: String?
            when {
                // First match wins again: NOT_SUPPORTED_LOGIN_TYPE, BROWSER_NOT_FOUND and
                // STEPUP_FAILED are checked after the numeric literals, so a constant sharing a
                // value with one of those literals would get the literal's text.
                errorCode == 3002 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_account_not_found", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 11 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_invalid_password", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3719 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_banned", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3720 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_game_banned", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3713 || errorCode == 3799 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_accs_permission_denied", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3717 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_limited_age", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 8802 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_member_under_age_14", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3718 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_need_game_agreement", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3716 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_double_login", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3721 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_not_allowed_ip", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3790 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_app_not_allowed_ip", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3320 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_need_email_validated", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3765 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_tentative_user", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3766 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_dormant_user", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3764 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_user_of_withdrawal", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3010 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_key_not_found", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3349 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_home_dc_login_required", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 3746 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_accs_permission_banned", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 20502 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_fail_xbox_profile_not_found", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 20503 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_fail_xbox_age_info_not_found", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == 7620 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_fail_nintendo_association_not_found", NcError.getDisplayError(errorCode, httpStatus))
                }
                // These four codes share the ncmop_simple_login_error_0 text and, unlike the other
                // branches, pass no format argument.
                errorCode == 3018 || errorCode == 3101 || errorCode == 3102 || errorCode == 3100 -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_simple_login_error_0")
                }
                // Uses the same resource key as the branch above but does supply the display-error
                // argument.
                errorCode == NcError.Error.NOT_SUPPORTED_LOGIN_TYPE.errorCode -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_simple_login_error_0", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == NcError.Error.BROWSER_NOT_FOUND.errorCode -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_browser_not_found_error", NcError.getDisplayError(errorCode, httpStatus))
                }
                errorCode == NcError.Error.STEPUP_FAILED.errorCode -> {
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_fail_stepup", NcError.getDisplayError(errorCode, httpStatus))
                }
                else -> {
                    // Any code reaching this table that is not listed, including unknown ones,
                    // gets the generic login-failure text.
                    text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_sa_login_fail_desc", NcError.getDisplayError(errorCode, httpStatus))
                }
            }
            return text
        }
        // Reached only when getCommonError produced a non-empty message.
        return commonError
    }
}
