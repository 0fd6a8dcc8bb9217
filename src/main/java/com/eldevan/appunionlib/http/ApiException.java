/*
 * Checked exception that carries a numeric code alongside its message; the code is read back with
 * getCode.
 */
package com.eldevan.appunionlib.http;

public class ApiException extends Exception {
    private int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
