package com.talrivan.message.chat;

import android.os.Parcelable;

/***
 * @description : 消息基类
 */
public abstract class MessageBody implements Parcelable {

}
