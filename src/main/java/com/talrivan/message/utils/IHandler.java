/*
 * Two lifecycle hooks an implementing handler provides, for setup and teardown.
 */
package com.talrivan.message.utils;

/**
 * Description: 消息处理类的生命周期
 */
public interface IHandler {

    void onInit();

    void onDestroy();
}
