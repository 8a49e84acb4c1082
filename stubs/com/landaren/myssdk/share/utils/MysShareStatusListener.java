/*
 * Stand-in for the other community share SDK's status listener (not served here).
 */
package com.landaren.myssdk.share.utils;

public interface MysShareStatusListener {
    void onShareStart();

    void onShareSuccess();

    void onShareCancel();

    void onShareError(int errorCode);
}
