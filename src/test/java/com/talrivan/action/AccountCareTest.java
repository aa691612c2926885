/*
 * Robolectric tests that drive the signed-up app against the local backend: sending and syncing
 * feedback, the notification switches, the update check and an expired session. The helpers mine,
 * pull and incoming build on AppHost's signedIn, pass, next and waitFor. incoming calls the chat
 * manager's first registered listener directly, and pull reaches SwipeRefreshLayout's private
 * listener by reflection. AppHost clears the app's singletons after each test and gives each test
 * its own device id, so each test signs up a new user.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.message.core.AMessageNotifier;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Feedback, notification settings, update check, session expiry. */
public class AccountCareTest extends AppHost {

    /** Signs this phone up from the launcher and opens the Mine tab. */
    private static Activity mine() {
        Activity main = signedIn();
        main.findViewById(R.id.mine).performClick();
        // Gives the main looper 100 ms, so the work posted by the tab click runs before callers
        // use the Mine views.
        pass(Duration.ofMillis(100));
        return main;
    }

    /** Pulls the list down: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on first, as a real pull would do, so the later check that the
        // sync turns it off means something.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    @Test
    public void feedbackLineShowsWithTheContactAndAnEmptyLineIsRefused() throws Exception {
        Activity main = mine();
        main.findViewById(R.id.feedback).performClick();
        Activity fb = next(main);
        ListView list = fb.findViewById(R.id.fb_reply_list);
        // Before any send, the list holds only one row.
        assertEquals("the welcome header", 1, list.getCount());

        ((EditText) fb.findViewById(R.id.fb_send_content)).setText("test");
        fb.findViewById(R.id.fb_send_btn).performClick();
        pass(Duration.ofMillis(100));
        // The sent line is added as row 1, after the header, which makes two rows.
        assertEquals(2, list.getCount());
        TextView line = list.getAdapter().getView(1, null, list).findViewById(R.id.txt);
        assertEquals("test", line.getText().toString());
        // The contact is saved asynchronously, so the test polls until getUserInfo is non-null
        // instead of reading it at once.
        waitFor("the contact kept", () -> new FeedbackAgent(fb).getUserInfo() != null);
        Map<String, String> contact = new FeedbackAgent(fb).getUserInfo().getContact();
        // The contact pairs the app's user id, as a string, with the phone's device id, which
        // AppHost made unique for this test.
        assertEquals(String.valueOf(ActionUserInfoDb.getInstance().getUserId()), contact.get("userid"));
        TelephonyManager phone = (TelephonyManager) fb.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(phone.getDeviceId(), contact.get("imei"));

        fb.findViewById(R.id.fb_send_btn).performClick(); // the box was emptied by the send
        SwipeRefreshLayout refresh = fb.findViewById(R.id.fb_reply_refresh);
        // With the box empty the second send adds nothing; the pull then syncs, and the list must
        // still hold exactly two rows.
        pull(refresh);
        pass(Duration.ofMillis(100));
        assertFalse("the sync ends the spinner", refresh.isRefreshing());
        assertEquals(2, list.getCount());

        main.findViewById(R.id.feedback).performClick();
        // Opening feedback again from the main screen shows the same two rows, so the conversation
        // outlives the screen.
        assertEquals("the conversation is kept", 2, ((ListView) next(main).findViewById(R.id.fb_reply_list)).getCount());
    }

    /** A chat message comes in: handed to the first listener, as the XMPP chat listener does. */
    private static void incoming(int playId) {
        ActionMessage m = new ActionMessage();
        m.setPlayId(playId);
        m.setNickName("女掌柜");
        m.setMsgbody("掌柜的，一间上房。");
        m.setType(ActionMessage.Type.TXT);
        m.setDirect(ActionMessage.Direct.RECEIVE);
        // get(0) throws if no listener has been registered yet, so callers sign in before calling
        // this.
        AMChatManager.getInstance().events.get(0).onEvent(m);
    }

    @Test
    public void notificationSwitchesAreKeptAndHonoured() throws Exception {
        // Robolectric's media player gets info for the default notification URI, a 500 ms clip
        // with no preparation delay, and the ring stream is set to volume 5, as on a phone that is
        // not muted.
        Context app = RuntimeEnvironment.getApplication();
        // the phone has a notification sound, with the volume up
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The notifier keeps its Ringtone in the private field ringtone, which reflection reads to
        // check playback.
        Field tone = AMessageNotifier.class.getDeclaredField("ringtone");
        tone.setAccessible(true);
        Activity main = mine();
        // With the default settings, the first message posts a notification, vibrates and plays
        // the sound.
        incoming(6);
        assertEquals(1, shadowOf(notes).size());
        assertTrue(shadowOf(vibrator).isVibrating());
        Ringtone ringtone = (Ringtone) tone.get(AMessageNotifier.getInstance());
        assertTrue(ringtone.isPlaying());

        main.findViewById(R.id.settings).performClick();
        Activity settings = next(main);
        // Sound and vibration are switched off; the new-message switch is left on.
        settings.findViewById(R.id.voice_noti).performClick();
        settings.findViewById(R.id.shock_noti).performClick();
        // Finishing settings and opening it again shows that the switches were kept, not only
        // drawn.
        settings.finish();
        main.findViewById(R.id.settings).performClick();
        settings = next(main);
        CheckBox news = settings.findViewById(R.id.newMessageNoti);
        assertTrue(news.isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.voice_noti)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.shock_noti)).isChecked());

        // Two seconds outlast the 500 ms sound registered above, so isPlaying can only be true
        // again if message 7 starts the sound.
        pass(Duration.ofSeconds(2));
        incoming(7);
        // The notification itself is still posted, so the count goes from 1 to 2.
        assertEquals(2, shadowOf(notes).size());
        assertFalse("no vibration", shadowOf(vibrator).isVibrating());
        assertFalse("no sound", ringtone.isPlaying());

        // With new-message notification off, nothing is posted at all, so the count stays at 2.
        news.performClick();
        pass(Duration.ofSeconds(2));
        incoming(8);
        assertEquals("no notification", 2, shadowOf(notes).size());
    }

    @Test
    public void updateCheckSaysThereIsNoUpdate() {
        // Signs up first, so the launch below starts the app for an existing user.
        signedIn();
        ShadowDialog.reset();
        ShadowToast.reset();
        // A second launch; the two seconds let the splash move on to the main screen.
        Activity splash = launch();
        pass(Duration.ofSeconds(2));
        Activity main = next(splash);
        pass(Duration.ofSeconds(1));
        // When there is no update, the check at start shows neither a dialog nor a toast; only the
        // manual check shows the auto_no_update toast.
        assertNull("the check at start shows nothing", ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.check_for_update).performClick();
        pass(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.auto_no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionLogsOutAndTheAppLogsInAgainByDeviceId() {
        Activity main = mine();
        Application app = RuntimeEnvironment.getApplication();
        // The user name and token from the sign-up are kept, to compare with the ones the
        // automatic login brings back.
        String user = ActionCache.getInstance().getIMUserName();
        String token = ActionCache.getInstance().getToken();
        ActionConversation chat = AMChatManager.getInstance().getConversation(7);
        // the token kept on the phone is no longer known to the server
        ActionCache.getInstance().saveToken("expired" + token);

        // Opening My Focus makes an API call that carries the bad token.
        main.findViewById(R.id.my_focus_RelativeLayout).performClick();
        next(main);
        // The reply comes on another thread, so waitFor runs the main looper until the app has
        // started a new activity.
        waitFor("the restart", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("登录已过期，正在重新登录", ShadowToast.getTextOfLatestToast());
        // Logging out leaves an empty IM user name, not null.
        assertTrue(ActionCache.getInstance().getIMUserName().isEmpty());
        assertNotSame("the chats in memory are dropped", chat, AMChatManager.getInstance().getConversation(7));

        // The restart goes to the splash, AppStartActivity.
        Activity splash = start(shadowOf(app).getNextStartedActivity());
        assertTrue(splash instanceof AppStartActivity);
        pass(Duration.ofSeconds(2));
        // each request that got 480 restarted the splash; the one that runs logs in and opens the main screen
        waitFor("the main screen", () -> {
            // Started intents are taken one at a time, skipping each splash restart, until one
            // names MainActivity.
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        // Logging in again by the same device id brings back the same IM user name and the same
        // token.
        assertEquals(user, ActionCache.getInstance().getIMUserName());
        assertEquals(token, ActionCache.getInstance().getToken());
    }
}
