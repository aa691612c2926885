/*
 * Caches conversations keyed by play id and messages keyed by message id, filling conversations
 * from `ActionChatDb` on demand. A first lookup loads one page and the total count into
 * `tempConversations`; the first `addMessage` for that play also puts it into `conversations`.
 * `allMessages` is the duplicate guard for `addMessage` and `saveMessage`, and `saveMessage` also
 * writes new messages to the database.
 */
package com.talrivan.message.manager;

import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.message.core.AMessage;
import com.talrivan.message.db.ActionChatDb;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;

import java.util.Hashtable;
import java.util.List;

/**
 * 会话管理 该类会管理所有的会话
 */
public class ActionConversationManager {
	private static ActionConversationManager instance = null;
	public Hashtable<Integer, ActionConversation> conversations = new Hashtable<Integer, ActionConversation>();
	/**
	 * Index of every message seen, used to reject duplicate ids.
	 */
	private Hashtable<String, AMessage> allMessages = new Hashtable<String,AMessage>();
	private Hashtable<Integer, ActionConversation> tempConversations = new Hashtable<Integer, ActionConversation>();

	
	
	public static ActionConversationManager getInstance() {
		if (instance == null) {
			synchronized (ActionConversationManager.class) {
				if (instance == null) {
					instance = new ActionConversationManager();
				}
			}
		}
		return instance;
	}

	
	/**
	 * 获取会话，如果该会话不存在会返回一个临时的会话，并且会在之后将会话保存在内存中
	 * 
	 * @param playId
	 * @return
	 */
	public ActionConversation getActionConversation(int playId) {

		// Lookup order: promoted conversations, then temporary ones, then a database load of the
		// first `CHAT_PAGE_SIZE` messages plus the total count, cached as temporary.
		ActionConversation conversation = conversations.get(playId);
		if (conversation != null){
			return conversation;
		}else{
			ActionConversation tempConversation = tempConversations.get(playId);
			if(tempConversation != null){
				return tempConversation;
			}
			String selfName = ActionCache.getInstance().getIMUserName();
			List<AMessage> messages = ActionChatDb.getInstance().loadMsgFromDb(selfName, playId, ActionConstant.CHAT_PAGE_SIZE, null,0L);
			long count = ActionChatDb.getInstance().loadMsgCountFromDb(selfName, playId);
			//这里查询会话消息所需要的数据
			
			ActionConversation tranConversation = new ActionConversation(playId,messages,count);
			tempConversations.put(playId, tranConversation);
			return tranConversation;
		}


	}
	
	/**
	 * 新增消息
	 * @param message
	 */
	public void addMessage(AMessage message){
		String msgId = message.getMsgId();
		// The conversation is put into `conversations` but stays in `tempConversations` too; both
		// tables then hold the same object.
		if(!allMessages.containsKey(msgId)){ // 防止消息被多次添加
			allMessages.put(msgId, message);
			ActionConversation conversation = getActionConversation(message.getPlayId());
			conversation.addAMessage(conversation.transformToMessage(message));
			if(!conversations.containsKey(message.getPlayId())){ // 判定改临时会话变成内存内的会话
				conversations.put(message.getPlayId(), conversation);
			}
		}
	}
	/**
	 * 根据消息id来获取消息
	 * @param msgId
	 * @return
	 */
	public AMessage getMessage(String msgId){
		return allMessages.get(msgId);
	}
	/**
	 * tcp协议接收到消息保存消息
	 * 
	 * @param message
	 */
	public void saveMessage(ActionMessage message) {
		try {
			// An exception from the insert is printed and not rethrown; the message is already in
			// `allMessages` by then, so a later save with the same id is skipped.
			if (!allMessages.containsKey(message.getMsgId())) {
				AMessage am = ActionMessage.tranformToAMessage(message);
				addMessage(am);
				ActionChatDb.getInstance().insertAMessage(am);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清理内存中的会话和消息，退出时调用
	 */
	public void clear() {
		// Called from logout; empties all three tables.
		if(allMessages != null){
			allMessages.clear();
		}
		if(conversations != null){
			conversations.clear();
		}
		if(tempConversations != null){
			tempConversations.clear();
		}
	}
	/**
	 * 删除一条消息
	 * @param message
	 */
	public void remove(ActionMessage message) {
		// Removes the id only from the duplicate index, leaving conversations and the database
		// untouched, so the same id can be added again.
		allMessages.remove(message.getMsgId());
	}

}
