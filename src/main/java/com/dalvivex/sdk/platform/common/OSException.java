package com.dalvivex.sdk.platform.common;

/** A failure of the overseas SDK's own flows, with an error code (-1 when there is none). */
public class OSException extends Exception {
    private final int code;

    public OSException(String message) {
        this(-1, message);
    }

    public OSException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
