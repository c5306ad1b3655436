/*
 * Holds the three text fields of one push-server reply, each set and read through a plain
 * accessor, with nothing checked or converted; toString prints all three in quotes, and a field
 * never set prints as null.
 */
package com.zenrodor.core.net.model;

/** The push server's answer: error_code ("200" when it worked), error_message and result. */
public class BaseNetworkResult {
    private String error_code;
    private String error_message;
    private String result;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "{error_code='" + error_code + "', error_message='" + error_message + "', result='" + result + "'}";
    }
}
