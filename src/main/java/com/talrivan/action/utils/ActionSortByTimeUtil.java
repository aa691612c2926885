/*
 * Orders AcplayModel items newest first by the latest message time ActionChatDb holds for each
 * play id, querying the database on every comparison. A play with no stored message gets
 * Long.MIN_VALUE and so sorts last.
 */
package com.talrivan.action.utils;

import com.talrivan.action.models.AcplayModel;
import com.talrivan.message.core.ActionLatestMessage;
import com.talrivan.message.db.ActionChatDb;

import java.util.Comparator;

/*
 * 根据时间排序
 */
public class ActionSortByTimeUtil implements Comparator<AcplayModel> {

    @Override
    public int compare(AcplayModel item0, AcplayModel item1) {
        Long time0 = getMessageTimeByChatItem(item0);
        Long time1 = getMessageTimeByChatItem(item1);

        return time0 > time1 ? -1 : (time0 < time1 ? 1 : 0);
    }

    private Long getMessageTimeByChatItem(AcplayModel item) {
        int playId = item.getPlayId();
        ActionLatestMessage emMessage = ActionChatDb.getInstance().getLatestMessage(playId);
        if (emMessage == null) {
            return Long.MIN_VALUE;
        } else
            return emMessage.getLatestTime();
    }
}
