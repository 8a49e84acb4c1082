package com.dalvivex.sdk.platform.entity;

/**
 * The server's answer to a login code request: the action the code is for ("Login" for a known
 * number, "Register" for a new one), which the login sends back with the code.
 */
public class LoginOrRegistCaptchaResp {
    private String action;

    public String getAction() {
        return action;
    }
}
