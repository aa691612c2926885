/*
 * Sends one ActionMessage over XMPP through Smack. run marks the message SENDING and routes by
 * type. TXT and DRAMA send the body as is; IMAGE and VOICE first upload the body file (upload type
 * 1 or 2) and send the returned path. sendMessage logs in again from cached credentials when no
 * connection exists, and fails the message when it is not connected, not authenticated or not
 * connectOk. Otherwise it sends to the message's toId, waits briefly on a per-message lock, then
 * marks the message SENT. Each outcome writes the status to ActionChatDb and notifies callBack;
 * failures report -1 and "SEND EXCEPTION".
 */
package com.talrivan.message.chat;

import android.text.TextUtils;

import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.message.db.ActionChatDb;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.utils.AMCallBack;
import com.talrivan.message.utils.FileUploadCallBack;
import com.talrivan.message.utils.FilesUploadUtil;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/*
 *@description: 消息发送的任务类
 **/
public class AMSendMessageRunnable implements Runnable {

	private Chat mchat;
	private ActionMessage actionMessage;
	private AMCallBack callBack;
	/**
	 * Registered in errorMsgWaitLocks under the msgId during the short wait after sending.
	 */
	private Object errorWaitLock = new Object();

	/**
	 * Package-visible and static, so any code in the package can look up a pending send's lock by
	 * msgId; entries exist only during that wait.
	 */
	static Hashtable<String, Object> errorMsgWaitLocks = new Hashtable<String, Object>();
	private static ConcurrentLinkedQueue<AMSendMessageRunnable> pendingMsgQueue = new ConcurrentLinkedQueue<AMSendMessageRunnable>();
	/**
	 * onInit replaces this pool without shutting down the previous one; onDestroy calls
	 * shutdownNow, which interrupts running tasks.
	 */
	private static ExecutorService sendThreadPool = Executors.newFixedThreadPool(3);

	public AMSendMessageRunnable(Chat chat, ActionMessage message, AMCallBack callback) {
		mchat = chat;
		actionMessage = message;
		callBack = callback;
	}

	@Override
	public void run() {

		actionMessage.status = ActionMessage.Status.SENDING;
		// A type not listed leaves the status at SENDING and sends nothing.
		switch (actionMessage.getType()) {
		case TXT:
			sendMessageXmpp(actionMessage);
			break;
		case DRAMA:
			sendMessageXmpp(actionMessage);
			break;
		case IMAGE:
			sendImageMessageXmpp(actionMessage);
			break;
		case VOICE:
			sendVoiceMessageXmpp(actionMessage);
			break;
		}

	}

	private void sendVoiceMessageXmpp(final ActionMessage actionMessage) {
		sendMessageXmpp(actionMessage, true, 2);
	}

	private void sendImageMessageXmpp(final ActionMessage actionMessage) {
		sendMessageXmpp(actionMessage, true, 1);
	}
	public static void onInit() {
		sendThreadPool = Executors.newFixedThreadPool(3);
	}

	public static void onDestroy() {
		try {
			sendThreadPool.shutdownNow();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void sendMessageXmpp(final ActionMessage amessage, boolean fileUpload, int type) {
		
		final Message message = new Message();
		// Metadata travels as Jive properties, and enums are sent as ordinals, so the receiver
		// must use the same enum order.
		JivePropertiesManager.addProperty(message, "msgId", amessage.getMsgId());
		JivePropertiesManager.addProperty( message, "playId", amessage.getPlayId() );
		JivePropertiesManager.addProperty(message, "whoSpeak", amessage.getWhoSpeak().ordinal());
		JivePropertiesManager.addProperty(message, "chatType", amessage.getChatType().ordinal());
		JivePropertiesManager.addProperty(message, "msgType", amessage.getType().ordinal());
		JivePropertiesManager.addProperty(message, "msgTime", amessage.getMsgTime());
		JivePropertiesManager.addProperty(message, "length", amessage.getLength());
		JivePropertiesManager.addProperty(message, "size", amessage.getSize());
		JivePropertiesManager.addProperty(message, "nickName", amessage.getNickName());
		
		if (fileUpload) {
			// 文件上传
			FilesUploadUtil.upload(amessage.getMsgbody(), type, new FileUploadCallBack() {

				@Override
				public void onSuccess(String filePath) {
					message.setBody(filePath);
					sendMessage(message, amessage);
				}

				@Override
				public void onFailure(int errorCode) {
					// The upload error code is not passed on; callers always get -1.
					amessage.status = ActionMessage.Status.FAILED;
					updateMsgState(amessage);
					if (callBack != null) {
						callBack.onError(-1, "SEND EXCEPTION");
					}
				}
			});
		} else {
			// 直接发送
			message.setBody(amessage.getMsgbody());
			sendMessage(message, amessage);
		}

	}

	private void sendMessage(Message message, final ActionMessage amessage) {

		try {
			// With no connection but a cached user name, it reruns application onCreate, then
			// splits the name at "@": "u@host" gives init("host") and login("u", password). A name
			// without "@" throws here and is reported as a failure below.
			if(AMChatManager.getInstance().connection == null){
				String userName = ActionCache.getInstance().getIMUserName();
				String passWord = ActionCache.getInstance().getIMPassWord();
				if(!TextUtils.isEmpty(userName)){
					BaseApplication.getInstannce().onCreate();
					AMChatManager.getInstance().init(userName.split("@")[1]);
					AMChatManager.getInstance().login(userName.split("@")[0], passWord);
				}
			}
			
			
			
			if (AMChatManager.getInstance().connection != null && !AMChatManager.getInstance().isConnected()) {
				amessage.status = ActionMessage.Status.FAILED;
				updateMsgState(amessage);
				if (callBack != null) {
					callBack.onError(-1, "SEND EXCEPTION");
				}
				return;
			} else if (AMChatManager.getInstance().connection != null && !AMChatManager.getInstance().isAuthenticated()) {
				amessage.status = ActionMessage.Status.FAILED;
				updateMsgState(amessage);
				if (callBack != null) {
					callBack.onError(-1, "SEND EXCEPTION");
				}
				return;
			}else if(AMChatManager.getInstance().connection !=null && !AMChatManager.getInstance().connectOk){
				amessage.status = ActionMessage.Status.FAILED;
				updateMsgState(amessage);
				if (callBack != null) {
					callBack.onError(-1, "SEND EXCEPTION");
				}
				return;
			}
			
			ChatManager chatManager = ChatManager.getInstanceFor(AMChatManager.getInstance().connection);
			// An empty target id fails the message before any chat is created.
			if(TextUtils.isEmpty(amessage.getToId())){
				amessage.status = ActionMessage.Status.FAILED;
				updateMsgState(amessage);
				if (callBack != null) {
					callBack.onError(-1, "SEND EXCEPTION");
				}
				return;
			}
			Chat chat = chatManager.createChat(amessage.getToId());
			
			
			message.setFrom(ActionCache.getInstance().getIMUserName());
			
			
			chat.sendMessage(message);
			// The lock is registered right after sending, then the thread waits at most 50 ms.
			// Whether notified or timed out, the entry is removed and the message is marked SENT.
			addErrorMsgWaitLock(amessage.getMsgId(), errorWaitLock);
			synchronized (errorWaitLock) {
				errorWaitLock.wait(50);
				errorMsgWaitLocks.remove(amessage.getMsgId());
			}
			amessage.status = ActionMessage.Status.SENT;
			updateMsgState(amessage);
			if (callBack != null) {
				callBack.onSuccess();
			}
			
		} catch (Exception e) {
			amessage.status = ActionMessage.Status.FAILED;
			updateMsgState(amessage);
			if (callBack != null) {
				callBack.onError(-1, "SEND EXCEPTION");
			}
			e.printStackTrace();
		}
	}

	private void sendMessageXmpp(final ActionMessage amessage) {
		sendMessageXmpp(amessage, false, 0);

	}

	private void updateMsgState(ActionMessage amessage) {
		
		// The message is converted with tranformToAMessage before the status update is stored.
		ActionChatDb.getInstance().updateMsgStatus(ActionMessage.tranformToAMessage(amessage));
	}

	static void addErrorMsgWaitLock(String msgId, Object errorLock) {
		errorMsgWaitLocks.put(msgId, errorLock);
	}

}
