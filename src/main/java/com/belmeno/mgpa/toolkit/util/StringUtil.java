/*
 * String checks and JSON quoting; isEmpty treats only null and "" as empty, while isEmptyChar also
 * trims.
 */
package com.belmeno.mgpa.toolkit.util;

import org.json.JSONObject;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Also true for a string of blanks only, e.g. " ".
     */
    public static boolean isEmptyChar(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * The string as a JSON string literal: quoted, with quotes and control characters escaped.
     */
    public static String quoteJsonString(String str) {
        // Delegates to org.json, so the result can be dropped into hand-built JSON text.
        return JSONObject.quote(str);
    }
}
