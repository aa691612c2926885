/*
 * Callbacks for a data request: start, success, returned data, failure code.
 */
package com.talrivan.action.interfaces;

/**
 * Description: 数据请求的回调
 */
public interface DataRequestHandler {

    void onStart();

    void onSuccess();

    void onCallBack(Object... data);

    void onFailure(int code);
}
