// Stand-in for the Getui push SDK's PushManager, which no registry serves: gives this install a
// client id (a random UUID made once and kept in SharedPreferences) that the app registers with
// its backend, and delivers that client id's pushes. The backend stand-in queues them
// (GET HOST_URL/push?cid=<client id> hands over a JSON array of payloads and empties the queue);
// every second the main looper (so only the running app's looper and its clock decide when)
// fetches them and sends each to this package as the Getui SDK's broadcast: action
// "com.igexin.sdk.action." + the app's Getui id (the one the manifest's receiver filters on),
// int extra "action" = 10001, byte[] extra "payload" = the JSON.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talrivan.action.utils.ActionConstant;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class PushManager {

    private static final String PREFERENCES = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String ACTION = "com.igexin.sdk.action.talrivan";
    private static final int GET_MSG_DATA = 10001;
    private static final long POLL_INTERVAL = 1000;

    private static PushManager instance;

    private Context context;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Remembers the application context and starts delivering its pushes. Called again with the
     * same application, it changes nothing; with another one, the old delivery stops.
     */
    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        if (app == this.context) {
            return;
        }
        this.context = app;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (PushManager.this.context != app) {
                    return;
                }
                deliver(app);
                handler.postDelayed(this, POLL_INTERVAL);
            }
        });
    }

    /** Fetches the queued payloads and broadcasts each; an unreachable backend delivers nothing. */
    private void deliver(Context app) {
        try {
            String cid = URLEncoder.encode(getClientid(app), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(ActionConstant.HOST_URL + "/push?cid=" + cid)
                    .openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray payloads = new JSONArray(body.toString("UTF-8"));
            for (int i = 0; i < payloads.length(); i++) {
                Intent intent = new Intent(ACTION);
                intent.setPackage(app.getPackageName());
                intent.putExtra("action", GET_MSG_DATA);
                intent.putExtra("payload", payloads.get(i).toString().getBytes("UTF-8"));
                app.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // no push this time
        }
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
