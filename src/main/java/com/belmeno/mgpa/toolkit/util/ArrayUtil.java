/*
 * Joins Integer lists into a separated string.
 */
package com.belmeno.mgpa.toolkit.util;

import java.util.ArrayList;

public class ArrayUtil {
    /**
     * Joins the values with sep, e.g. [1,0,1] and "|" give "1|0|1"; null gives "".
     */
    public static String ItegerArrayToString(ArrayList<Integer> list, String sep) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every item but the first, so one item gives no separator
            // and an empty list gives ""; a null item is written as "null".
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
