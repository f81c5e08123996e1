/*
 * Immutable name and value pair for an HTTP header. Equality compares both fields with
 * TextUtils.equals, which treats two nulls as equal. The hash combines the two field hashes with a
 * multiplier of 31, so equal headers hash alike.
 */
package com.sybenex.android.volley;

import android.text.TextUtils;

public final class Header {
    private final String mName;
    private final String mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }
    
    public final String getName() {
        return mName;
    }

    public final String getValue() {
        return mValue;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Header header = (Header) o;
        return TextUtils.equals(mName, header.mName) && TextUtils.equals(mValue, header.mValue);
    }

    @Override
    public int hashCode() {
        int result = mName.hashCode();
        // For a name hash h1 and a value hash h2, the result is 31 * h1 + h2.
        result = 31 * result + mValue.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Header[name=" + mName + ",value=" + mValue + "]";
    }
}
