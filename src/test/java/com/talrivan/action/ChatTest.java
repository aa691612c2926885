/*
 * Drives the app's plays tab and play chat under Robolectric against a backend and an XMPP server,
 * with a second XMPP connection acting as the other player. Most tests begin with playWithPeer,
 * which signs in, runs queued chat service starts until the app's own XMPP login holds, logs the
 * peer in, and has it invite this user to a play. Lines the peer receives are collected in inbox
 * by an async stanza listener, and peerSays pushes lines into the app as stanzas carrying Jive
 * properties. Every wait goes through until, which polls a condition and calls pass between
 * checks. The fields hold per-test state set by those helpers, and peerOff disconnects the peer
 * after each test.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.BigImageViewActivity;
import com.talrivan.action.activities.ChatShareActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.adapters.ETextAdapter;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.AcPlayFragment;
import com.talrivan.action.models.AcplayModel;
import com.talrivan.action.models.BigImageModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.utils.PathUtil;
import com.talrivan.action.widget.lximage.ImageChooseUtil;
import com.talrivan.action.widget.lximage.LXImageModel;
import com.talrivan.message.core.AMChatService;
import com.talrivan.message.db.ActionChatDb;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.manager.ActionConversationManager;
import com.talrivan.stub.backend.BackendServer;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plays tab and the chat of a play, over XMPP on the local prosody. The
 * other player is a peer on the backend who chats through a plain XMPP client, as the app's own
 * AMSendMessageRunnable would (body plus Jive properties).
 */
public class ChatTest extends AppHost {

    /**
     * Wire values of the msgType and whoSpeak Jive properties. TXT and ACTOR are both 0. When
     * compared with prop results they are boxed to Integer, so those properties must arrive as
     * Integer values.
     */
    private static final int TXT = 0, IMAGE = 1, DRAMA = 4, ACTOR = 0, ME = 1;

    /**
     * Filled by Smack's listener threads and read by the test thread inside until loops, hence a
     * copy-on-write list. It holds only messages that have a body, in arrival order.
     */
    private final List<Message> inbox = new CopyOnWriteArrayList<>();
    /**
     * Set only by playWithPeer, so it stays null in tests that never call it, such as the
     * big-picture and logout tests.
     */
    private XMPPTCPConnection peerXmpp;
    /**
     * Built from the first started intent and then reused, so every startCommand reaches the same
     * service instance.
     */
    private ServiceController<AMChatService> service;
    /**
     * Counts the startCommand calls made in one test; it is pre-incremented, so the first start
     * gets id 1.
     */
    private int startId;
    /**
     * The main screen returned by signedIn; openChat, playsTab and the notification checks all
     * depend on it being set first.
     */
    private Activity main;
    private Peer peer;
    /**
     * The last msgTime used by peerSays, kept strictly increasing so that message ids and times
     * never repeat.
     */
    private long clock;

    @Before
    public void aPhone() {
        // a phone's user touches the screen: its windows are in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Reports external storage as mounted, so code that checks the storage state before
        // writing picture or share files goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void peerOff() {
        // A null check is needed because tests that never call playWithPeer have no peer
        // connection.
        if (peerXmpp != null) peerXmpp.disconnect();
    }

    // ---- the plays tab ----

    @Test
    public void playsTabShowsTheLatestLineAndUnreadCountAndOpensTheChat() throws Exception {
        // Role 102 is this user's role; openChat waits for the hint that comes with it.
        int play = playWithPeer(102);
        peerSays(play, TXT, ACTOR, "客官里边请");
        AcPlayFragment tab = playsTab();
        ListView list = tab.getListView();
        settle();
        // The list is refreshed only after settle, so the refresh sees the pushes that have
        // already been stored.
        tab.onRefresh(); // pull down
        // unread: the invitation's system line and the peer's line
        until("the play in the list", () -> list.getAdapter().getCount() == 1 && shown(list, "2"));
        assertTrue(shown(list, "客官里边请"));
        assertTrue(shown(list, "侠客"));

        // Taps the first row, which must be this play because the count was checked to be 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = next(main);
        assertEquals(play, ((ActionPlayActivity) chat).playId);
        // Pauses and stops the main screen, so the chat is the only screen in the foreground.
        background(main);
        until("the line in the chat", () -> shown(chatList(chat), "客官里边请"));
        // Resuming the tab reloads its rows, after opening the chat has marked the lines as read.
        tab.onResume();
        // Because single-character matching is exact, a name or time that contains 1 does not keep
        // this wait from ending.
        until("no unread left", () -> !shown(list, "1"));
    }

    // ---- sending lines, pictures and voice ----

    @Test
    public void linesDramaPicturesAndVoiceReachThePeerAndItsPictureOpensBig() throws Exception {
        int play = playWithPeer(102);
        ActionPlayActivity chat = openChat(play);
        say(chat, "掌柜的，一间上房");
        // Switches the speaker to the user's own voice, so the next line is sent with whoSpeak ME.
        // The following click on actor_speak switches back to the role.
        chat.findViewById(R.id.tool_bar).findViewById(R.id.me_speak).performClick();
        say(chat, "(我去倒杯水)");
        chat.findViewById(R.id.tool_bar).findViewById(R.id.actor_speak).performClick();
        // Opens the emoji panel. The 100 ms pass lets its pager lay out, so grid can find a page.
        chat.findViewById(R.id.expression_or_keyboard).performClick();
        pass(Duration.ofMillis(100));
        // The first emoji goes into the input, and then the first E-text is added after it. Both
        // are sent together as one line by say(chat, null).
        grid(chat, false).performItemClick(null, 0, 0);
        chat.findViewById(R.id.emoji_etext).performClick();
        pass(Duration.ofMillis(100));
        GridView etext = grid(chat, true);
        etext.performItemClick(null, 0, 0);
        // Keeps the E-text's string so the body of the received line can be matched against it.
        String etext0 = (String) etext.getAdapter().getItem(0);
        say(chat, null);

        chat.findViewById(R.id.add_drama).performClick();
        // The drama dialog is the latest dialog shown. Its send button posts the text as a DRAMA
        // line.
        var drama = ShadowDialog.getLatestDialog();
        ((EditText) drama.findViewById(R.id.edittext)).setText("雨越下越大");
        drama.findViewById(R.id.send_drama).performClick();
        pass(Duration.ofMillis(200));

        // A 40 by 30 picture, so its size property can be checked as "40*30".
        File photo = picture("gallery.png", 40, 30);
        chat.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        ArrayList<LXImageModel> photos = new ArrayList<>(List.of(new LXImageModel()));
        photos.get(0).setPath(photo.getPath());
        // Returns the picked list the way the picker does, as a list of models under the
        // photosList extra.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photosList", photos));
        pass(Duration.ofMillis(200));

        chat.findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the file it wants the camera to write, and the test writes a 20 by 10
        // picture into exactly that file.
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(picture("shot.png", 20, 10).toPath(), shot.toPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera returns, the app opens a preview. Returning RESULT_OK from the preview
        // sends the shot.
        Intent preview = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, new Intent());
        pass(Duration.ofMillis(200));

        // the recorder is a shadow here and writes nothing: the recorded clip is handed on as the
        // press-to-talk button does when released
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr");
        Files.write(clip.toPath(), "#!AMR\n".getBytes());
        // Passes the clip path and a length of 3, which arrives at the peer as the Long property
        // length.
        chat.sendVoiceMessage(clip.getPath(), 3);

        // Seven lines in all: the actor line, the aside, the emoji and E-text line, the drama, the
        // gallery picture, the camera shot and the voice clip.
        until("all seven at the peer", () -> inbox.size() == 7);
        Message actor = got("掌柜的，一间上房"), aside = got("(我去倒杯水)");
        assertEquals(ACTOR, prop(actor, "whoSpeak"));
        assertEquals("女掌柜", prop(actor, "nickName"));
        assertEquals(ME, prop(aside, "whoSpeak"));
        // The emoji was sent as a braced word token, so the body starts with {word} and then
        // carries the E-text's string.
        assertTrue(got("{").getBody().matches("\\{\\w+\\}.*" + etext0 + ".*"));
        assertEquals(DRAMA, prop(got("雨越下越大"), "msgType"));
        // got returns the first match in arrival order. The gallery picture was sent before the
        // camera shot, so ".png" finds the gallery one, and the size check on the next line
        // confirms this.
        Message gallery = got(".png"), voice = got(".amr");
        assertEquals("40*30", prop(gallery, "size"));
        // The camera shot is also a .png, which got would not reach, so it is found by its type
        // and its 20*10 size instead.
        assertTrue(inbox.stream().anyMatch(m -> prop(m, "msgType").equals(IMAGE) && prop(m, "size").equals("20*10")));
        assertEquals(3L, prop(voice, "length"));
        // The body of a picture line is a URL. Downloading it and comparing the bytes shows the
        // file was uploaded unchanged.
        try (InputStream in = new URL(gallery.getBody()).openStream()) {
            assertTrue("the uploaded picture", java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }

        // The peer sends back the same URL as its own picture. peerSays gives IMAGE lines the size
        // 40*30.
        peerSays(play, IMAGE, ACTOR, gallery.getBody());
        ListView list = chatList(chat);
        // receivedPicture tells the peer's picture apart from the app's own pictures, because only
        // the app's own rows carry a msg_status view.
        until("the peer's picture in the chat", () -> receivedPicture(list) != null);
        receivedPicture(list).performClick();
        Activity big = next(chat);
        assertTrue(big instanceof BigImageViewActivity);
        until("the big picture", () -> ((ViewGroup) big.findViewById(R.id.mImages)).getChildCount() == 1);

        // a file stands where the phone's picture folder should be: saving the big picture fails
        File folder = new File(PathUtil.getFolderImage());
        // delete succeeds only if the folder exists and is empty at this point. The file then
        // takes its path, so the folder cannot be written to.
        assertTrue(folder.delete() && folder.createNewFile());
        ((ViewGroup) big.findViewById(R.id.mImages)).getChildAt(0).findViewById(R.id.image_for_show).performLongClick();
        // The long press opens a choice dialog, and its last row is the save action.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose);
        rows.getChildAt(rows.getChildCount() - 1).performClick(); // save to the phone
        assertEquals(big.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickerShowsThePicturesAndItsCameraKeepsOnlyATakenPhoto() throws Exception {
        ActionPlayActivity chat = openChat(playWithPeer(102));
        for (String name : new String[]{"a.png", "b.png"}) { // the phone's pictures
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Inserting the row makes the media store assign a path. The DATA query below reads
            // that path, and a real PNG is written there so the picker can load it.
            android.net.Uri uri = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            try (Cursor c = chat.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                Files.copy(picture(name, 4, 4).toPath(), file.toPath());
            }
        }
        // the grid's list notes the threads that fill it
        List<Thread> fillers = new CopyOnWriteArrayList<>();
        // Replaces the picker's list with a subclass through reflection. This requires the
        // singleton and its listImagel field to exist before the picker opens.
        Field gridList = ImageChooseUtil.class.getDeclaredField("listImagel");
        gridList.setAccessible(true);
        gridList.set(ImageChooseUtil.getInstance(), new ArrayList<LXImageModel>() {
            @Override
            public boolean addAll(Collection<? extends LXImageModel> c) {
                fillers.add(Thread.currentThread());
                return super.addAll(c);
            }
        });
        chat.findViewById(R.id.gallery).performClick();
        Activity picker = next(chat);
        GridView grid = picker.findViewById(R.id.lx_images_grid);
        // Three tiles: the two inserted pictures and the camera tile.
        until("the pictures and the camera tile", () -> grid.getAdapter().getCount() == 3);
        // Equality with a one-element list means addAll ran exactly once, and on the thread
        // running this test.
        assertEquals("filled on the main thread only", List.of(Thread.currentThread()), fillers);

        grid.performItemClick(null, 0, 0); // the camera; its app makes the file, then the user cancels
        Intent camera = shadowOf(picker).getNextStartedActivity();
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Stands for the camera app creating the output file. When the result is RESULT_CANCELED,
        // the picker must delete it.
        assertTrue(shot.createNewFile());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse("no empty file left", shot.exists());
        grid.performItemClick(null, 0, 0); // a photo taken, then its preview left
        camera = shadowOf(picker).getNextStartedActivity();
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(picture("shot.png", 20, 10).toPath(), photo.toPath());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent preview = shadowOf(picker).getNextStartedActivity();
        // Leaving the preview after a photo was actually taken must keep the file, unlike the
        // cancelled shot above.
        shadowOf(picker).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertTrue("the taken photo is kept", photo.exists());
    }

    /** A picture that can't be loaded still has its page. */
    @Test
    public void aBigPictureThatDoesNotLoadStillHasItsPage() {
        BigImageModel none = new BigImageModel();
        // A file URL whose file does not exist, so loading the picture fails.
        none.setUrl("file:///none.png");
        Activity big = start(new Intent(RuntimeEnvironment.getApplication(), BigImageViewActivity.class)
                .putExtra("urls", new ArrayList<>(List.of(none))));
        pass(Duration.ofMillis(500));
        // One page still exists for the one URL, even though its image never loaded.
        assertEquals(1, ((ViewGroup) big.findViewById(R.id.mImages)).getChildCount());
    }

    /** A chat opened over the chat (another play's notification) is the one the pushes reach. */
    @Test
    public void aChatOpenedOverTheChatIsTheOneThePushesReach() throws Exception {
        ActionPlayActivity chat = openChat(playWithPeer(102));
        var in = InstrumentationRegistry.getInstrumentation();
        // A new intent for another play, as a notification would deliver it, makes the open chat
        // start a second chat screen.
        in.callActivityOnNewIntent(chat, new Intent(main, ActionPlayActivity.class).putExtra("playId", invite(102)));
        Activity other = next(chat);
        background(chat);
        // The older chat is destroyed after the newer one has started. ActionPlayActivity.instance
        // must still point at the newer one afterwards.
        in.callActivityOnDestroy(chat);
        assertSame(other, ActionPlayActivity.instance);
    }

    /** Leaving the chat with the phone at the ear gives the sound back to the speaker. */
    @Test
    public void leavingTheChatAtTheEarGivesTheSoundBackToTheSpeaker() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The proximity sensor has to be added before the chat opens, so that the chat finds it
        // and registers its listener at start.
        Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(near);
        ActionPlayActivity chat = openChat(playWithPeer(102));
        // A reading of 0 reports the phone as near the ear, which switches the audio to call mode.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(near, new float[]{0}).build());
        AudioManager audio = chat.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // Backgrounding the chat while still near the ear has to restore MODE_NORMAL.
        background(chat);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    // ---- a line while away ----

    @Test
    public void aLineWhileAwayIsStoredAndItsNotificationOpensTheChat() throws Exception {
        int play = playWithPeer(102);
        peerSays(play, TXT, ACTOR, "有人吗？");
        var nm = main.getSystemService(NotificationManager.class);
        // playWithPeer cancelled the invitation's notification, so exactly one notification is
        // expected here.
        until("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        var n = shadowOf(nm).getAllNotifications().get(0);
        // The content text is the peer's nickName property followed by "sent a message".
        assertEquals("侠客sent a message", shadowOf(n).getContentText().toString());
        assertEquals(2, stored(play)); // the invitation's system line and this one

        // Starts the screen from the intent saved inside the notification's PendingIntent, as a
        // tap on the notification would.
        Activity chat = start(shadowOf(n.contentIntent).getSavedIntent());
        background(main);
        until("the line in the chat", () -> shown(chatList(chat), "有人吗？"));
        // Opening the chat clears the notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    // ---- the chat menu ----

    @Test
    public void menuFollowsInvitesAndExitsThePlay() throws Exception {
        int play = playWithPeer(102);
        ActionPlayActivity chat = openChat(play);

        menu(chat, R.string.focus_to_her);
        // Reads the follow state from the backend, using this user's token. It is 1 while
        // following.
        until("following", () -> focusOf(peer.userId) == 1);
        settle(); // the reply reaches the menu
        menu(chat, R.string.cancel_focus);
        until("not following", () -> focusOf(peer.userId) == 0);
        settle();

        menu(chat, R.string.invite_change_action);
        Intent invite = shadowOf(chat).getNextStartedActivity();
        assertEquals(DramaLibraryActivity.class.getName(), invite.getComponent().getClassName());
        // The invitation screen is started for the peer's user id and with post set to true.
        assertEquals(peer.userId, invite.getIntExtra("userid", 0));
        assertTrue(invite.getBooleanExtra("post", false));

        AcPlayFragment tab = playsTab();
        settle();
        tab.onRefresh();
        // The tab must list the play before the exit, so that the later count of 0 shows the exit
        // removed it.
        until("the play in the list", () -> tab.getListView().getAdapter().getCount() == 1);
        menu(chat, R.string.exit_action_play);
        // The exit asks for confirmation. The dialog's ok button performs it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        until("the chat closed", chat::isFinishing);
        assertEquals(chat.getString(R.string.exit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab.getListView().getAdapter().getCount());
        // After the exit, the backend reports status 2 for the play.
        assertEquals(2, peer.call("getuserplay", new JSONObject().put("userplayid", play))
                .getJSONObject("data").getInt("status"));
        // A fresh invitation must show up in the tab after the exit, and be the only row there.
        int next = invite(102);
        settle();
        tab.onRefresh();
        until("the list again", () -> tab.getListView().getAdapter().getCount() == 1);
        assertEquals(next, ((AcplayModel) tab.getListView().getAdapter().getItem(0)).getPlayId());
    }

    @Test
    public void anOpenRoleIsChosenInTheRoleDialog() throws Exception {
        // Role 0 makes invite leave role2 out, so the chat asks the user to choose a role.
        int play = playWithPeer(0);
        ActionPlayActivity chat = openChat(play);
        until("the role dialog", () -> roleDialog() != null);
        var dialog = roleDialog();
        ((ViewGroup) dialog.findViewById(R.id.actor_choose)).getChildAt(2).performClick(); // 书生
        dialog.findViewById(R.id.ok).performClick();
        until("my role", () -> ((TextView) chat.findViewById(R.id.edittext_lines)).getHint().toString().contains("书生"));
        // The choice is stored at the backend as the play's role2.
        assertEquals(103, peer.call("getuserplay", new JSONObject().put("userplayid", play))
                .getJSONObject("data").getInt("role2"));
    }

    /** The role dialog with the drama's roles (the chat asks again when the server's detail follows the stored one). */
    private static android.app.Dialog roleDialog() {
        // Searches from the newest dialog to the oldest and takes the first one that is still
        // showing with exactly three role choices. This way, clicks go to the dialog that is live,
        // not one that was dismissed.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View roles = shown.get(i).findViewById(R.id.actor_choose);
            if (shown.get(i).isShowing() && roles != null && ((ViewGroup) roles).getChildCount() == 3) return shown.get(i);
        }
        return null;
    }

    // ---- picked lines ----

    @Test
    public void pickedLinesArePreviewedSavedAndShared() throws Exception {
        int play = playWithPeer(102);
        ActionPlayActivity chat = openChat(play);
        for (String line : new String[]{"一", "二", "三"}) say(chat, line);
        // Waits until all three lines have reached the peer, so each one is a sent row before
        // check mode starts.
        until("sent", () -> inbox.size() == 3);

        menu(chat, R.string.save_share_act);
        ListView list = chatList(chat);
        // Both the screen's flag and the first message's flag must be set before rows are tapped.
        until("check mode", () -> chat.isInCheckMode && chat.adapter.messages[0].isInCheckMode());
        // ListView positions count header views, but row gives an adapter index. For example, with
        // one header and the invitation's system line at adapter row 0, the line 一 sits at list
        // position 2.
        list.performItemClick(null, list.getHeaderViewsCount() + row(chat, "一"), 0);
        list.performItemClick(null, list.getHeaderViewsCount() + row(chat, "三"), 0);
        // The title's right text moves the picked lines on to the share screen.
        chat.findViewById(R.id.title_right_text).performClick();
        Activity share = next(chat);
        assertTrue(share instanceof ChatShareActivity);
        ListView preview = share.findViewById(R.id.share_listview);
        until("the preview", () -> preview.getAdapter().getCount() == 4); // the play's card, 2 lines, the footer
        assertEquals("一", ((ActionMessage) preview.getAdapter().getItem(1)).getMsgbody());
        assertEquals("三", ((ActionMessage) preview.getAdapter().getItem(2)).getMsgbody());

        GridView grid = share.findViewById(R.id.chat_share_grid);
        // a file stands where the folder of saved chats should be: the save fails, and says only that
        File folder = new File(PathUtil.getFolderPathOfActionImage());
        assertTrue(folder.delete() && folder.createNewFile());
        // Position 1 of the share grid is the save action.
        grid.performItemClick(null, 1, 1);
        until("the failure", () -> share.getString(R.string.save_error).equals(ShadowToast.getTextOfLatestToast()));
        // The real sleep and the extra pass give background work time to post any later toast, so
        // the check after them shows no other message replaced the failure.
        Thread.sleep(200);
        pass(Duration.ofMillis(50));
        assertEquals(share.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        // Removes the blocking file so the save can create its folder.
        assertTrue(folder.delete());
        grid.performItemClick(null, 1, 1); // save to the phone
        until("saved", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(".jpg"));
        // Strips everything before the first slash. For example, a toast reading some words
        // followed by /dir/name.jpg yields /dir/name.jpg.
        String path = ShadowToast.getTextOfLatestToast().replaceAll("^[^/]*", "");
        assertTrue(path, new File(path).length() > 0);
        // A successful save also posts the shared chat to the backend, counted here for this play.
        until("the shared chat at the backend", () -> sharedChats(play) == 1);
        // A second save of the same picture answers image_has_saved instead of writing again.
        grid.performItemClick(null, 1, 1); // again
        until("already saved", () -> share.getString(R.string.image_has_saved).equals(ShadowToast.getTextOfLatestToast()));

        grid.performItemClick(null, 0, 0); // share
        until("the share dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.share_grid) != null);
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        targets.performItemClick(null, 1, 1);
        // The share target starts a chooser that wraps an ACTION_SEND intent. Its stream is the
        // file that was saved above.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(path, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Once check mode is left, a tap on a line or on a drama entry picks nothing. */
    @Test
    public void aTapAfterCheckModePicksNothing() throws Exception {
        int play = playWithPeer(102);
        ActionPlayActivity chat = openChat(play);
        say(chat, "一");
        // A drama line from the peer, so both a text row and a drama row can be tapped below.
        peerSays(play, DRAMA, ACTOR, "雨停了");
        until("both in the chat", () -> line(chat, R.id.txt_bg, "一") != null && line(chat, R.id.drama_layout, "雨停了") != null);
        menu(chat, R.string.save_share_act);
        until("check mode", () -> line(chat, R.id.txt_bg, "一").findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        // Back leaves check mode; the checkboxes are hidden again.
        chat.onBackPressed();
        until("normal mode", () -> line(chat, R.id.txt_bg, "一").findViewById(R.id.checkbox).getVisibility() == View.GONE);
        line(chat, R.id.txt_bg, "一").findViewById(R.id.txt_bg).performClick();
        line(chat, R.id.drama_layout, "雨停了").findViewById(R.id.drama_layout).performClick();
        pass(Duration.ofMillis(200));
        // Neither tap may mark its message as checked once check mode is over.
        assertFalse(chat.adapter.getItem(row(chat, "一")).isChecked());
        assertFalse(chat.adapter.getItem(row(chat, "雨停了")).isChecked());
    }

    // ---- the rules the chat rests on ----

    /** After a restart the chat reads its history from the store, 20 lines a page; a pull brings older ones. */
    @Test
    public void historyComesBackFromTheStoreInPagesOf20() throws Exception {
        int play = playWithPeer(102);
        for (int i = 1; i <= 21; i++) { // one line after another, as a person types them
            peerSays(play, TXT, ACTOR, "第" + i + "句");
            long n = i + 1;
            until("line " + i + " stored", () -> stored(play) == n);
        }
        // the app starts again: nothing of the chat is in memory
        Field conversations = ActionConversationManager.class.getDeclaredField("instance");
        conversations.setAccessible(true);
        conversations.set(null, null);

        ActionPlayActivity chat = openChat(play);
        until("a page", () -> chat.adapter.getCount() == 20);
        assertEquals("第2句", chat.adapter.getItem(0).getMsgbody());
        chat.onRefresh(); // pull down
        until("the older lines", () -> chat.adapter.getCount() == 22);
        // After the pull, all 22 rows are there: index 0 is the system line, index 1 is 第1句 and
        // index 21 is 第21句.
        assertEquals("第1句", chat.adapter.getItem(1).getMsgbody());
        assertEquals("第21句", chat.adapter.getItem(21).getMsgbody());
    }

    private static long stored(int play) {
        // Counts the database rows for this user's IM name and this play.
        return ActionChatDb.getInstance().loadMsgCountFromDb(ActionCache.getInstance().getIMUserName(), play);
    }

    /** Every start of the chat service (each login asks for one) leaves one listener for incoming messages. */
    @Test
    public void serviceStartsAddOneIncomingListener() throws Exception {
        playWithPeer(102);
        // Two more starts on top of the ones the login queued. The startId check below shows at
        // least three starts were delivered.
        AMChatManager.getInstance().doStartService();
        AMChatManager.getInstance().doStartService();
        runServices();
        assertTrue(startId >= 3);
        // However many starts were delivered, the app's connection keeps a single chat listener.
        assertEquals(1, ChatManager.getInstanceFor(AMChatManager.getInstance().connection).getChatListeners().size());
    }

    /** A line that failed while the chat was offline goes out from its red mark once back online. */
    @Test
    public void aFailedLineIsSentAgainFromItsRedMark() throws Exception {
        int play = playWithPeer(102);
        ActionPlayActivity chat = openChat(play);
        // Cuts the app's connection, so the next line fails to send and gets the red mark.
        AMChatManager.getInstance().connection.disconnect();
        say(chat, "喂？");
        ListView list = chatList(chat);
        until("the red mark", () -> list.findViewById(R.id.msg_status) != null
                && list.findViewById(R.id.msg_status).getVisibility() == View.VISIBLE);
        // chatOnline runs the service starts queued since the disconnect, until the app is
        // authenticated again.
        chatOnline();
        until("back online", () -> AMChatManager.getInstance().connectOk);
        // Tapping the red mark sends the failed line again.
        list.findViewById(R.id.msg_status).performClick();
        until("the peer gets it", () -> inbox.size() == 1);
        // Exactly one message at the peer means the attempt made while offline never reached it.
        assertEquals("喂？", inbox.get(0).getBody());
    }

    /** After a logout (a 480 reply) the chat stays closed until the app's login has run again. */
    @Test
    public void aLogoutClosesTheChatUntilTheNextLogin() throws Exception {
        main = signedIn();
        chatOnline();
        // Keeps the connection object from before the logout; the last check requires this same
        // object to be authenticated again.
        AbstractXMPPConnection xmpp = AMChatManager.getInstance().connection;
        AMChatManager.getInstance().logout();
        Thread.sleep(5000); // past the keep-alive's next turn
        // The connection is still down after the keep-alive has had a chance to reconnect it.
        assertFalse(xmpp.isConnected());
        launch(); // where the 480 reply sends the app
        until("the chat back", xmpp::isAuthenticated);
    }

    // ---- helpers ----

    /** Signs this phone up, brings its chat online, then a peer (online too) invites it to a play. */
    private int playWithPeer(int myRole) throws Exception {
        main = signedIn();
        chatOnline();
        peer = new Peer("Ann", 1);
        // Connects to the domain part of the peer's address on the app's own host and port, with
        // TLS required.
        peerXmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(peer.u.split("@")[1])
                .setHost(ActionConstant.XMPP_HOST).setPort(ActionConstant.XMPP_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // Receives every Message stanza but keeps only those with a body.
        peerXmpp.addAsyncStanzaListener(p -> {
            if (((Message) p).getBody() != null) inbox.add((Message) p);
        }, new StanzaTypeFilter(Message.class));
        peerXmpp.connect();
        // Logs in with the local part of peer.u and with peer.p.
        peerXmpp.login(peer.u.split("@")[0], peer.p);
        int play = invite(myRole);
        // the invitation's push lands first (a system line in the play); its notification is seen
        until("the invitation's system line", () -> stored(play) == 1);
        // Clears the invitation's notification, so later notification checks count only what comes
        // after it.
        main.getSystemService(NotificationManager.class).cancelAll();
        return play;
    }

    /** The peer invites this phone's user to a play (createcp) as 侠客 against myRole (0: open). */
    private int invite(int myRole) throws Exception {
        // This user's own id, read with the app's stored token, so the peer can invite this user.
        int me = Peer.call(ActionCache.getInstance().getToken(), "getprivateinfo", new JSONObject())
                .getJSONObject("data").getInt("userid");
        JSONObject cp = new JSONObject().put("actionid", 1).put("role1", 101).put("playerid", me);
        // role2 is set only for a nonzero role. With 0 the role stays open and the chat shows the
        // role dialog.
        if (myRole != 0) cp.put("role2", myRole);
        // The new play's id is its userplayid.
        return peer.call("createcp", cp).getJSONObject("data").getInt("userplayid");
    }

    /** Android runs every service start the app asks for; Robolectric only records them. */
    private void runServices() {
        Intent i;
        // Drains every recorded start. When a start queues another one, that start runs in the
        // same loop.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The service is created once, from the first intent. Later intents reuse it through
            // withIntent.
            if (service == null) service = Robolectric.buildService(AMChatService.class, i).create();
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    private void chatOnline() throws Exception {
        until("the chat login", () -> {
            // Services run again on each poll, because the login can queue further starts while
            // the test waits.
            runServices();
            return AMChatManager.getInstance().isAuthenticated();
        });
    }

    /** Sends as the app does (AMSendMessageRunnable): the body and the Jive properties. */
    private void peerSays(int playId, int msgType, int whoSpeak, String body) throws Exception {
        // Addressed to the app's IM user, in the form that Message takes in this Smack API.
        Message m = new Message(ActionCache.getInstance().getIMUserName(), Message.Type.chat);
        m.setBody(body);
        // Keeps times strictly increasing. For example, with clock at 1000 and the current time
        // still 1000, the next value is 1001, so message ids never repeat.
        clock = Math.max(clock + 1, System.currentTimeMillis());
        // Name and value pairs. The boxed types matter: int values become Integer, msgTime and
        // length become Long, and size is set only for IMAGE.
        Object[] p = {"msgId", "peer-" + clock, "playId", playId, "whoSpeak", whoSpeak, "chatType", 0, "msgType", msgType,
                "msgTime", clock, "length", 0L, "size", msgType == IMAGE ? "40*30" : "", "nickName", "侠客"};
        // Steps by two, so p[i] is always a name and p[i + 1] is its value.
        for (int i = 0; i < p.length; i += 2) JivePropertiesManager.addProperty(m, (String) p[i], p[i + 1]);
        peerXmpp.sendStanza(m);
    }

    private static Object prop(Message m, String name) {
        // Returns null when the message lacks the property.
        return JivePropertiesManager.getProperty(m, name);
    }

    /** Types the line (or sends what is in the input already) and lets a frame pass. */
    private static void say(Activity chat, String line) {
        // A null line leaves the input as it is, for text that emoji or E-text taps already put
        // there.
        if (line != null) ((EditText) chat.findViewById(R.id.edittext_lines)).setText(line);
        chat.findViewById(R.id.send_message_LinearLayout).performClick();
        pass(Duration.ofMillis(200));
    }

    /** The message the peer got whose body contains the given text. */
    private Message got(String text) {
        for (Message m : inbox) {
            // inbox holds only bodied messages, so getBody is never null here. The first match in
            // arrival order wins.
            if (m.getBody().contains(text)) return m;
        }
        throw new AssertionError("the peer got no " + text);
    }

    /** The chat of the play, opened from the main screen, which goes to the background. */
    private ActionPlayActivity openChat(int play) throws Exception {
        ActionPlayActivity chat = (ActionPlayActivity) start(new Intent(main, ActionPlayActivity.class).putExtra("playId", play));
        background(main);
        // The wait ends either when the input hint shows the role name that comes from the play's
        // detail, or, for an open role, when the role-choice dialog is shown.
        until("the play's detail", () -> ((EditText) chat.findViewById(R.id.edittext_lines)).getHint().toString().contains("女掌柜")
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.actor_choose) != null);
        return chat;
    }

    /** The given screen goes to the background, as when another screen opens over it. */
    private static void background(Activity a) {
        var in = InstrumentationRegistry.getInstrumentation();
        // Pause before stop, in the order the platform's lifecycle uses.
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
    }

    /**
     * Like a boolean supplier, but allowed to throw, so checks can call the backend or reflection.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** Like waitFor, while the screens' clock runs too (layout passes, delayed posts); up to 30 s on a busy machine. */
    private static void until(String what, Check condition) throws Exception {
        // The condition is checked before any pass, so a condition that already holds returns at
        // once. Each failed check passes 50 ms of screen time and sleeps 20 ms of real time.
        for (long end = System.currentTimeMillis() + 30000; !condition.holds(); Thread.sleep(20)) {
            // The deadline is checked only after a failed condition, so a slow final check can run
            // somewhat past 30 s.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            pass(Duration.ofMillis(50));
        }
    }

    /** Opens the plays tab of the main screen. */
    private AcPlayFragment playsTab() {
        // Tapping the tab button adds the fragment, which is then found among the support
        // fragments.
        main.findViewById(R.id.ac_play).performClick();
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof AcPlayFragment) return (AcPlayFragment) f;
        }
        throw new AssertionError("no plays tab");
    }

    /** The place of a line among the chat's rows (a push's system line may come first). */
    private static int row(ActionPlayActivity chat, String line) {
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            // Gives the adapter index of the first row with this body. The invitation's system
            // line can shift every index by one.
            if (line.equals(chat.adapter.getItem(i).getMsgbody())) return i;
        }
        throw new AssertionError("no line " + line);
    }

    /** The chat's row whose view with this id shows the text, or null. */
    private static View line(Activity chat, int id, String text) {
        ListView list = chatList(chat);
        // Looks only at rows the list currently has as children, that is, rows laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && shown(v, text)) return list.getChildAt(i);
        }
        return null;
    }

    private static ListView chatList(Activity chat) {
        return chat.findViewById(R.id.action_listview);
    }

    /** Whether a shown text view in the view's tree has this text (or contains it, for longer texts). */
    private static boolean shown(View v, String text) {
        // Only this view's own visibility is checked; a hidden view hides its whole subtree from
        // the search.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            // Exact match for a single character, for example so that 2 does not match 12. Longer
            // texts match as substrings.
            return text.length() == 1 ? t.equals(text) : t.contains(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View receivedPicture(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.item_image);
            // A row with a picture but no msg_status view is one the peer sent.
            if (image != null && list.getChildAt(i).findViewById(R.id.msg_status) == null) return image;
        }
        return null;
    }

    /** The emoji panel's grid on the current page: the emoji grid or an E-text grid. */
    private static GridView grid(Activity chat, boolean etext) {
        ViewGroup pager = chat.findViewById(R.id.emoji_view);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = pager.getChildAt(i).findViewById(R.id.emoji_grid);
            // Compares the adapter's type with the flag, so true picks an E-text page and false
            // picks the emoji page.
            if (g.getAdapter() instanceof ETextAdapter == etext) return g;
        }
        throw new AssertionError("no grid");
    }

    /** Taps the chat's "more" button, then the menu item with this text. */
    private static void menu(Activity chat, int item) {
        chat.findViewById(R.id.right_btn).performClick();
        // The more button opens a dialog, and its rows are matched by their text against the
        // string resource.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.more_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.more_text);
            if (t.getText().toString().equals(chat.getString(item))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + chat.getString(item));
    }

    private static int focusOf(int userId) throws Exception {
        // The backend's isfocus value for this user toward userId: 1 while following, 0 otherwise.
        return Peer.call(ActionCache.getInstance().getToken(), "isfocus", new JSONObject().put("userid", userId))
                .getJSONObject("data").getInt("isfocus");
    }

    /** Chats shared for this play, as the backend stand-in holds them (sharechathistory). */
    private static int sharedChats(int play) throws Exception {
        // Reads the static state field of BackendServer and its shares list through reflection.
        // This requires both fields to exist with those names.
        Field state = BackendServer.class.getDeclaredField("state"), shares;
        state.setAccessible(true);
        Object s = state.get(null);
        (shares = s.getClass().getDeclaredField("shares")).setAccessible(true);
        JSONArray all = (JSONArray) shares.get(s);
        int n = 0;
        // Counts the shares whose userplayid equals this play.
        for (int i = 0; i < all.length(); i++) n += all.getJSONObject(i).getInt("userplayid") == play ? 1 : 0;
        return n;
    }

    private static File picture(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Overwrites any file of the same name in the cache directory.
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank ARGB_8888 bitmap of the given size, saved as PNG so the decoded size is
            // exactly w by h.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
