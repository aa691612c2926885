package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.models.AcplayModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.utils.DateUtils;
import com.talrivan.action.utils.SmileUtils;
import com.talrivan.action.widget.ViewHolder;
import com.talrivan.message.core.ActionLatestMessage;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;

import java.util.Date;

/**
 * Description: rows of the "my plays" tab. Each row shows the opponent's role and nickname, my
 * role, the drama, and from the local chat store the latest message, its time and the unread
 * count of the play.
 */
public class AcPlayAdapter extends CommonAdapter<AcplayModel> {

    public AcPlayAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, AcplayModel item) {
        vh.setImageForUrl(R.id.role_avatar, item.getAvatorL());
        vh.setImageForUrl(R.id.me_role_avatar, item.getAvatorR());
        vh.setText(R.id.role_name, item.getActorL());
        vh.setText(R.id.nickname, item.getNicknameL());
        vh.setText(R.id.action_name, item.getActionName());
        vh.setText(R.id.action_status, item.getStatus() == 0 ? mContext.getString(R.string.recruiting)
                : mContext.getString(R.string.acting));

        ActionConversation conversation = AMChatManager.getInstance().getConversation(item.getPlayId());

        // Text messages show their text (with smileys); every other kind shows its digest.
        ActionMessage latest = conversation.getLatestMessage();
        TextView latestMessage = vh.getView(R.id.latest_message);
        if (latest != null && latest.getType() == ActionMessage.Type.TXT) {
            latestMessage.setText(SmileUtils.getSmiledText(mContext, latest.getMsgbody()));
        } else {
            latestMessage.setText(ActionUtils.getMessageDigest(latest, mContext));
        }

        ActionLatestMessage lastTime = conversation.getLastMessage();
        vh.setText(R.id.timestamp, lastTime == null ? ""
                : DateUtils.getTimestampString(new Date(lastTime.getLatestTime())));

        TextView unreadCount = vh.getView(R.id.unread_count);
        int count = conversation.getUnreadMsgCount();
        if (count > 0) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(String.valueOf(count));
        } else {
            unreadCount.setVisibility(View.GONE);
        }
    }
}
