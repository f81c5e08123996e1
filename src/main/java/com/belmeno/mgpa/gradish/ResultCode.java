/*
 * Outcomes shared by ConfigLoader and ConfigParser. Each carries a short description that the
 * loader writes to its log.
 */
package com.belmeno.mgpa.gradish;

/**
 * Outcome of loading or parsing the cloud config.
 */
public enum ResultCode {
    VMP_SUCCESS("success"),
    VMP_URL_NOT_SET("config url is not set"),
    VMP_NETWORK_ERROR("network error"),
    VMP_HTTP_ERROR("server answered with an error status"),
    VMP_PARSE_ERROR("config content is invalid");

    private final String description;

    ResultCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
