/*
 * Serializable holder for login options (cancelable, handleable, offered login types,
 * multinational), all fixed at construction, plus a country code chosen later.
 */
package com.sybenex.android.mop;

import java.io.Serializable;
import java.util.List;

public class LoginData implements Serializable {
    private static final String TAG = LoginData.class.getSimpleName();
    private final boolean cancelable;
    private final boolean handleable;
    /**
     * Holds the caller's list reference, so the caller's later changes to that list show through
     * getLoginTypes.
     */
    private final List<String> loginTypes;
    private final boolean multinational;
    /**
     * The only mutable field; it stays null until setSelectedCountryCode is called.
     */
    private String selectedCountryCode;

    public LoginData(boolean cancelable, boolean handleable, List<String> loginTypes, boolean multinational) {
        this.cancelable = cancelable;
        this.handleable = handleable;
        this.loginTypes = loginTypes;
        this.multinational = multinational;
    }

    public boolean getCancelable() {
        return this.cancelable;
    }

    public boolean getHandleable() {
        return handleable;
    }

    public List<String> getLoginTypes() {
        return this.loginTypes;
    }

    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    public boolean isMultinational() {
        return this.multinational;
    }

    public void setSelectedCountryCode(String selectedCountryCode) {
        this.selectedCountryCode = selectedCountryCode;
    }
}
