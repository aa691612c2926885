/*
 * Message ids are random UUID strings, so no shared counter or server is needed.
 */
package com.talrivan.message.utils;

import java.util.UUID;

/**
 * Description: 消息工具类
 */
public class AMMessageUtils {

    /**
     * 生成唯一的消息id
     */
    public static String getUniqueMessageId() {
        return UUID.randomUUID().toString();
    }
}
