/*
 * Stand-in for the community share SDK's post kinds (not served here).
 */
package com.landaren.hoyolab.share.common.bean;

public enum ShareType {
    MIX, PIC, COMMENT
}
