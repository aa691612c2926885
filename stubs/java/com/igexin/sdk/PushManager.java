// Stand-in for the Getui push SDK's PushManager, which no registry serves: gives this install a
// client id (a random UUID made once and kept in SharedPreferences) that the app registers with
// its backend. Delivering pushes is not part of it yet.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFERENCES = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    private Context context;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Remembers the application context for the push service. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The same id on every call for this install; made on the first call. */
    public synchronized String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
        return clientId;
    }
}
