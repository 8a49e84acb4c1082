package com.landaRen.support.http;

/** An SDK server's refusal: its retcode and message. */
public class APIException extends RuntimeException {
    /** The server's codes for a guest login refused: the device's guests are full, guests are off. */
    public static final int GUEST_FULL = -3101;
    public static final int GUEST_DISABLE = -3102;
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

    public boolean isGuestFull() {
        return code == GUEST_FULL;
    }

    public boolean isGuestDisable() {
        return code == GUEST_DISABLE;
    }
}
