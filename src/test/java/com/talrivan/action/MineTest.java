/*
 * Robolectric tests that drive the Mine tab and the screens it opens, and check both what the
 * views show and what the backend holds afterwards. Each test starts from a signed-in main screen,
 * via mine() or signedIn(), and moves through the UI by clicking views found by id or by their
 * visible text (find, click, tap). Replies arrive on other threads, so each test polls with
 * waitFor instead of asserting at once. Other users are Peer instances that call the API directly,
 * and Peer.call with the app's own token from ActionCache reads the server's view of the signed-in
 * user. Some tests relaunch the app with launch() and next() to check what survives a fresh start.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.activities.ActionGifActivity;
import com.talrivan.action.activities.ActionSettingsActivity;
import com.talrivan.action.activities.ActionShareActivity;
import com.talrivan.action.activities.ActionUserInfoActivity;
import com.talrivan.action.activities.ActionWebViewActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.FriendsActivity;
import com.talrivan.action.activities.FriendsLogActivity;
import com.talrivan.action.activities.MyCommitRoleAndStoryActivity;
import com.talrivan.action.activities.MyFavorateDramasActivity;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.FriendModel;
import com.talrivan.action.widget.feedback.CustomFeedBackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import javax.imageio.ImageIO;

/** The Mine tab, profile, follows, user cards, sharing the app, web pages. */
public class MineTest extends AppHost {

    @Test
    public void mineTabShowsMyProfileMarksAndRows() {
        Activity main = mine();
        // The profile comes from an asynchronous reply, so the test waits until the ID label has
        // been filled with its "ID:" prefix.
        waitFor("my profile", () -> text(main, R.id.mine_id).startsWith("ID:"));
        assertEquals("ID:" + ActionUserInfoDb.getInstance().getUserId(), text(main, R.id.mine_id));
        assertEquals(ActionUserInfoDb.getInstance().getMineModel().getNickname(), text(main, R.id.mine_nickname));
        // The version row shows the version_name string resource followed by " 1.0".
        assertEquals(main.getString(R.string.version_name) + " 1.0", text(main, R.id.version_name));
        // Before any push arrives, the unread mark is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.unread_view).getVisibility());

        // a new fan and a review result come by push, a feedback reply by the feedback sync
        push("{\"type\":5,\"subject\":\"s\",\"body\":\"b\"}");
        // The two pushes go through the same broadcast path the receiver listens on, and each is
        // processed before the next is sent.
        push("{\"type\":7,\"subject\":\"s\",\"body\":\"b\"}");
        ActionCache.getInstance().haveNewFeedBack(true);
        // A fresh launch is checked instead of the current screen; after two seconds on the
        // splash, next() yields the new main screen whose marks are read.
        Activity splash = launch();
        pass(Duration.ofSeconds(2));
        Activity again = next(splash);
        // The lookup is scoped to the fans row, because unread_view is an id that more than one
        // row may hold.
        View fans = again.findViewById(R.id.my_fans_RelativeLayout);
        assertEquals(View.VISIBLE, fans.findViewById(R.id.unread_view).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.role_unread_view).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.feedback_unread_view).getVisibility());

        // Each pair is a row id and the activity class that a click on that row must start; two
        // rows open FriendsActivity and two open ActionWebViewActivity.
        Object[][] rows = {{R.id.modify_info, ActionUserInfoActivity.class}, {R.id.my_focus_RelativeLayout, FriendsActivity.class},
                {R.id.my_fans_RelativeLayout, FriendsActivity.class}, {R.id.my_role_RelativeLayout, MyCommitRoleAndStoryActivity.class},
                {R.id.like_story_RelativeLayout, MyFavorateDramasActivity.class}, {R.id.mine_share, ActionShareActivity.class},
                {R.id.new_user_help_RelativeLayout, ActionWebViewActivity.class}, {R.id.feedback, CustomFeedBackActivity.class},
                {R.id.develop_together, ActionWebViewActivity.class}, {R.id.test_gif, ActionGifActivity.class},
                {R.id.settings, ActionSettingsActivity.class}};
        for (Object[] row : rows) {
            again.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
        // The fans row is clicked again and this time the screen is actually started, to check
        // which tab it opens on.
        again.findViewById(R.id.my_fans_RelativeLayout).performClick();
        Activity friends = next(again);
        // The tab that is currently selected is the disabled one, so a disabled middle_tab2 means
        // the fans tab is showing.
        assertFalse("the fans tab is open", friends.findViewById(R.id.middle_tab2).isEnabled());
        // After the fans screen has opened, ActionCache.isHaveFocus() must report false.
        assertFalse(ActionCache.getInstance().isHaveFocus());
    }

    @Test
    public void profileEditIsSavedSentAndShown() throws Exception {
        Activity main = mine();
        waitFor("my profile", () -> ActionUserInfoDb.getInstance().getMineModel() != null);
        main.findViewById(R.id.modify_info).performClick();
        // The info screen is built through a controller that the test keeps, so it can later run
        // pause, stop and destroy itself.
        ActivityController<ActionUserInfoActivity> info = Robolectric.buildActivity(ActionUserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity a = info.get();

        // nickname: at most 7 characters, saved with the title's right button
        a.findViewById(R.id.actor_name_layout).performClick();
        // peek leaves the intent queued so next(a) can still start the editor, and the test keeps
        // a copy to hand the result back later.
        Intent asked = shadowOf(a).peekNextStartedActivity();
        Activity edit = next(a);
        EditText field = edit.findViewById(R.id.action_text_edit);
        field.setText("Tommy Longname");
        // The field keeps only 7 characters, so "Tommy Longname" becomes "Tommy L".
        assertEquals("Tommy L", field.getText().toString());
        field.setText("Tom");
        edit.findViewById(R.id.title_right_text).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric does not route results between activities, so the editor's result code and
        // intent are delivered to the info screen by hand.
        shadowOf(a).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Tom", text(a, R.id.actor_name));

        // gender
        a.findViewById(R.id.identity_layout).performClick();
        // tap finds the dialog row whose text is the winner_feman string and clicks it.
        tap(ShadowDialog.getLatestDialog(), R.string.winner_feman);
        assertEquals(a.getString(R.string.winner_feman), text(a, R.id.identity));

        // avatar from the camera, cropped and uploaded
        a.findViewById(R.id.avatar_layout).performClick();
        tap(ShadowDialog.getLatestDialog(), R.string.photograph);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file in EXTRA_OUTPUT, so that path is where the test
        // writes its photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A blank 300×200 RGB PNG gives the crop screen an image to load.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop screen's intent is peeked for the same reason as the editor's, so its result
        // can be handed back.
        asked = shadowOf(a).peekNextStartedActivity();
        Activity crop = next(a);
        // 100 ms pass before the save button is clicked.
        pass(Duration.ofMillis(100));
        crop.findViewById(R.id.save_avatar).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(a).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload is complete once the cached avatar is a server path containing "/files/".
        waitFor("the upload", () -> ActionUserInfoDb.getInstance().getMineModel().getAvatar().contains("/files/"));

        // leaving the screen sends the changes
        info.pause().stop().destroy();
        // The app's own token reads the server's record of this user, so this check does not go
        // through the app's cache.
        String token = ActionCache.getInstance().getToken();
        // The lambda cannot throw checked exceptions, so a failed call is rethrown as an
        // AssertionError and fails the test instead of being polled again.
        waitFor("modprivateinfo", () -> {
            try {
                return "Tom".equals(Peer.call(token, "getprivateinfo", new JSONObject())
                        .getJSONObject("data").getString("nickname"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject held = Peer.call(token, "getprivateinfo", new JSONObject()).getJSONObject("data");
        // The gender chosen above must reach the server as 1.
        assertEquals(1, held.getInt("gender"));
        // The server's avatar must match the path the upload wrote into the local cache.
        assertEquals(ActionUserInfoDb.getInstance().getMineModel().getAvatar(), held.getString("avatar"));

        // the Mine tab shows it on the next start
        Activity splash = launch();
        pass(Duration.ofSeconds(2));
        Activity again = next(splash);
        again.findViewById(R.id.mine).performClick();
        assertEquals("Tom", text(again, R.id.mine_nickname));
    }

    @Test
    public void followingAndFansListsWithUnfollowAndPlayLog() throws Exception {
        Activity main = mine();
        String token = ActionCache.getInstance().getToken();
        // Ann is created with gender 1 and Bob with gender 0; each constructor signs up a separate
        // user on the server.
        Peer ann = new Peer("Ann", 1), bob = new Peer("Bob", 0);
        // Bob creates one play, which is the single entry his play log shows at the end of the
        // test.
        bob.call("createsole", new JSONObject().put("actionid", 2).put("role1", 201).put("role2", 202).put("force", 1));
        // Ann follows me, which makes the fans count 1.
        ann.call("fanu", new JSONObject().put("action", 1).put("userid", ActionUserInfoDb.getInstance().getUserId()));
        for (Peer p : new Peer[] {ann, bob}) {
            Peer.call(token, "fanu", new JSONObject().put("action", 1).put("userid", p.userId));
        }

        main.findViewById(R.id.my_focus_RelativeLayout).performClick();
        BaseActivity friends = (BaseActivity) next(main);
        assertTrue(friends instanceof FriendsActivity);
        BaseSwipeRefreshFragment<?> focus = page(friends, R.id.drama_lib_viewpager, 0);
        // The tab labels read "<focus>(2) <fans>(1)", and row 0 of the following list must hold
        // both people, not counting the footer.
        waitFor("both lists", () -> tabs(friends).equals(
                friends.getString(R.string.focus) + "(2) " + friends.getString(R.string.fans) + "(1)") && rows(friends, 0) == 2);

        // unfollow Ann: her row and one from the count go at once, and the backend drops her
        focus.getListView().performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog(), R.string.cancel_focus);
        // The count drops as soon as the dialog choice is made, before any reply, while the
        // server's change is awaited separately below.
        assertEquals(friends.getString(R.string.focus) + "(1) " + friends.getString(R.string.fans) + "(1)", tabs(friends));
        assertEquals("Bob", ((FriendModel) focus.getListView().getAdapter().getItem(0)).getName());
        // The server reports 0 once the unfollow has been stored.
        waitFor("the unfollow", () -> isFocus(ann) == 0);

        // Bob's play log
        focus.getListView().performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog(), R.string.see_action_log);
        Activity log = next(friends);
        assertTrue(log instanceof FriendsLogActivity);
        BaseSwipeRefreshFragment<?> plays = page(log, R.id.base_fragment_viewpager, 0);
        waitFor("his plays", () -> plays.getListView().getAdapter().getCount() == 1);
        // The log's title is Bob's name directly followed by the friend_action_log string.
        assertEquals("Bob" + log.getString(R.string.friend_action_log), text(log, R.id.title_text));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void userCardFollowsUnfollowsAndInvites() throws Exception {
        Peer ann = new Peer("Ann", 1);
        // Ann calls "fana" on drama 3, which places her in that drama's list of people.
        ann.call("fana", new JSONObject().put("action", 1).put("actionid", 3));
        Activity main = signedIn();
        View home = page(main, R.id.main_viewpager, 0).getView();
        // The hot list of the home tab is searched for the drama's exact title text.
        waitFor("the hot dramas", () -> find(home, "晨光教室") != null);
        click(find(home, "晨光教室"));
        Activity details = next(main);
        // The right button only gets its listener once the drama has loaded, so the test waits for
        // that before clicking.
        waitFor("the drama", () -> details.findViewById(R.id.right_btn).hasOnClickListeners());
        details.findViewById(R.id.right_btn).performClick();
        Activity fans = next(details);
        ListView people = MineTest.<BaseSwipeRefreshFragment<?>>page(fans, R.id.base_fragment_viewpager, 0).getListView();
        // The list always holds a footer row, so more than 1 row means at least one person is
        // shown.
        waitFor("the people who like it", () -> people.getAdapter().getCount() > 1);

        people.performItemClick(null, 0, 0);
        // Her card is the latest dialog, and it shows "ID: " followed by her user id.
        waitFor("her card", () -> card("ID: " + ann.userId));
        // While she is not followed, the card offers focus_to_her.
        assertTrue(card(fans.getString(R.string.focus_to_her)));
        tap(ShadowDialog.getLatestDialog(), R.string.focus_to_her);
        assertEquals(fans.getString(R.string.join_focus_succeeded), ShadowToast.getTextOfLatestToast());
        waitFor("the follow", () -> isFocus(ann) == 1);

        // Opening the card again now offers cancel_focus, and the test waits until the dialog
        // reflects the follow.
        people.performItemClick(null, 0, 0);
        waitFor("her card, followed", () -> card(fans.getString(R.string.cancel_focus)));
        tap(ShadowDialog.getLatestDialog(), R.string.cancel_focus);
        waitFor("the unfollow", () -> isFocus(ann) == 0);

        people.performItemClick(null, 0, 0);
        waitFor("her card, not followed", () -> card(fans.getString(R.string.focus_to_her)));
        // Inviting closes the list screen and opens the drama library with her id in the "userid"
        // extra.
        tap(ShadowDialog.getLatestDialog(), R.string.invite_acplay);
        assertTrue(fans.isFinishing());
        Intent library = shadowOf(fans).getNextStartedActivity();
        assertEquals(DramaLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(ann.userId, library.getIntExtra("userid", 0));
    }

    @Test
    public void shareScreenFindsUsersByIdAndSharesTheServersText() throws Exception {
        Peer ann = new Peer("Ann", 1);
        Activity main = mine();
        waitFor("my profile", () -> ActionUserInfoDb.getInstance().getMineModel() != null);
        int me = ActionUserInfoDb.getInstance().getUserId();
        main.findViewById(R.id.mine_share).performClick();
        Activity share = next(main);
        // The my_id label is the my_id string followed by my user id.
        assertEquals(share.getString(R.string.my_id) + me, text(share, R.id.my_id));

        // the share dialog carries the share text from the server (normshr)
        share.findViewById(R.id.share).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).performItemClick(null, 0, 0);
        // The first share target starts an intent that wraps the send intent in EXTRA_INTENT, as a
        // chooser does, and the text is read from that inner intent.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("找个搭档，一起演一场戏。", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("来对戏吧", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Grid item 4 is the target that copies the share text to the clipboard.
        share.findViewById(R.id.share).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).performItemClick(null, 4, 4);
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("找个搭档，一起演一场戏。", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // my own ID (spaces around it): my card, where inviting is refused
        ((EditText) share.findViewById(R.id.input_id)).setText(" " + me + " ");
        share.findViewById(R.id.search).performClick();
        waitFor("my card", () -> card("ID: " + me));
        tap(ShadowDialog.getLatestDialog(), R.string.invite_acplay);
        assertEquals(share.getString(R.string.dont_act_with_yourself), ShadowToast.getTextOfLatestToast());
        // Inviting myself only shows a toast, and the share screen stays open.
        assertFalse(share.isFinishing());

        // Ann's ID: her card; "invite" opens the drama library for a play with her
        ((EditText) share.findViewById(R.id.input_id)).setText(String.valueOf(ann.userId));
        share.findViewById(R.id.search).performClick();
        waitFor("her card", () -> card("ID: " + ann.userId));
        tap(ShadowDialog.getLatestDialog(), R.string.invite_acplay);
        Intent library = shadowOf(share).getNextStartedActivity();
        assertEquals(DramaLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(ann.userId, library.getIntExtra("userid", 0));
        // This path also sets "post" to true, which the invite from a user card is not checked
        // for.
        assertTrue(library.getBooleanExtra("post", false));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void webPagesLoadTheirUrlAndTheGifScreenOpens() {
        Activity main = mine();
        main.findViewById(R.id.new_user_help_RelativeLayout).performClick();
        Activity help = next(main);
        WebView web = help.findViewById(R.id.webView);
        // The help page loads a fixed URL.
        assertEquals("http://www.app-site.example/help.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(help.getString(R.string.new_user_help), text(help, R.id.title_text));
        // each link of the help page opens a screen of its own; the share icon shares the app
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-site.example/a.html"));
        assertEquals("http://www.app-site.example/a.html", shadowOf(help).getNextStartedActivity().getStringExtra("url"));
        // The title's right button opens the share dialog, whose grid is the proof that it
        // appeared.
        help.findViewById(R.id.right_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_grid));

        main.findViewById(R.id.develop_together).performClick();
        Activity join = next(main);
        WebView joinWeb = join.findViewById(R.id.webView);
        assertTrue(shadowOf(joinWeb).getLastLoadedUrl(),
                shadowOf(joinWeb).getLastLoadedUrl().matches("http://www\\.app-site\\.example/joinus\\.html\\?r=\\d+"));
        // This client returns false, so links load inside the same WebView.
        assertFalse(shadowOf(joinWeb).getWebViewClient().shouldOverrideUrlLoading(joinWeb, "http://www.app-site.example/b.html"));

        // an h5 banner of the home tab
        View home = page(main, R.id.main_viewpager, 0).getView();
        waitFor("the banners", () -> find(home, "新手帮助") != null);
        click(find(home, "新手帮助"));
        Activity banner = next(main);
        // The banner's URL is the host from the talrivan.host property plus "/files/help.html".
        assertEquals(System.getProperty("talrivan.host") + "/files/help.html",
                shadowOf((WebView) banner.findViewById(R.id.webView)).getLastLoadedUrl());

        main.findViewById(R.id.test_gif).performClick();
        Activity gif = next(main);
        assertTrue(gif instanceof ActionGifActivity);
        // The GIF screen's content root holds a FrameLayout as its first child.
        assertTrue(((ViewGroup) gif.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void nicknameEditorSavesOnlyAChangeAndAsksBeforeDroppingOne() {
        Activity main = mine();
        waitFor("my profile", () -> ActionUserInfoDb.getInstance().getMineModel() != null);
        main.findViewById(R.id.modify_info).performClick();
        Activity info = next(main);
        info.findViewById(R.id.actor_name_layout).performClick();
        Activity edit = next(info);
        EditText field = edit.findViewById(R.id.action_text_edit);
        View save = edit.findViewById(R.id.title_right_text);
        // The editor opens with the nickname the info screen currently shows.
        assertEquals(text(info, R.id.actor_name), field.getText().toString());
        // Save stays disabled while the text equals the starting value, and a whitespace-only
        // value counts as empty.
        assertFalse("unchanged", save.isEnabled());
        field.setText("  ");
        assertFalse("empty", save.isEnabled());
        field.setText("Tom");
        assertTrue(save.isEnabled());

        // Leaving with an unsaved change asks first, and choosing continue_edit keeps the editor
        // open.
        edit.onBackPressed();
        tap(ShadowDialog.getLatestDialog(), R.string.continue_edit);
        assertFalse(edit.isFinishing());
        // The back button in the title asks the same question, and choosing give_up_update
        // finishes with RESULT_CANCELED.
        edit.findViewById(R.id.btn_back).performClick();
        tap(ShadowDialog.getLatestDialog(), R.string.give_up_update);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void followingAFanBackReloadsTheFollowingTab() throws Exception {
        Activity main = mine();
        waitFor("my profile", () -> ActionUserInfoDb.getInstance().getMineModel() != null);
        Peer ann = new Peer("Ann", 1);
        ann.call("fanu", new JSONObject().put("action", 1).put("userid", ActionUserInfoDb.getInstance().getUserId()));
        main.findViewById(R.id.my_fans_RelativeLayout).performClick();
        BaseActivity friends = (BaseActivity) next(main);
        String focus = friends.getString(R.string.focus), fans = friends.getString(R.string.fans);
        // Ann follows me, so the fans tab (tab 1) holds one row and nobody is followed yet.
        waitFor("the lists", () -> tabs(friends).equals(focus + "(0) " + fans + "(1)") && rows(friends, 1) == 1);

        BaseSwipeRefreshFragment<?> focusTab = page(friends, R.id.drama_lib_viewpager, 0);
        BaseSwipeRefreshFragment<?> fansTab = page(friends, R.id.drama_lib_viewpager, 1);
        fansTab.getListView().performItemClick(null, 0, 0);
        // The fan's row opens a dialog that offers the focus choice.
        waitFor("the choices", () -> card(focus));
        tap(ShadowDialog.getLatestDialog(), R.string.focus);
        // Following her from the fans tab must reload the following tab (tab 0), so both its count
        // and its single row are awaited.
        waitFor("the following tab reloaded", () -> tabs(friends).equals(focus + "(1) " + fans + "(1)") && rows(friends, 0) == 1);
        assertEquals(1, isFocus(ann));
        assertEquals("Ann", ((FriendModel) focusTab.getListView().getAdapter().getItem(0)).getName());
    }

    /** When the server fails a follow or an unfollow from the fans list, no success is shown. */
    @Test
    public void aFailedFollowOrUnfollowOfAFanShowsNoSuccess() throws Exception {
        Activity main = mine();
        Peer ann = new Peer("Ann", 1), bob = new Peer("Bob", 0);
        for (Peer p : new Peer[] {ann, bob}) {
            p.call("fanu", new JSONObject().put("action", 1).put("userid", ActionUserInfoDb.getInstance().getUserId()));
        }
        Peer.call(ActionCache.getInstance().getToken(), "fanu", new JSONObject().put("action", 1).put("userid", bob.userId));
        main.findViewById(R.id.my_fans_RelativeLayout).performClick();
        BaseActivity friends = (BaseActivity) next(main);
        String focus = friends.getString(R.string.focus), fans = friends.getString(R.string.fans);
        waitFor("the lists", () -> tabs(friends).equals(focus + "(1) " + fans + "(2)") && rows(friends, 1) == 2);
        ListView people = MineTest.<BaseSwipeRefreshFragment<?>>page(friends, R.id.drama_lib_viewpager, 1).getListView();

        // Removing "fanu" from the server's call table makes the server fail that call, while the
        // entry is kept so it can be restored.
        Map<String, Object> server = serverCalls();
        Object fanu = server.remove("fanu"); // the server fails the call
        // The finally block puts the entry back, even when an assertion fails, so later tests find
        // fanu working.
        try {
            Object[][] steps = {{"Ann", R.string.focus, R.string.join_focus_succeeded},
                    {"Bob", R.string.cancel_focus, R.string.cancel_focus_succeeded}};
            for (Object[] step : steps) {
                // The row is found by name, because the order of fans is not fixed; the last
                // adapter row is the footer and is skipped.
                for (int i = 0; i < people.getAdapter().getCount() - 1; i++) { // less the footer
                    if (step[0].equals(((FriendModel) people.getAdapter().getItem(i)).getName())) people.performItemClick(null, i, 0);
                }
                waitFor("the choices", () -> card(friends.getString((Integer) step[1])));
                tap(ShadowDialog.getLatestDialog(), (Integer) step[1]);
                settle();
                // The success toast must not be the latest one; the check also passes when no
                // toast was shown at all.
                assertFalse(friends.getString((Integer) step[2]).equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            server.put("fanu", fanu);
        }
    }

    /** Signs up from the launcher and opens the Mine tab of the main screen. */
    private static Activity mine() {
        // main_viewpager page 3 is the Mine tab, and clicking R.id.mine must select it.
        Activity main = signedIn();
        main.findViewById(R.id.mine).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        return main;
    }

    /** A Getui push as the push service hands it to the app. */
    private static void push(String payload) {
        // The Getui action with "action" 10001 carries the JSON as UTF-8 bytes in "payload";
        // idling the main looper runs the receiver before the method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.talrivan")
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int isFocus(Peer other) {
        try {
            return Peer.call(ActionCache.getInstance().getToken(), "isfocus", new JSONObject().put("userid", other.userId))
                    .getJSONObject("data").getInt("isfocus");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Page i of a pager of fragments. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Activity a, int pager, int i) {
        // The cast is unchecked: the caller's type argument decides T, and a wrong type fails only
        // where the result is used.
        return (T) ((FragmentPagerAdapter) ((ViewPager) a.findViewById(pager)).getAdapter()).getItem(i);
    }

    /** The rows that a tab's list shows (the counts in the tabs may come from the other tab's reply). */
    private static int rows(Activity friends, int tab) {
        ListView rows = MineTest.<BaseSwipeRefreshFragment<?>>page(friends, R.id.drama_lib_viewpager, tab).getListView();
        // A fragment with no list or adapter yet counts as 0 rows, and otherwise the footer is
        // subtracted, so a list with only its footer also counts as 0.
        return rows == null || rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - 1; // less the footer
    }

    private static String tabs(BaseActivity a) {
        // The two tab labels are joined by one space, which is the form the "<focus>(n) <fans>(m)"
        // comparisons expect.
        return a.getTabTextView()[0].getText() + " " + a.getTabTextView()[1].getText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the latest dialog shows the given text. */
    private static boolean card(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is showing and some view in its window has exactly
        // this text; no dialog at all gives false.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    private static void click(View v) {
        // Rows often put the listener on a parent instead of the text view, so the walk goes up
        // until it reaches a view with a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the row of a dialog that shows the given text. */
    private static void tap(Dialog d, int text) {
        // The text is resolved with the dialog's own context and matched exactly, and the row that
        // holds it is clicked.
        click(find(d.getWindow().getDecorView(), d.getContext().getString(text)));
    }

    private static View find(View v, String text) {
        // The search is depth-first in child order, matches only the whole text, and returns the
        // first hit or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
