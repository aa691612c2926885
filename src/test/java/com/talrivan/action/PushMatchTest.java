/*
 * Robolectric tests of quick matching and of the pushes the app receives. The match tests open
 * MatchActorActivity through matchScreen(), let a Peer join or push data, and advance time with
 * until() so that the screen's timed steps can run; the choreographer is paused so that animation
 * frames do not keep the looper busy. The push tests check notifications, the chat rows that
 * shows() rebuilds from the play adapter, and state kept in ActionDetailDb and on the Mine tab.
 * broadcast() sends a payload straight to the app's receiver for cases that need no server.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.activities.MatchActorActivity;
import com.talrivan.action.adapters.ActionPlayAdapter;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionInitManger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Quick match and push handling; the Getui stand-in delivers what the backend queues. */
public class PushMatchTest extends AppHost {

    /** Screens of earlier tests are gone with their app. */
    static View withText(View root, String text) {
        // The search is depth-first and matches only the whole text; the first view found in child
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a row of the play's chat shows the text. */
    static boolean shows(Activity chat, String text) {
        // Each row is built fresh by the adapter with no view to reuse, so only what the adapter
        // holds counts, not what happens to be on screen.
        ActionPlayAdapter rows = ((ActionPlayActivity) chat).adapter;
        for (int i = 0; i < rows.getCount(); i++) {
            if (withText(rows.getView(i, null, chat.findViewById(R.id.action_listview)), text) != null) return true;
        }
        return false;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the random match from the main screen's "+" and saves the preferences ("man and woman"). */
    static MatchActorActivity matchScreen() {
        Activity main = signedIn();
        main.findViewById(R.id.title_right_btn).performClick();
        // The "+" opens a dialog, and its random_add row is clicked through the nearest parent
        // that has a click listener.
        View random = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.random_add));
        while (!random.hasOnClickListeners()) random = (View) random.getParent();
        random.performClick();
        MatchActorActivity match = (MatchActorActivity) next(main);
        // The preferences dialog opens together with the match screen, and its ok button saves the
        // defaults.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok).performClick();
        // the search's waves repeat forever: frames must come only as time passes, not move the clock
        // themselves, or the looper never goes idle
        ShadowChoreographer.setPaused(true);
        return match;
    }

    /** Lets time pass until the condition holds (what the app fetches arrives on other threads). */
    static void until(String what, BooleanSupplier condition) {
        // Each poll first lets 200 ms pass, so a condition that depends on timed steps can become
        // true between checks.
        waitFor(what, () -> {
            pass(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void quickMatchWithAWaitingUserEndsInThePlay() throws Exception {
        MatchActorActivity match = matchScreen();
        match.findViewById(R.id.begin_find).performClick();
        // A click on begin_find starts the search, shows the finding text and starts the waves.
        assertEquals(match.getString(R.string.match_word_finding), text(match, R.id.match_word));
        assertEquals(View.VISIBLE, match.findViewById(R.id.wave1).getVisibility());

        Peer her = new Peer("Lan", 2);
        her.call("modprivateinfo", new JSONObject().put("quickmode", 1));
        her.call("quickaction", new JSONObject());
        until("the match push", () -> text(match, R.id.match_word).equals(match.getString(R.string.before_match_success)));
        // While the match screen is open, the match push posts no notification.
        assertTrue("silent while matching", shadowOf(notifications()).getAllNotifications().isEmpty());
        until("the success card", () -> match.findViewById(R.id.matching_success_layout).getVisibility() == View.VISIBLE);
        // After the 7 second countdown the label reads "0" followed by act_right_later, and the
        // play screen has been started.
        pass(Duration.ofSeconds(7));
        assertEquals("0" + match.getString(R.string.act_right_later), text(match, R.id.act_right_later));

        Activity chat = next(match);
        assertTrue(chat instanceof ActionPlayActivity);
        int play = chat.getIntent().getIntExtra("playId", 0);
        JSONObject seen = her.call("getuserplay", new JSONObject().put("userplayid", play)).getJSONObject("data");
        // role1_name shows the role from the play's role_opt_name field.
        assertEquals(seen.getString("role_opt_name"), text(match, R.id.role1_name));
        // My partner's role is the one on her side: role1_name when she is player1, otherwise
        // role2_name.
        assertEquals(seen.getString("role" + (seen.getInt("player1") == her.userId ? 1 : 2) + "_name"),
                text(match, R.id.role2_name));
        // A matched play starts with a greeting row that names the partner.
        pass(Duration.ofMillis(100)); // a frame, which lets the chat's posted refresh run
        assertTrue(shows(chat, "为你匹配到了 Lan"));
        // My own quickmode is 1 on the server after the match.
        assertEquals(1, Peer.call(ActionCache.getInstance().getToken(), "getprivateinfo", new JSONObject())
                .getJSONObject("data").getInt("quickmode"));
    }

    @Test
    public void closedWithinTheTwoSecondsAfterTheMatchTheScreenOpensNoPlay() throws Exception {
        MatchActorActivity match = matchScreen();
        match.findViewById(R.id.begin_find).performClick();
        Peer her = new Peer("Lan", 2);
        her.call("modprivateinfo", new JSONObject().put("quickmode", 1));
        her.call("quickaction", new JSONObject());
        // The private handler is read by reflection so the test can see when the success card's
        // message is queued.
        Field f = MatchActorActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        Handler steps = (Handler) f.get(match);
        until("the match card on its way", () -> steps.hasMessages(1638)); // shown two seconds later
        // Closing during those two seconds must stop both the card and its countdown, so ten
        // seconds later no activity has been started.
        match.findViewById(R.id.close).performClick();
        pass(Duration.ofSeconds(2)); // the card's time
        pass(Duration.ofSeconds(8)); // and its countdown's
        assertNull(shadowOf(match).getNextStartedActivity());
    }

    /** A second friend's stories (fewer) after cycling through the first's: "another" goes round the new ones. */
    @Test
    public void anotherStoryGoesRoundTheLatestFriendsStories() {
        MatchActorActivity match = matchScreen();
        // The story pack must be loaded before a type 8 push, which carries play ids and a user
        // id, can set the story shown.
        waitFor("the story pack", () -> ActionInitManger.getInstance().storyResManager.getModel() != null);
        broadcast("{\"type\":8,\"subject\":\"\",\"body\":\"\",\"param\":{\"actionplayids\":[1,2,3],\"userid\":7}}");
        until("the first friend's story", () -> "打尖还是住店".equals(text(match, R.id.action_name)));
        // Two "another" clicks move from the first of the three stories to the third one.
        match.findViewById(R.id.exchange_one).performClick();
        match.findViewById(R.id.exchange_one).performClick();
        assertEquals("舱门开启", text(match, R.id.action_name));
        broadcast("{\"type\":8,\"subject\":\"\",\"body\":\"\",\"param\":{\"actionplayids\":[4],\"userid\":8}}");
        until("the second friend's story", () -> "借一支笔".equals(text(match, R.id.action_name)));
        // The second push holds a single play, so "another" stays on the same story.
        match.findViewById(R.id.exchange_one).performClick();
        assertEquals("借一支笔", text(match, R.id.action_name));
    }

    @Test
    public void stopEndsTheSearchAndAQuickRestartIsRefused() {
        MatchActorActivity match = matchScreen();
        View start = match.findViewById(R.id.begin_find);
        start.performClick();
        // The second click stops the search and hides the waves.
        start.performClick();
        assertEquals(match.getString(R.string.restore_match_word), text(match, R.id.match_word));
        assertEquals(View.GONE, match.findViewById(R.id.wave1).getVisibility());
        // A third click right after stopping is refused with a toast, and the screen keeps its
        // stopped state.
        start.performClick();
        assertEquals(match.getString(R.string.opreate_too_much), ShadowToast.getTextOfLatestToast());
        assertEquals(match.getString(R.string.restore_match_word), text(match, R.id.match_word));
    }

    @Test
    public void pushesLandInThePlayTheExitListAndTheMineTab() throws Exception {
        signedIn();
        int me = Peer.call(ActionCache.getInstance().getToken(), "getprivateinfo", new JSONObject())
                .getJSONObject("data").getInt("userid");
        Peer her = new Peer("Lan", 2);
        // She invites me to a play with createcp; the reply's userplayid is the play the push is
        // about.
        int play = her.call("createcp", new JSONObject().put("actionid", 1).put("role1", 102).put("role2", 101)
                .put("playerid", me)).getJSONObject("data").getInt("userplayid");
        pass(Duration.ofSeconds(1));

        // The invite's notification uses the play id as its notification id.
        Notification n = shadowOf(notifications()).getNotification(play);
        assertEquals("Lan 邀请你对戏", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Opening the notification's saved intent must start the chat for that play.
        Activity chat = start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(chat instanceof ActionPlayActivity);
        assertTrue(shows(chat, "Lan 邀请你对戏"));

        her.call("deleteuserplay", new JSONObject().put("userplayid", play));
        pass(Duration.ofSeconds(1));
        // When she deletes the play, its id goes on the exit list and the chat shows that she
        // left.
        assertTrue(ActionDetailDb.getInstance().getPlayIdExitList().contains(play));
        assertTrue(shows(chat, "Lan 退出了表演"));

        her.call("fanu", new JSONObject().put("userid", me).put("action", 1));
        pass(Duration.ofSeconds(1));
        // the open chat took its notification away; types 6 and 5 bring none
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // The follow push only marks the fans row, which is checked on a fresh start of the main
        // screen.
        Activity again = launch();
        pass(Duration.ofSeconds(2));
        View fans = next(again).findViewById(R.id.my_fans_RelativeLayout);
        assertEquals(View.VISIBLE, fans.findViewById(R.id.unread_view).getVisibility());
    }

    /** What the receiver does with pushes the backend never sends: no play, unknown type, bad JSON. */
    @Test
    public void pushWithoutPlayOpensTheAppAndOddPushesAreIgnored() {
        // A type 4 push without a play gives a notification with id 0 that opens AppStartActivity.
        broadcast("{\"type\":4,\"subject\":\"Hi\",\"body\":\"x\",\"param\":{\"userplayid\":7}}");
        // Type 9 is not handled and the truncated JSON fails to parse; neither adds a
        // notification, so exactly one remains.
        broadcast("{\"type\":9,\"subject\":\"S\",\"body\":\"B\",\"param\":{\"userplayid\":8}}");
        broadcast("{\"type\":0,");
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AppStartActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, shadowOf(notifications()).size());
    }

    private static void broadcast(String payload) {
        // setPackage limits delivery to this app's receivers, and pass(Duration.ZERO) is used
        // instead of idling the main looper as MineTest.push does.
        Intent intent = new Intent("com.igexin.sdk.action.talrivan").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        pass(Duration.ZERO);
    }
}
