/*
 * Exposes backup-auth operations as static calls with a callback and MetaData. The start calls
 * need only an auth type. The finish calls also need the session string produced by the earlier
 * flow. Every call tags the MetaData with its own API name and domain, wraps the callback so the
 * result is logged, and runs a Validate. The request reaches BackupAuthManager only if isValid
 * passes, and the manager then completes the wrapped callback.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * Static backup-auth API entry points. Each one tags the MetaData, wraps the callback for logging,
 * validates, then hands off to BackupAuthManager (which takes the session first for the finish
 * calls).
 */
public class NcBackupAuth {
    private static final String TAG = NcBackupAuth.class.getSimpleName();

    /**
     * Private constructor, so only the static calls are used.
     */
    private NcBackupAuth() {}

    public static void finishBackupAuthAuthentication(String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData metaData) {
        // Tagging then wrapping happens in this order in every method here, so the logging wrapper
        // always receives MetaData that carries the API name and domain.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "finishBackupAuthAuthentication", NcDomain.NcBackupAuth_FinishBackupAuthAuthentication);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The log format holds authType and authParams only, so session is validated but never
        // written to the log.
        validate.setLog("authType=%s, authParams=%s", authType, authParams);
        // Both authType and session must be non-empty, while authParams goes to the manager
        // without any check.
        validate.addValidator(new NotEmptyValidator("authType", authType));
        validate.addValidator(new NotEmptyValidator("session", session));
        if (!validate.isValid()) {
            return;
        }

        // Reached only after both checks pass, so the manager never gets an empty session or
        // authType from this call.
        BackupAuthManager.get().finishBackupAuthAuthentication(session, authType, authParams, callback, metaData);
    }

    public static void finishBackupAuthRegistration(String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "finishBackupAuthRegistration", NcDomain.NcBackupAuth_FinishBackupAuthRegistration);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Same log and checks as the authentication finish; only the domain and the manager method
        // differ.
        validate.setLog("authType=%s, authParams=%s", authType, authParams);
        validate.addValidator(new NotEmptyValidator("authType", authType));
        validate.addValidator(new NotEmptyValidator("session", session));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().finishBackupAuthRegistration(session, authType, authParams, callback, metaData);
    }

    public static void finishBackupAuthUnregistration(String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "finishBackupAuthUnregistration", NcDomain.NcBackupAuth_finishBackupAuthUnregistration);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // A third copy of the finish checks, in which an empty session or authType stops the call
        // before the manager is reached.
        validate.setLog("authType=%s, authParams=%s", authType, authParams);
        validate.addValidator(new NotEmptyValidator("authType", authType));
        validate.addValidator(new NotEmptyValidator("session", session));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().finishBackupAuthUnregistration(session, authType, authParams, callback, metaData);
    }

    public static void getAuthTypeInfo(String authType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAuthTypeInfo", NcDomain.NcBackupAuth_GetAuthTypeInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Only authType is checked, and no log format is set for this call.
        validate.addValidator(new NotEmptyValidator("authType", authType));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().getAuthTypeInfo(authType, callback, metaData);
    }

    public static void getAuthTypes(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAuthTypes", NcDomain.NcBackupAuth_GetAuthTypes);
        callback = ApiLogHelper.wrap(callback, metaData);

        // There are no parameters to check, yet isValid still runs, so this call goes through the
        // same gate as the rest.
        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        BackupAuthManager.get().getAuthTypes(callback, metaData);
    }

    public static void startBackupAuthAuthentication(String authType, Map<String, Object> authParams, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "startBackupAuthAuthentication", NcDomain.NcBackupAuth_StartBackupAuthAuthentication);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The start calls take no session: only authType is checked, and authParams is logged and
        // passed on unvalidated.
        validate.setLog("authType=%s, authParams=%s", authType, authParams);
        validate.addValidator(new NotEmptyValidator("authType", authType));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().startBackupAuthAuthentication(authType, authParams, callback, metaData);
    }

    public static void startBackupAuthRegistration(String authType, Map<String, Object> authParams, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "startBackupAuthRegistration", NcDomain.NcBackupAuth_StartBackupAuthRegistration);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Same log and check as startBackupAuthAuthentication; only the domain and manager method
        // differ.
        validate.setLog("authType=%s, authParams=%s", authType, authParams);
        validate.addValidator(new NotEmptyValidator("authType", authType));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().startBackupAuthRegistration(authType, authParams, callback, metaData);
    }

    public static void startBackupAuthUnregistration(String authType, Map<String, Object> authParams, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "startBackupAuthUnregistration", NcDomain.NcBackupAuth_startBackupAuthUnregistration);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Same pattern again, handed to the unregistration start on the manager.
        validate.setLog("authType=%s, authParams=%s", authType, authParams);
        validate.addValidator(new NotEmptyValidator("authType", authType));
        if (!validate.isValid()) {
            return;
        }

        BackupAuthManager.get().startBackupAuthUnregistration(authType, authParams, callback, metaData);
    }
}
