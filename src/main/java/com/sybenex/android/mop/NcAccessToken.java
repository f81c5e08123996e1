/*
 * Holds an API token as a fixed Type plus a value string. The Type is set once at construction,
 * while setValue lets the same object carry a renewed value.
 */
package com.sybenex.android.mop;

/**
 * API 요청에 사용하는 토큰. type 의 code 는 JWT 의 "typ" 클레임, value 는 "access_token" 또는 Bearer 값이 된다.
 */
public class NcAccessToken {

    public enum Type {
        APP("app"),
        SESSION("session");

        private final String code;

        Type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final Type type;
    private String value;

    public NcAccessToken(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
