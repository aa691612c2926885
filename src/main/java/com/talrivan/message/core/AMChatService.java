package com.talrivan.message.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talrivan.message.manager.AMChatManager;

/**
 * Service that hosts chat work. LocalBinder.getService is package-private, so only code in this
 * package can reach the instance through the binder.
 */
public class AMChatService extends Service {

    private final static String TAG = "chatservice";
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        AMChatService getService() {
            return AMChatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them had unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "chat service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including a restart, saves pending incoming messages before the
        // base class picks the return value.
        AMChatManager.getInstance().saveInComingMessage();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // restart the service unless it is already being started
        if (!AMChatManager.getInstance().serviceSatart) {
            AMChatManager.getInstance().doStartService();
        }
    }

}
