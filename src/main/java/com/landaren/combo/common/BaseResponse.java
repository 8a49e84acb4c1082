/*
 * Holds one parsed server reply for ComboNetClient and the callers of its ComboCall.
 */
package com.landaren.combo.common;

/** The SDK server's reply: {"retcode": 0 on success, "message", "data"}. */
public class BaseResponse<T> {
    private Integer retcode;
    private String message;
    private T data;

    public BaseResponse(Integer retcode, String message, T data) {
        this.retcode = retcode;
        this.message = message;
        this.data = data;
    }

    public Integer getRetCode() {
        return retcode;
    }

    public String message() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * A missing retcode (null) counts as failure, and the null check guards the unboxing: retcode
     * 0 is success, while null or -1 are not.
     */
    public boolean isSuccess() {
        return retcode != null && retcode == 0;
    }
}
