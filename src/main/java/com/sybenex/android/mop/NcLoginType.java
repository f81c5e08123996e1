/*
 * Lists the supported login types, each with a string code, and resolves a code back to its
 * constant through a read-only map that is filled once when the enum loads.
 */
package com.sybenex.android.mop;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum NcLoginType {
    Unknown("unknown"),
    Guest("guest"),
    Plaync("plaync"),
    Google("google"),
    Facebook("facebook"),
    Twitter("twitter"),
    Appleid("appleid"),
    Line("line"),
    Vk("vk"),
    Beanfun("gamania"),
    NpPhone("np_phone"),
    NpEmail("np_email"),
    NpAccount("np:account"),
    Nct("nct"),
    Ncj("ncj"),
    PlayStation("psn"),
    XBox("xbox"),
    Steam("steam"),
    Nintendo("nintendo"),
    Np("np");

    String code;
    private static final Map<String, NcLoginType> valuesMap;


    static {
        Map<String, NcLoginType> map = new ConcurrentHashMap<>();

        for (NcLoginType o : NcLoginType.values()) {
            map.put(o.code, o);
        }
        valuesMap = Collections.unmodifiableMap(map);
    }

    NcLoginType(String code) {
        this.code = code;
    }

    /**
     * Returns null for a null code or any code that has no constant; for example, "gamania"
     * resolves to Beanfun.
     */
    public static NcLoginType get(String code) {
        if (code == null) {
            return null;
        }
        return valuesMap.get(code);
    }

    public String getCode() {
        return this.code;
    }
}
