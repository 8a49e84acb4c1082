/*
 * Stand-in for the community share SDK's status listener (not served here).
 */
package com.landaren.hoyolab.share.core.listener;

public interface HoYoShareStatusListener {
    void onShareStart();

    void onShareSuccess();

    void onShareCancel();

    void onShareError(int errorCode);
}
