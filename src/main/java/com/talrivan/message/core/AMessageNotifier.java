package com.talrivan.message.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.models.GeTuiModel;
import com.talrivan.message.chat.ActionMessageSetting;
import com.talrivan.message.db.ActionMessage;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * "new message" notification
 */
public class AMessageNotifier {

    private static AMessageNotifier instance = null;
    protected Context appContext;

    protected AudioManager audioManager;
    protected Vibrator vibrator;
    protected NotificationManager notificationManager;
    protected Ringtone ringtone = null;
    protected long lastNotifiyTime;
    protected String packageName;
    protected final static String msg_ch = "发来一条消息";
    protected final static String msg_eng = "sent a message";

    private String msgs;

    public static AMessageNotifier getInstance() {
        if (instance == null) {
            synchronized (AMessageNotifier.class) {
                if (instance == null) {
                    instance = new AMessageNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before createNotification or viberateAndPlayTone, because both use the context and
     * system services set here.
     */
    public void init() {
        appContext = BaseApplication.getInstannce().context;

        // The text language is chosen once, from the locale at init time; a later locale change is
        // not picked up.
        String nowLanguage = Locale.getDefault().getLanguage();
        if (nowLanguage.equals("zh")) {
            msgs = msg_ch;
        } else {
            msgs = msg_eng;
        }

        audioManager = ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE));
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        packageName = appContext.getApplicationInfo().packageName;

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void createNotification(ActionMessage message) {

        if (ActionMessageSetting.getInstance().isNewMessageNotifyOpen()) {

            PackageManager pm = appContext.getPackageManager();
            String appname = (String) pm.getApplicationLabel(appContext.getApplicationInfo());

            // prepare intent which is triggered if the
            // notification is selected

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    appContext).setSmallIcon(appContext.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            Intent msgIntent = new Intent(appContext,
                    ActionPlayActivity.class);
            msgIntent.putExtra("playId", message.getPlayId());
            msgIntent.putExtra("toId", message.getFromId());

            // The play id is both the PendingIntent request code and the notification id. With
            // FLAG_UPDATE_CURRENT, a new message for the same play replaces the extras of the
            // earlier intent, so each play keeps one notification showing the newest sender.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
                    message.getPlayId(), msgIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Replaces the application icon set on the builder above.
            mBuilder.setSmallIcon(R.drawable.icon_logo);
            mBuilder.setContentTitle(appname);

            mBuilder.setTicker(message.getNickName() + msgs);
            mBuilder.setContentText(message.getNickName() + msgs);
            mBuilder.setContentIntent(pendingIntent);

            Notification notification = mBuilder.build();
            // Reusing the play id replaces any notification already shown for that play;
            // cancelNotification(playId) removes it.
            notificationManager.notify(message.getPlayId(), notification);

        }
    }


    public void createNotification(GeTuiModel message) {

        if (ActionMessageSetting.getInstance().isNewMessageNotifyOpen()) {

            PackageManager pm = appContext.getPackageManager();
            String appname = (String) pm.getApplicationLabel(appContext.getApplicationInfo());

            // prepare intent which is triggered if the
            // notification is selected

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    appContext).setSmallIcon(appContext.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            Intent msgIntent;

            // A user play id of 0 means the push is not tied to a play. It opens MainActivity if
            // an instance is already referenced, otherwise the start activity.
            if (message.getUserplayid() != 0) {
                msgIntent = new Intent(appContext, ActionPlayActivity.class);
                msgIntent.putExtra("playId", message.getUserplayid());
            } else {
                if (MainActivity.mainActivity != null) {
                    msgIntent = new Intent(appContext, MainActivity.class);
                } else {
                    msgIntent = new Intent(appContext, AppStartActivity.class);
                }
            }

            // All pushes without a play share request code and notification id 0, so they replace
            // one another.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
                    message.getUserplayid(), msgIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setSmallIcon(R.drawable.icon_logo);
            mBuilder.setContentTitle(message.getSubject());

            mBuilder.setTicker(message.getSubject());

            mBuilder.setContentText(message.getBody());
            mBuilder.setContentIntent(pendingIntent);

            Notification notification = mBuilder.build();
            notificationManager.notify(message.getUserplayid(), notification);

        }
    }


    /**
     * Safe to call before init; it does nothing while the manager is unset.
     */
    public void cancelNotification(int playId) {
        if (notificationManager != null) {
            notificationManager.cancel(playId);
        }
    }

    /**
     * handle sound & vibrate notifications
     */
    public void viberateAndPlayTone() {

        if (ActionMessageSetting.getInstance().isNewMessageNotifyOpen()) {
            Context appContext = BaseApplication.getInstannce().context;
            // Throttle: sound and vibration run at most once per 1000 ms. Calls at t=0 and t=600
            // ms produce one alert; a call at t=1200 ms alerts again.
            if (System.currentTimeMillis() - lastNotifiyTime < 1000) {
                // received new messages within 1 second, skip play ringtone
                return;
            }

            try {
                // The timestamp is taken before the silent-mode check, so a call in silent mode
                // still starts a new 1-second window.
                lastNotifiyTime = System.currentTimeMillis();

                // 判断是否处于静音模式
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    return;
                }

                if (ActionMessageSetting.getInstance().isShockNotifyOpen()) {
                    // Starts at once: vibrate 180 ms, pause 80 ms, vibrate 120 ms. A repeat index
                    // of -1 plays the pattern once.
                    long[] pattern = new long[]{0, 180, 80, 120};
                    vibrator.vibrate(pattern, -1);
                }

                if (ActionMessageSetting.getInstance().isVoiceNotifyOpen()) {
                    // The ringtone is looked up once and reused. If the lookup fails, nothing is
                    // cached and the next call tries again.
                    if (ringtone == null) {
                        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
                        if (ringtone == null) {
                            return;
                        }
                    }

                    // A tone that is still playing is not restarted.
                    if (!ringtone.isPlaying()) {
                        String vendor = Build.MANUFACTURER;

                        ringtone.play();
                        // on Samsung devices, stop the ringtone and vibration after a short delay
                        if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                            // On Samsung devices, a background thread waits 1 second and then
                            // stops both the tone and the vibration.
                            ExecutorService exec = Executors.newSingleThreadExecutor();
                            exec.execute(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // let it continue for 1 second
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (ringtone.isPlaying())
                                        ringtone.stop();

                                    if (vibrator.hasVibrator()) {
                                        vibrator.cancel();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
