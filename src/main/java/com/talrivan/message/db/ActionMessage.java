/*
 * Models one chat message in memory and carries it between the XMPP layer and the stored
 * `AMessage` form. Three factories build the kinds of message the app handles: outgoing
 * (`createSendMessage`), incoming stanzas (`createReceivedMessage`) and local push notices
 * (`createReceivedPushMessage`). `tranformToAMessage` flattens the enums to their ordinals for
 * storage. Equality and hashing go by `msgId`, so hash-based collections treat two objects with
 * the same id as one message.
 */
package com.talrivan.message.db;

import com.talrivan.action.cache.ActionCache;
import com.talrivan.message.core.AMessage;
import com.talrivan.message.utils.AMMessageUtils;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * 消息基类
 * 
 */
public class ActionMessage implements Serializable{


	private static final long serialVersionUID = -4209308983102146377L;
	/**
	 * The ordinals of these enums are what `tranformToAMessage` stores, so adding or reordering
	 * constants changes the meaning of saved values; for example `Type.IMAGE` is stored as 1 and
	 * `ChatType.GroupChat` as 1.
	 */
	public enum Direct {SEND, RECEIVE};
	public enum Status {CREATE, SENDING, SENT, FAILED};
	public enum Type {TXT, IMAGE, VOICE, VIDEO, DRAMA,SYSTEM};
	public enum ChatType  {Chat,GroupChat,ChatRoom};
	public enum WhoSpeak{ACTOR,ME};
	
	// 消息方向
	public Direct direct;
	// 消息状态
	public Status status;
	public Type type;
	//消息时间
	private long msgTime;
	//消息id
	private String msgId;
	//消息的发送人
	private String fromId;
	//播放的id
	private int playId;
	//是否播放了
	private int islistened;
	//消息内容
	private String msgbody;
	//聊天类型
	public ChatType chatType;
	//当前user
	private String ownerId;
	//消息接收人
	private String toId;
	//语音的长度
	private long length;
	private String size;
	private int orignalImage;
	//谁说的的
	public WhoSpeak whoSpeak;
	//聊天的名称
	private String nickName;
	/**是否检查*/
	private boolean checked = false;
	private boolean inCheckMode;
	
	public boolean isInCheckMode() {
		return inCheckMode;
	}

	public void setInCheckMode(boolean inCheckMode) {
		this.inCheckMode = inCheckMode;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Direct getDirect() {
		return direct;
	}

	public void setDirect(Direct direct) {
		this.direct = direct;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public int getIslistened() {
		return islistened;
	}
	/**
	 * Only the value 1 counts as listened; received messages start at 0 and any other value also
	 * reads as not listened.
	 */
	public boolean islistened(){
		return islistened==1;
	}

	public void setIslistened(int islistened) {
		this.islistened = islistened;
	}

	public String getMsgbody() {
		return msgbody;
	}

	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}


	public ChatType getChatType() {
		return chatType;
	}


	/**
	 * Returns "" instead of null, so `tranformToAMessage` never copies a null recipient; `getSize`
	 * and `getNickName` follow the same rule.
	 */
	public String getToId() {
		return toId==null?"":toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}
	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getSize() {
		return size==null?"":size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
	public int getPlayId() {
		return playId;
	}

	public void setPlayId(int playId) {
		this.playId = playId;
	}
	
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
	public int getOrignalImage() {
		return orignalImage;
	}

	public void setOrignalImage(int orignalImage) {
		this.orignalImage = orignalImage;
	}

	public long getMsgTime() {
		return msgTime;
	}


	 
	public WhoSpeak getWhoSpeak() {
		return whoSpeak;
	}

	public void setWhoSpeak(WhoSpeak whoSpeak) {
		this.whoSpeak = whoSpeak;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	
	
	/**
	 * Sets sender, type, direction, a fresh id, time and CREATE status only; the caller must set
	 * `chatType` and `whoSpeak` before `tranformToAMessage`, which calls `ordinal()` on both. The
	 * time is shifted by the cache's diff: with now = 1,000,000 and diff = 500 the stored time is
	 * 999,500.
	 */
	public  static ActionMessage createSendMessage(Type type){
		ActionMessage message = new ActionMessage();
		message.setFromId(ActionCache.getInstance().getIMUserName());
		message.setType(type);
		message.setDirect(Direct.SEND);
		message.setMsgId(AMMessageUtils.getUniqueMessageId());
		message.setMsgTime(System.currentTimeMillis() - ActionCache.getInstance().getDiffTime());
		message.setStatus(Status.CREATE);
		return message;
	}
	
	/**
	 *接收消息
	 * @param message
	 * @return
	 */
	public static ActionMessage createReceivedMessage(Message message) {
		ActionMessage actionMessage = new ActionMessage();
		// Every property is cast and unboxed, so the sender must attach all of these names with
		// exactly these types (Integer, Long or String).
		int playId = (Integer) JivePropertiesManager.getProperty(message, "playId");
		int chatType = (Integer) JivePropertiesManager.getProperty(message, "chatType");
		int whoSpeak = (Integer) JivePropertiesManager.getProperty(message, "whoSpeak");
		String msgId = (String) JivePropertiesManager.getProperty(message, "msgId");
		int type = (Integer) JivePropertiesManager.getProperty(message, "msgType");
		long msgTime = (Long) JivePropertiesManager.getProperty(message, "msgTime");
		long length = (Long) JivePropertiesManager.getProperty(message, "length");
		String size = (String) JivePropertiesManager.getProperty(message, "size");
		String nickName = (String) JivePropertiesManager.getProperty(message, "nickName");
		
		actionMessage.setLength(length);
		actionMessage.setSize(size);
		actionMessage.setIslistened(0);
		// Sender and recipient come from the stanza addresses, while `ownerId` is the locally
		// logged-in IM user.
		actionMessage.setFromId(message.getFrom());
		actionMessage.setToId(message.getTo());
		actionMessage.setPlayId(playId);
		actionMessage.setMsgId(msgId);
		actionMessage.setOwnerId(ActionCache.getInstance().getIMUserName());
		actionMessage.setMsgbody(message.getBody());
		actionMessage.setDirect(Direct.RECEIVE);
		actionMessage.setStatus(Status.CREATE);
		actionMessage.setMsgTime(msgTime);
		actionMessage.setNickName(nickName);
		// Type and chat type arrive as int codes and are turned back into enums by
		// `ActionConversation`.
		actionMessage.setType(ActionConversation.readTypeString(type));
		actionMessage.setChatType(ActionConversation.readChatTypeString(chatType));
		// DRAMA messages are always attributed to the actor, whatever the `whoSpeak` property
		// says.
		if(actionMessage.getType() == ActionMessage.Type.DRAMA){
			actionMessage.setWhoSpeak(WhoSpeak.ACTOR);
		}else{
			actionMessage.setWhoSpeak(ActionConversation.readWhoSpeakString(whoSpeak));
		}
		return actionMessage;
	}
	/**
	 *接收推送消息 
	 * @return
	 */
	public  static ActionMessage createReceivedPushMessage(){
		// A local system notice addressed to the current user: no sender is set, and unlike
		// outgoing messages the time is not adjusted by the diff.
		ActionMessage message = new ActionMessage();
		message.setToId(ActionCache.getInstance().getIMUserName());
		message.setType(Type.SYSTEM);
		message.setDirect(Direct.RECEIVE);
		message.setMsgId(AMMessageUtils.getUniqueMessageId());
		message.setMsgTime(System.currentTimeMillis());
		message.setStatus(Status.CREATE);
		return message;
	}
	/**
	 * Chat type goes into `setType` and message type into `setMsgtype`. Every enum must be
	 * non-null because `ordinal()` is called on each one.
	 */
	public static AMessage tranformToAMessage(ActionMessage message){
		AMessage amMessage = new AMessage();
		amMessage.setPlayId(message.getPlayId());
		amMessage.setMsgTime(message.getMsgTime());
		amMessage.setMsgId(message.getMsgId());
		amMessage.setDirect(message.getDirect().ordinal());
		amMessage.setFromId(message.getFromId());
		amMessage.setIslistened(message.getIslistened());
		amMessage.setLength(message.getLength());
		amMessage.setMsgbody(message.getMsgbody());
		amMessage.setMsgtype(message.getType().ordinal());
		amMessage.setType(message.getChatType().ordinal());
		amMessage.setOrignalImage(message.getOrignalImage());
		amMessage.setOwnerId(message.getOwnerId());
		amMessage.setWhoSay(message.getWhoSpeak().ordinal());
		amMessage.setSize(message.getSize());
		amMessage.setToId(message.getToId());
		// A SENDING status is rewritten to CREATE on the passed-in message itself before the
		// ordinal is taken, so a stored copy records 0 rather than SENDING's 1.
		if(message.getStatus() == Status.SENDING){
			message.setStatus(Status.CREATE);
		}
		amMessage.setStatus(message.getStatus().ordinal());
		return amMessage;
	}
	@Override
	public boolean equals(Object o) {
		ActionMessage action = (ActionMessage)o;
		String otherId = action.getMsgId();
		// Two messages with equal ids, or both with null ids, are equal; otherwise it falls back
		// to identity.
		if(this.msgId == null ? otherId == null : this.msgId.equals(otherId)){
			return true;
		}else{
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Consistent with `equals`: the hash depends only on `msgId`.
		return msgId == null ? 0 : msgId.hashCode();
	}

	public String getNickName() {
		return nickName==null?"":nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
}
