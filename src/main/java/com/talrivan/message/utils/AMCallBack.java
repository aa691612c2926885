/*
 * Result hooks for one send: success, coded error, progress.
 */
package com.talrivan.message.utils;

/**
 * Description: 发送一条聊天消息的结果回调
 */
public interface AMCallBack {

    void onSuccess();

    void onError(int code, String msg);

    void onProgress(int progress, String status);
}
