/*
 * Single-method listener, called once per delivered ActionMessage.
 */
package com.talrivan.message.core;

import com.talrivan.message.db.ActionMessage;

/**
 * Description: 收到新聊天消息的监听
 */
public interface OnEvent {

    void onEvent(ActionMessage message);
}
