package com.landaRen.support.http;

/** An SDK server's refusal: its retcode and message. */
public class APIException extends RuntimeException {
    private final int code;

    public APIException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The server's message, to show the player. */
    public String getDescrible() {
        return getMessage();
    }
}
