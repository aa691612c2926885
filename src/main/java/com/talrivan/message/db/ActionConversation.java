package com.talrivan.message.db;

import com.talrivan.action.cache.ActionCache;
import com.talrivan.message.core.AMMessageUnread;
import com.talrivan.message.core.AMessage;
import com.talrivan.message.core.ActionLatestMessage;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.manager.ActionConversationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-memory conversation for one play. messageList is kept oldest to newest, so its last element
 * is the newest message.
 */
public class ActionConversation {

    private int playId;
    private int unReadCount;
    private ActionLatestMessage lastMessage;
    private List<ActionMessage> messageList;
    private List<AMessage> aMessages;
    private long allMsgCount = 0;

    public ActionConversation(int playId) {
        this.playId = playId;
        aMessages = Collections.synchronizedList(new ArrayList<AMessage>());

        if (messageList == null)
            messageList = Collections.synchronizedList(new ArrayList<ActionMessage>());
    }

    //读取playId对应的聊天记录
    public ActionConversation(int playId, List<AMessage> aMessages, Long msgCount) {
        this.playId = playId;

        if (this.aMessages == null) {
            if (aMessages == null)
                aMessages = Collections.synchronizedList(new ArrayList<AMessage>());

            this.aMessages = Collections.synchronizedList(aMessages);
        }

        this.allMsgCount = msgCount;
        if (messageList == null)
            messageList = Collections.synchronizedList(new ArrayList<ActionMessage>());

        messageList.clear();
        // Reverses the caller's list in place to oldest first. this.aMessages wraps that same
        // list, so it is reversed too.
        Collections.reverse(aMessages);
        for (int i = 0; i < aMessages.size(); i++) {
            AMessage amessage = aMessages.get(i);
            ActionMessage actionMessage = transformToMessage(amessage);
            messageList.add(actionMessage);
        }
        //获取并保存未读消息数
        if (unReadCount <= 0)
            unReadCount = ActionChatDb.getInstance().getUnReadMsgCount(playId);

        if (lastMessage == null) {
            lastMessage = ActionChatDb.getInstance().getLatestMessage(playId);
        }

    }

    /**
     * Reading the list has a side effect: it resets the unread count to 0 and persists that value.
     */
    public List<ActionMessage> getAMessageList() {
        //读取messages 的时候将没读的全部标志为已读
        markAllMessagesAsRead();
        return messageList;
    }

    public void addAMessage(ActionMessage actionMessage) {

        // A message already present (by equals) is ignored. It is not counted as unread and does
        // not update the latest time.
        if (!messageList.contains(actionMessage)) {
            messageList.add(actionMessage);
        } else
            return;

        //收到的消息计入未读消息数
        if (actionMessage.getDirect() == ActionMessage.Direct.RECEIVE) {
            unReadCount++;
            saveUnreadMsgCount(unReadCount);
        }

        //保存最近聊天消息
        saveLastMessage(actionMessage.getMsgTime());
    }


    /**
     * Used for older pages. It neither counts unread messages nor updates the latest message.
     */
    public void addAMessageToFirst(ActionMessage actionMessage) {

        if (!messageList.contains(actionMessage)) {
            messageList.add(0, actionMessage);
        }
    }


    //保存某个剧最近的一次时间
    public void saveLastMessage(final long msgTime) {

        // lastMessage changes immediately, while the database write runs later on
        // lastMessageThreadPool.
        final ActionLatestMessage actionLatestMessage = new ActionLatestMessage();
        actionLatestMessage.setLatestTime(msgTime);
        actionLatestMessage.setPlayId(playId);

        lastMessage = actionLatestMessage;

        AMChatManager.getInstance().lastMessageThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ActionChatDb.getInstance().saveActionLatestMessage(actionLatestMessage);
            }
        });
    }

    //保存未读消息数
    private void saveUnreadMsgCount(final int unReadCount) {

        // The count is passed as a final parameter, so the task saves the value from submit time,
        // not a later one.
        AMChatManager.getInstance().msgCountThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                AMMessageUnread amMessageUnread = new AMMessageUnread();
                amMessageUnread.setPlayId(playId);
                amMessageUnread.setUnreadCount(unReadCount);

                ActionChatDb.getInstance().saveUnreadMessageCount(amMessageUnread);
            }
        });

    }

    //获取未读消息数
    public int getUnreadMsgCount() {
        // Clamps a negative count to 0 before returning it.
        if (unReadCount < 0) {
            unReadCount = 0;
        }
        return unReadCount;
    }

    public void resetUnsetMsgCount() {
        unReadCount = 0;
        saveUnreadMsgCount(unReadCount);

    }

    //重置未读消息数
    public void resetUnreadMsgCount() {
        unReadCount = 0;
        saveUnreadMsgCount(unReadCount);

    }

    //将所有消息设为已读
    public void markAllMessagesAsRead() {
        resetUnreadMsgCount();
    }

    /**
     * Each page comes newest first and every item is inserted at index 0. For a page [t9, t8, t7],
     * messageList gains t7, t8, t9 at the front and stays oldest to newest, while the returned
     * list stays newest first.
     */
    public List<ActionMessage> loadMoreMsgFromDb(int pagesize, String firstMsgId, long lastMsgTime) {
        List<ActionMessage> reTList = new ArrayList<>();
        String ownerId = ActionCache.getInstance().getIMUserName();
        List<AMessage> aMessageList = ActionChatDb.getInstance().loadMsgFromDb(ownerId, playId, pagesize, firstMsgId, lastMsgTime);
        if (aMessageList == null) {
            return reTList;
        }
        for (int i = 0; i < aMessageList.size(); i++) {
            AMessage amessage = aMessageList.get(i);
            ActionMessage actionMessage = transformToMessage(amessage);
            this.addAMessageToFirst(actionMessage);
            reTList.add(actionMessage);
        }
        return reTList;
    }

    //转换消息从AMessage
    public ActionMessage transformToMessage(AMessage amessage) {

        ActionMessage actionMessage = new ActionMessage();

        actionMessage.setMsgId(amessage.getMsgId());
        actionMessage.setMsgTime(amessage.getMsgTime());

        actionMessage.setFromId(amessage.getFromId());
        actionMessage.setToId(amessage.getToId());

        actionMessage.setIslistened(amessage.getIslistened());
        actionMessage.setMsgbody(amessage.getMsgbody());
        actionMessage.setSize(amessage.getSize());
        actionMessage.setLength(amessage.getLength());
        actionMessage.setPlayId(amessage.getPlayId());
        actionMessage.setOwnerId(amessage.getOwnerId());

        actionMessage.setOrignalImage(amessage.getOrignalImage());

        // Stored int codes map back to enums. Unknown codes fall back to each reader's default
        // value.
        actionMessage.setType(readTypeString(amessage.getMsgtype()));
        actionMessage.setDirect(readDirectString(amessage.getDirect()));
        actionMessage.setChatType(readChatTypeString(amessage.getType()));
        actionMessage.setStatus(readStatusString(amessage.getStatus()));

        actionMessage.setWhoSpeak(readWhoSpeakString(amessage.getWhoSay()));

        return actionMessage;
    }

    public long getAllMsgCount() {
        return allMsgCount;
    }

    public void setAllMsgCount(int allMsgCount) {
        this.allMsgCount = allMsgCount;
    }


    /**
     * Codes 0 to 5 map to TXT, IMAGE, VOICE, VIDEO, DRAMA and SYSTEM; any other code reads as TXT.
     */
    public static ActionMessage.Type readTypeString(int typeInt) {
        ActionMessage.Type type;
        switch (typeInt) {
            case 0:
                type = ActionMessage.Type.TXT;
                break;
            case 1:
                type = ActionMessage.Type.IMAGE;
                break;
            case 2:
                type = ActionMessage.Type.VOICE;
                break;
            case 3:
                type = ActionMessage.Type.VIDEO;
                break;
            case 4:
                type = ActionMessage.Type.DRAMA;
                break;
            case 5:
                type = ActionMessage.Type.SYSTEM;
                break;
            default:
                type = ActionMessage.Type.TXT;
        }
        return type;
    }

    public static ActionMessage.Direct readDirectString(int typeInt) {
        ActionMessage.Direct direct;
        switch (typeInt) {
            case 0:
                direct = ActionMessage.Direct.SEND;
                break;
            case 1:
                direct = ActionMessage.Direct.RECEIVE;
                break;
            default:
                direct = ActionMessage.Direct.SEND;
                break;
        }
        return direct;
    }

    public static ActionMessage.ChatType readChatTypeString(int typeInt) {
        ActionMessage.ChatType type;
        switch (typeInt) {
            case 0:
                type = ActionMessage.ChatType.Chat;
                break;
            case 1:
                type = ActionMessage.ChatType.GroupChat;
                break;
            case 2:
                type = ActionMessage.ChatType.ChatRoom;
                break;
            default:
                type = ActionMessage.ChatType.Chat;
        }
        return type;
    }

    public static ActionMessage.Status readStatusString(int typeInt) {
        ActionMessage.Status status;
        switch (typeInt) {
            case 0:
                status = ActionMessage.Status.CREATE;
                break;
            case 1:
                status = ActionMessage.Status.SENDING;
                break;
            case 2:
                status = ActionMessage.Status.SENT;
                break;
            case 3:
                status = ActionMessage.Status.FAILED;
                break;
            default:
                status = ActionMessage.Status.CREATE;
        }
        return status;
    }

    public static ActionMessage.WhoSpeak readWhoSpeakString(int whoSay) {
        ActionMessage.WhoSpeak speak;
        switch (whoSay) {
            case 0:
                speak = ActionMessage.WhoSpeak.ACTOR;
                break;
            case 1:
                speak = ActionMessage.WhoSpeak.ME;
                break;
            default:
                speak = ActionMessage.WhoSpeak.ACTOR;
                break;
        }
        return speak;
    }

    public ActionMessage getLatestMessage() {
        // Newest message loaded in memory, or null when none are loaded. This differs from
        // getLastMessage, which returns the stored latest-time record.
        return messageList.size() == 0 ? null : messageList.get(messageList.size() - 1);
    }

    public ActionLatestMessage getLastMessage() {
        return lastMessage;
    }

    public void removeMessage(ActionMessage message) {
        messageList.remove(message);

        // Removes the message from both in-memory lists and the database, then tells the
        // conversation manager to refresh.
        AMessage amessage = ActionMessage.tranformToAMessage(message);
        aMessages.remove(amessage);

        //去数据库里删除这条消息
        ActionChatDb.getInstance().deleteMessage(message);
        //刷新UI聊天界面
        ActionConversationManager.getInstance().remove(message);
    }
}
