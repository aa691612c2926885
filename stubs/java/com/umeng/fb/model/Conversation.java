// Stand-in for Umeng feedback's Conversation, which no registry serves: the user's feedback
// messages, kept on the device in SharedPreferences. There is no feedback server, so no
// developer reply ever arrives.
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String KEY_REPLIES = "replies";
    private static final String KEY_SENT = "sent";

    private final SharedPreferences preferences;
    private final List<Reply> replies = new ArrayList<Reply>();
    /** How many of the replies, from the first on, sync has already handed over. */
    private int sent;

    /** Loads the conversation kept in preferences (the feedback store). */
    public Conversation(SharedPreferences preferences) {
        this.preferences = preferences;
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.getString("content"), item.getString("type")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sent = Math.min(preferences.getInt(KEY_SENT, 0), replies.size());
    }

    /** Appends the user's message to the conversation and keeps it; sync hands it over. */
    public void addUserReply(String content) {
        replies.add(new Reply(content, "user_reply"));
        save();
    }

    /** The live list, oldest first. */
    public List<Reply> getReplyList() {
        return replies;
    }

    /**
     * Hands the user replies added since the last sync to onSendUserReply, then reports the
     * developer replies received (none: there is no server) to onReceiveDevReply, both on the
     * main thread.
     */
    public void sync(final SyncListener listener) {
        final List<Reply> newlySent = new ArrayList<Reply>(replies.subList(sent, replies.size()));
        sent = replies.size();
        save();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(newlySent);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("type", reply.type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        preferences.edit().putString(KEY_REPLIES, array.toString()).putInt(KEY_SENT, sent).apply();
    }
}
