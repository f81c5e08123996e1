package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;
import java.util.Map;

/**
 * Static NLP entry points. Each overload without MetaData delegates with null.
 */
public class NcNlp {

    private static final String TAG = "NcNlp";

    /**
     * Check health of board server for NLP service.
     * @param callback It will be called with detected health result.
     */
    @Deprecated
    public static void checkHealth(NcCallback callback) {
        checkHealth(callback, null);
    }

    /**
     * request to MOP for translating chat message.
     * @param requestId Request unique ID.
     * @param targetLang Language code to translate.
     * @param gameCode Game code.
     * @param sourceTitle Title of source message.
     * @param sourceContent Content of source message.
     * @param callback It will be called with translated result.
     */
    public static void translateText(String requestId, String targetLang, String gameCode,
                                     String sourceTitle, String sourceContent, NcCallback callback) {
        translateText(requestId, targetLang, gameCode, sourceTitle, sourceContent, callback, null);
    }

    /**
     * request to MOP for transliterating character's name.
     * @param characterNames List of character's name to be translated.
     * @param targetLang Language code to translate.
     * @param extraData Extended data for NLP service.
     * @param callback It will be called with transliterated result.
     */
    public static void transliterateCharacterName(List<String> characterNames, String targetLang,
                                                  Map<String, Object> extraData, NcCallback callback) {
        transliterateCharacterName(characterNames, targetLang, extraData, callback, null);
    }

    /**
     * Check health of board server for NLP service.
     * @param callback It will be called with detected health result.
     * @param metaData It can be set <code>MetaData</code>.
     */
    @Deprecated
    public static void checkHealth(NcCallback callback, MetaData metaData) {
        // API info is set first so the wrapped callback and the validator work with the tagged
        // metaData.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkHealth", NcDomain.NcNlp_CheckHealth);
        callback = ApiLogHelper.wrap(callback, metaData);

        // No validators are added, so no parameter is checked. If the check fails, no request is
        // sent.
        Validate v = new Validate(callback, metaData);
        if (!v.isValid()) {
            return;
        }

        // A null URL is passed here. The url overload below forwards the caller's value.
        NlpManager.get().checkBoardServerHealth(null, callback, metaData);
    }

    public static void translateText(String requestId, String targetLang, String gameCode,
                                     String sourceTitle, String sourceContent,
                                     NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "translateText", NcDomain.NcNlp_TranslateText);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate v = new Validate(callback, metaData);
        // sourceTitle is only logged, not validated, so it may be empty.
        v.setLog("sourceTitle=%s", sourceTitle);
        v.addValidator(new NotEmptyValidator("requestId", requestId));
        v.addValidator(new NotEmptyValidator("targetLang", targetLang));
        v.addValidator(new NotEmptyValidator("gameCode", gameCode));
        v.addValidator(new NotEmptyValidator("sourceContent", sourceContent));
        if (!v.isValid()) {
            return;
        }

        NlpManager.get().translateText(requestId, targetLang, gameCode, sourceTitle, sourceContent, callback, metaData);
    }

    public static void transliterateCharacterName(List<String> characterNames, String targetLang,
                                                  Map<String, Object> extraData, NcCallback callback,
                                                  MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "transliterateCharacterName", NcDomain.NcNlp_TransliterateCharacterName);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate v = new Validate(callback, metaData);
        // extraData is only logged and may be null.
        v.setLog("extraData=%s", extraData);
        // The name list must be non-empty. Its entries are not checked.
        v.addValidator(new NotEmptyValidator("characterNames", characterNames));
        v.addValidator(new NotEmptyValidator("targetLang", targetLang));
        if (!v.isValid()) {
            return;
        }

        NlpManager.get().transliterateCharacterName(characterNames, targetLang, extraData, callback, metaData);
    }

    /**
     * The url is not validated, and null reaches NlpManager just as in the deprecated overload.
     */
    public static void checkHealth(String url, NcCallback callback) { checkHealth(url, callback, null); }
    public static void checkHealth(String url, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkHealth", NcDomain.NcNlp_CheckHealth);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate v = new Validate(callback, metaData);
        if (!v.isValid()) {
            return;
        }

        NlpManager.get().checkBoardServerHealth(url, callback, metaData);
    }
}
