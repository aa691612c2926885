/*
 * Singleton entry point for outgoing messages: it saves a message, marks it SENDING and runs an
 * AMSendMessageRunnable on a cached pool. onInit and onDestroy forward to the runnable's static
 * pool.
 */
package com.talrivan.message.chat;

import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.ActionConversationManager;
import com.talrivan.message.utils.AMCallBack;
import com.talrivan.message.utils.IHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.chat.Chat;

/**
 * 
 *@description: 消息处理类
 **/
public class AMessageHandler implements IHandler {

	private static final AMessageHandler me = new AMessageHandler();
	/**
	 * A cached pool starts a new thread whenever none is idle, so the number of concurrent sends
	 * is not capped here.
	 */
	ExecutorService sendThreadPool = Executors.newCachedThreadPool();

	public static AMessageHandler getInstance() {
		return me;

	}

	@Override
	public void onInit() {
		AMSendMessageRunnable.onInit();

	}

	@Override
	public void onDestroy() {
		AMSendMessageRunnable.onDestroy();

	}

	public void sendMessage(ActionMessage message, Chat chat, AMCallBack callBack) {

		// A message already in FAILED status is not saved again; all others are saved before
		// sending.
		if (message.getStatus() != ActionMessage.Status.FAILED) {
			ActionConversationManager.getInstance().saveMessage(message);
		}

		message.status = ActionMessage.Status.SENDING;
		AMSendMessageRunnable sendRunnable = new AMSendMessageRunnable(chat, message, callBack);
		sendThreadPool.execute(sendRunnable);

	}


}
