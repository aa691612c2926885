// Stand-in for Umeng feedback's FeedbackAgent, which no registry serves: a small replacement that
// keeps the user's feedback conversation and contact details on the device (SharedPreferences
// "umeng_feedback"), since there is no feedback server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

    private static final String PREFERENCES = "umeng_feedback";
    private static final String KEY_CONTACT = "contact";

    /** Shared by every agent on the same store, so all screens see the same messages. */
    private static Conversation defaultConversation;
    private static SharedPreferences conversationPreferences;

    private final SharedPreferences preferences;
    private UserInfo userInfo;

    /** Loads the user info kept by an earlier updateUserInfo, if any. */
    public FeedbackAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_CONTACT, null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                Map<String, String> contact = new HashMap<String, String>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    contact.put(key, json.getString(key));
                }
                userInfo = new UserInfo();
                userInfo.setContact(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (defaultConversation == null || conversationPreferences != preferences) {
                defaultConversation = new Conversation(preferences);
                conversationPreferences = preferences;
            }
            return defaultConversation;
        }
    }

    /** Null until user info has been set or kept. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** Takes the user info for this agent; updateUserInfo keeps it. */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Stores the user info's contact details on the device; true when written. */
    public boolean updateUserInfo() {
        if (userInfo == null) {
            return false;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : userInfo.getContact().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return preferences.edit().putString(KEY_CONTACT, json.toString()).commit();
    }
}
