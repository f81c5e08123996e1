/*
 * Result codes of local tasks, each carrying the int key that ILocalTask methods return, with
 * SUCCESS as 0.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public enum ErrorCode {
    SUCCESS(0),
    ERROR_DATA_INIT_INVALID(1),
    ERROR_PARAM_TASK_INVALID(2),
    ERROR_DATA_DNS_PARSE(3),
    ERROR_HTTP_RESP_NULL(4),
    ERROR_TASK_FAIL_UNKNOWN(5);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
