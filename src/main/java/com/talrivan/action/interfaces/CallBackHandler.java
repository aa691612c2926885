/*
 * Single-method callback that reports back one int code.
 */
package com.talrivan.action.interfaces;

/**
 * Description: 通用的int回调
 */
public interface CallBackHandler {

    void onCallBack(int code);
}
