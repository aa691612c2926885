// Stand-in for Umeng's update service (UmengUpdateAgent), which no registry serves. There is no
// update server behind it: every check finds no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** Status the app treats as "no update" (MineFragment's listener). */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    /** Only decides which networks a check may use; no check goes out here. */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    /** Only decides whether a found update pops up by itself; no update is ever found here. */
    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** The silent check at start-up: it finds no update, so nothing is shown. */
    public static void update(Context context) {
    }

    /** The check the user asked for: the listener hears "no update" on the main thread. */
    public static void forceUpdate(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            });
        }
    }

    /** Only reached for a found update, which this stand-in never reports. */
    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }
}
