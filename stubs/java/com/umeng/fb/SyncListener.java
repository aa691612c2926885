// Stand-in for Umeng feedback's SyncListener, which no registry serves: told, on the main thread,
// what a Conversation.sync sent and what developer replies came back.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
