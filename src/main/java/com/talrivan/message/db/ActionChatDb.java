package com.talrivan.message.db;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.message.core.AMMessageUnread;
import com.talrivan.message.core.AMessage;
import com.talrivan.message.core.ActionLatestMessage;

import java.util.Hashtable;
import java.util.List;

/**
 * Singleton wrapper over the xUtils database. onInit must run before any other method. Database
 * errors are logged and swallowed: readers return null or 0, and writers do nothing.
 */
public class ActionChatDb {

    /**
     * Per-play cache of the latest message. It is filled lazily by getLatestMessage and updated by
     * saveActionLatestMessage.
     */
    public Hashtable<Integer, ActionLatestMessage> latestMessageHashtable;
    private DbUtils db;

    public ActionChatDb() {
        latestMessageHashtable = new Hashtable<>();
    }

    private static ActionChatDb instance = null;

    public static ActionChatDb getInstance() {
        if (instance == null) {
            synchronized (ActionChatDb.class) {
                if (instance == null) {
                    instance = new ActionChatDb();
                }
            }
        }
        return instance;
    }

    public void onInit(Context context) {
        // Renaming this file would open an empty database, and existing messages would no longer
        // be visible.
        db = DbUtils.create(context, "action_chat.db");
        db.configAllowTransaction(true);
    }

    //保存消息
    public void insertAMessage(AMessage amessage) {
        try {
            db.saveOrUpdate(amessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at most pageSize messages for the owner and play, newest first, or null on a
     * database error. A non-null firstMsgId only turns on the msgTime < firstMessageTime filter
     * for paging back; its value is not part of the query.
     */
    public List<AMessage> loadMsgFromDb(String ownerId, int playId, int pageSize, String firstMsgId, long firstMessageTime) {
        List<AMessage> aMessageList = null;
        if (firstMsgId != null) {
            try {
                aMessageList = db.findAll(Selector.from(AMessage.class).where(WhereBuilder.b("ownerId", "=", ownerId)).and("playId", "=", playId)
                        .and("msgTime", "<", firstMessageTime)
                        .orderBy("msgTime", true).limit(pageSize));
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            try {
                aMessageList = db.findAll(Selector.from(AMessage.class).where(WhereBuilder.b("ownerId", "=", ownerId)).and("playId", "=", playId).orderBy("msgTime", true).limit(pageSize));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return aMessageList;
    }

    public void updateMsgStatus(AMessage aMessage) {
        try {
            // Writes only the status column, matching on msgId alone.
            db.update(aMessage, WhereBuilder.b("msgId", "=", aMessage.getMsgId()), "status");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public long loadMsgCountFromDb(String ownerId, int playId) {
        long msgCount = 0;
        try {
            msgCount = db.count(Selector.from(AMessage.class).where(WhereBuilder.b("ownerId", "=", ownerId)).and("playId", "=", playId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgCount;
    }

    public void setMessageListened(AMessage aMessage) {
        try {
            db.update(aMessage, WhereBuilder.b("msgId", "=", aMessage.getMsgId()), "islistened");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //保存未读消息数
    public void saveUnreadMessageCount(AMMessageUnread amMessageUnread) {

        try {
            // Stamps the current IM user as owner, so unread counts are kept per account.
            amMessageUnread.setOwnerid(ActionCache.getInstance().getIMUserName());
            db.saveOrUpdate(amMessageUnread);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public int getUnReadMsgCount(int playId) {
        int unReadCount = 0;
        try {
            // Before the table exists, 0 is returned instead of a query error.
            if (db.tableIsExist(AMMessageUnread.class)) {
                String ownId = ActionCache.getInstance().getIMUserName();
                AMMessageUnread amMessageUnread = db.findFirst(Selector.from(AMMessageUnread.class).where(WhereBuilder.b("ownerId", "=", ownId)).and("playId", "=", playId));
                if (amMessageUnread != null)
                    unReadCount = amMessageUnread.getUnreadCount();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return unReadCount;
    }

    public int getAllUnreadMsgCount() {
        int unreadTotal = 0;
        Cursor cursor = null;
        try {
            String ownerid = ActionCache.getInstance().getIMUserName();
            if (db.tableIsExist(AMMessageUnread.class)) {
                // The table name here must match the table AMMessageUnread maps to.
                SqlInfo sql = new SqlInfo("select sum(unreadCount) from unread_count where ownerId=?", String.valueOf(ownerid));

                cursor = db.execQuery(sql);
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            unreadTotal = cursor.getInt(0);
                        }
                    } catch (Throwable e) {
                        // Cursor failures are rethrown as DbException so the outer catch logs
                        // them.
                        throw new DbException(e);
                    } finally {
                        IOUtils.closeQuietly(cursor);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadTotal;
    }

    public ActionLatestMessage getLatestMessage(int playId) {
        String ownId;
        // A cache hit skips the database. A missing row is not cached, so the lookup repeats on
        // each call.
        ActionLatestMessage actionLatestMessage = latestMessageHashtable.get(playId);
        if (actionLatestMessage == null) {
            try {
                ownId = ActionCache.getInstance().getIMUserName();
                actionLatestMessage = db.findFirst(Selector.from(ActionLatestMessage.class).where(WhereBuilder.b("ownerId", "=", ownId)).and("playId", "=", playId));
                if (actionLatestMessage != null)
                    latestMessageHashtable.put(playId, actionLatestMessage);
            } catch (DbException e) {
                e.printStackTrace();
                actionLatestMessage = null;
            }
        }
        return actionLatestMessage;
    }

    //保存剧最近的一次消息
    public void saveActionLatestMessage(ActionLatestMessage actionLatestMessage) {

        try {
            // The cache is updated before the database write, so it holds the new value even if
            // the save fails.
            latestMessageHashtable.put(actionLatestMessage.getPlayId(), actionLatestMessage);
            actionLatestMessage.setOwnerId(ActionCache.getInstance().getIMUserName());
            db.saveOrUpdate(actionLatestMessage);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public List<RecruitModel> loadRecruitModels() {
        String userIMId = ActionCache.getInstance().getIMUserName();
        List<RecruitModel> owerModelList = null;
        try {
            owerModelList = db.findAll(Selector.from(RecruitModel.class).where(WhereBuilder.b("ownerId", "=", userIMId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owerModelList;
    }

    //删除一条聊天记录
    public void deleteMessage(ActionMessage aMessage) {
        String userIMId = ActionCache.getInstance().getIMUserName();
        try {
            db.delete(AMessage.class, WhereBuilder.b("ownerId", "=", userIMId).and("msgId", "=", aMessage.getMsgId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateWhoSpeak(AMessage aMessage) {
        try {
            db.update(aMessage, WhereBuilder.b("msgId", "=", aMessage.getMsgId()), "whoSay");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
