/*
 * Drives the app's drama screens under Robolectric against the stub backend. Each test signs in,
 * reaches a screen by clicks as a user would, and uses waitFor to poll until the asynchronous
 * replies land before it asserts. Peer objects act as other users on the same backend, so their
 * likes and recruits appear on this phone's screens. Some tests change the data or handlers the
 * backend serves for one step through reflection or the serverCalls map, and put them back in a
 * finally block so later tests see the usual data. The package-visible helpers at the end find
 * shown views by their text, tap list rows, and dispatch real touches.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.ActionWebViewActivity;
import com.talrivan.action.activities.ActorMeChooseActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.activities.MyFavorateDramasActivity;
import com.talrivan.action.activities.SameLovePersonActivity;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.fragments.DramaRecruitingListFragment;
import com.talrivan.action.activities.StoryChooseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.models.FriendModel;
import com.talrivan.action.models.MainPageModel;
import com.talrivan.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The home tab, search, the drama library, a drama's details and my liked dramas. */
public class DramasTest extends AppHost {

    /**
     * The tall screen lets the ListView lay out every home row at once, so find can reach rows far
     * down the list; a ListView only inflates the rows that fit.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void homeTabShowsBannersHotDramasRolesAndCategories() {
        Activity main = signedIn();
        View home = tab(main, 0);
        // The home rows arrive asynchronously, so the test waits for a category title before
        // checking the other rows.
        waitFor("the home rows", () -> find(home, "古风") != null);
        assertNotNull(find(home, "江湖夜雨"));
        assertNotNull("hot role play", find(home, "打尖还是住店"));
        assertNotNull(find(home, "科幻"));

        // The help banner opens the web view with a url extra ending in the help page path, while
        // a drama's banner goes straight to ActionChooseActivity for that drama.
        find(home, R.id.banner_text, "新手帮助").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/files/help.html"));
        find(home, R.id.banner_text, "星港来客").performClick();
        Activity choose = next(main);
        assertTrue(choose instanceof ActionChooseActivity);
        waitFor("the drama's roles", () -> find(choose.getWindow().getDecorView(), "舰长") != null);

        // "change": the short next page, topped up from the first
        ListView roles = main.findViewById(R.id.hot_actor_list);
        assertEquals("打尖还是住店", ((DramaModel) roles.getItemAtPosition(0)).getActionplay_title());
        // After the click the list holds four rows: positions 0 and 1 come from the new page, and
        // position 2 onward repeats the start of the first page, so the role that was at 0 is now
        // at 2.
        main.findViewById(R.id.change_actor_list).performClick();
        waitFor("another batch", () -> roles.getCount() == 4
                && "客栈走水".equals(((DramaModel) roles.getItemAtPosition(0)).getActionplay_title()));
        assertEquals("打尖还是住店", ((DramaModel) roles.getItemAtPosition(2)).getActionplay_title());

        // "more" on a category row opens the library at that category
        View campus = (View) find(home, R.id.cata_name, "校园").getParent().getParent();
        campus.findViewById(R.id.more_datas).performClick();
        Activity library = next(main);
        waitFor("the category's dramas", () -> find(library.getWindow().getDecorView(), R.id.text_1, "晨光教室") != null);
        // The library must show only the chosen category, so a drama from another category must be
        // absent.
        assertNull(find(library.getWindow().getDecorView(), R.id.text_1, "江湖夜雨"));

        ((View) find(home, R.id.hori_dramas_title, "江湖夜雨").getParent()).performClick();
        Activity details = next(main);
        assertTrue(details instanceof DramasDetailsActivity);
        waitFor("the drama's header", () -> find(details.getWindow().getDecorView(), "江湖夜雨") != null);

        // the title bar under a finger: "剧库" opens the library, the "+" (at the right edge) its menu
        touch(main.findViewById(R.id.title_left_text));
        assertEquals(DramaLibraryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        touch(main.findViewById(R.id.title_right_btn));
        // The menu is a dialog, so finding root_dialog in the latest dialog shows that it opened.
        assertNotNull("the + menu", ShadowDialog.getLatestDialog().findViewById(R.id.root_dialog));
    }

    /** A banner whose index lies past the rows before it goes last among the home rows. */
    @Test
    public void aBannerPastTheRowsGoesLast() throws Exception {
        // state is a static field, so get(null) reads it, and its seed JSONObject is the data the
        // stub serves; editing it changes what the app loads.
        Field state = BackendServer.class.getDeclaredField("state"), seed;
        state.setAccessible(true);
        (seed = state.getType().getDeclaredField("seed")).setAccessible(true);
        JSONArray banners = ((JSONObject) seed.get(state.get(null))).getJSONArray("banners");
        // Copying the first banner through its JSON text makes the new banner independent of the
        // original, so only banner_desc and banner_index differ.
        banners.put(new JSONObject(banners.getJSONObject(0).toString()).put("banner_desc", "活动").put("banner_index", 5));
        try {
            ListView rows = tab(signedIn(), 0).findViewById(R.id.listview);
            waitFor("the home rows", () -> rows.getCount() > 8);
            MainPageModel last = (MainPageModel) rows.getItemAtPosition(rows.getCount() - 1);
            assertEquals("活动", last.getBannerModel().getBanner_desc());
        } finally {
            // The seed lives in a static field and outlasts this test, so the added banner must be
            // removed even when the assertions fail.
            banners.remove(banners.length() - 1);
        }
    }

    /** The people who like a drama page on: a page that failed comes on the next try, and I am listed once. */
    @Test
    @Config(qualifiers = "h4000dp")
    public void likersPageOnAfterAFailedPageWithMeOnce() throws Exception {
        // Under the tall screen, the first page of 21 likers and its footer can be laid out
        // together, so a scroll that comes to rest has the footer in view.
        Activity main = signedIn();
        // This phone's user likes drama 1 through its own token, and twenty peers follow, which
        // gives 21 likers with this user among them.
        Peer.call(ActionCache.getInstance().getToken(), "fana", new JSONObject().put("action", 1).put("actionid", 1));
        for (int i = 0; i < 20; i++) {
            new Peer("粉丝" + i, 1).call("fana", new JSONObject().put("action", 1).put("actionid", 1));
        }
        Activity likers = start(new Intent(main, SameLovePersonActivity.class).putExtra("actionId", 1).putExtra("me_love", 1));
        // The first fragment of the pager lists the likers; the test keeps it so it can call the
        // fragment's scroll listener directly.
        BaseSwipeRefreshFragment<?> page = (BaseSwipeRefreshFragment<?>) ((FragmentPagerAdapter)
                ((ViewPager) likers.findViewById(R.id.base_fragment_viewpager)).getAdapter()).getItem(0);
        ListView people = page.getListView();
        waitFor("the first page", () -> people.getCount() >= 21); // and the footer
        // The row count with the footer is kept so the test can see the next page arrive.
        int first = people.getCount();
        pass(Duration.ofMillis(100)); // laid out
        // The map is the backend's live handler table, so removing actionfans makes the backend
        // fail that request.
        Map<String, Object> server = serverCalls();
        Object actionfans = server.remove("actionfans"); // the server fails the next page
        try {
            page.onScrollStateChanged(people, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // at rest, the footer in view
            // settle lets the failing request finish before the handler is put back, so the page
            // sees the failure and not a late success.
            settle();
        } finally {
            server.put("actionfans", actionfans);
        }
        pass(Duration.ofMillis(100));
        // A second idle scroll must request the failed page again, and the count must then grow
        // past the first page.
        page.onScrollStateChanged(people, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the next page", () -> people.getCount() > first);
        int me = 0;
        // The bound stops one short of the end to leave out the footer, which is the last row;
        // each row whose uid is this user's id adds one.
        for (int i = 0; i < people.getCount() - 1; i++) {
            me += ((FriendModel) people.getItemAtPosition(i)).getUid() == ActionUserInfoDb.getInstance().getUserId() ? 1 : 0;
        }
        // This user is on the first page, so the next page must not list them again.
        assertEquals(1, me);
    }

    /** The recruits tab of a drama without recruits shows its empty header, looked at twice; a recruit then replaces it. */
    @Test
    public void theEmptyRecruitsHeaderGoesWhenARecruitComes() throws Exception {
        Activity main = signedIn();
        DramasDetailsActivity details = (DramasDetailsActivity) start(new Intent(main, DramasDetailsActivity.class).putExtra("actionId", 2));
        // The recruits list is the pager's second fragment, at index 1.
        ListView recruits = ((DramaRecruitingListFragment) ((FragmentPagerAdapter) ((ViewPager) details
                .findViewById(R.id.viewpager)).getAdapter()).getItem(1)).getListView();
        settle();
        Map<String, Object> server = serverCalls();
        // put returns the handler it replaces, which is kept in plays; this user's own empty plays
        // then answer the drama's recruit request.
        Object plays = server.put("getactionuserplays", server.get("getmyuserplays")); // mine: none yet
        try {
            details.onRefresh();
            // Two headers means the list's own header plus the empty-recruits header.
            waitFor("the empty header", () -> recruits.getHeaderViewsCount() == 2);
            // A second refresh with the same empty reply must not add a second empty header; the
            // count of 1 checked later would fail if it did.
            details.onRefresh();
            settle();
        } finally {
            server.put("getactionuserplays", plays);
        }
        Peer peer = new Peer("阿紫", 1);
        // The peer posts a recruit for drama 2 in role 201, and the reply's data.userplayid is
        // kept so the recruit can be withdrawn afterward.
        int play = peer.call("createsole", new JSONObject().put("actionid", 2).put("role1", 201).put("position", 1).put("force", 1)
                .put("tags", new JSONArray()).put("actionplay_title", "").put("actionplay_content", "")).getJSONObject("data").getInt("userplayid");
        details.onRefresh();
        waitFor("the recruit in place of the empty header", () -> recruits.getHeaderViewsCount() == 1);
        // Withdrawing the recruit keeps it from showing in later tests that use the shared
        // backend.
        peer.call("quitcreatesole", new JSONObject().put("userplayid", play));
    }

    @Test
    public void detailsShowCountsLikesFansRolesAndRecruits() throws Exception {
        // The peer likes drama 2 and posts a recruit before this user signs in, so the details
        // screen loads with a fan and a recruit already present.
        Peer peer = new Peer("阿青", 1);
        peer.call("fana", new JSONObject().put("action", 1).put("actionid", 2));
        peer.call("createsole", new JSONObject().put("actionid", 2).put("role1", 201).put("position", 1).put("force", 1)
                .put("tags", new JSONArray()).put("actionplay_title", "").put("actionplay_content", ""));
        Activity main = signedIn();
        View home = tab(main, 0);
        waitFor("the hot dramas", () -> find(home, R.id.hori_dramas_title, "星港来客") != null);
        ((View) find(home, R.id.hori_dramas_title, "星港来客").getParent()).performClick();
        Activity details = next(main);
        View screen = details.getWindow().getDecorView();
        TextView counts = details.findViewById(R.id.play_and_love_count);
        waitFor("the header", () -> counts.getText().toString().contains("人喜欢"));
        int likes = likes(counts);
        assertTrue(likes >= 1);
        assertEquals("我也喜欢", ((TextView) details.findViewById(R.id.me_love_text)).getText().toString());

        details.findViewById(R.id.me_love_layout).performClick();
        // The count rises by one as soon as the button is clicked, before the reply's toast is
        // awaited.
        assertEquals(likes + 1, likes(counts));
        waitFor("the like toast", () -> "已喜欢".equals(ShadowToast.getTextOfLatestToast()));
        int me = ActionUserInfoDb.getInstance().getUserId();
        // The backend's fan list must include this user as well.
        assertTrue(fans(peer, 2).contains(me));

        // the people who like it (me among them once), and one's card
        details.findViewById(R.id.right_btn).performClick();
        Activity fans = next(details);
        ListView list = fans.findViewById(R.id.listview);
        List<Integer> shown = new ArrayList<>();
        // The list is only checked once it holds at least one row besides its header and footer
        // views.
        waitFor("the fans", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Fan ids are collected from the rows between the header and footer views, in the order
        // shown.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            shown.add(((FriendModel) list.getItemAtPosition(i)).getUid());
        }
        // The shown ids must match the backend's list in both order and content, so each fan
        // appears once.
        assertEquals(fans(peer, 2), shown);
        // ListView positions count header views, so the header count is added to the peer's index
        // among the fan rows.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + shown.indexOf(peer.userId));
        waitFor("the user card", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ID: " + peer.userId) != null);
        // The card's left button sends an invite, which opens the library with the peer's id in
        // the userid extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_TextView).performClick();
        Intent invite = shadowOf(fans).getNextStartedActivity();
        assertEquals(DramaLibraryActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(peer.userId, invite.getIntExtra("userid", 0));

        // A second click unlikes: the count drops back to its earlier value and the label returns
        // to the unliked text.
        details.findViewById(R.id.me_love_layout).performClick();
        assertEquals(likes, likes(counts));
        assertEquals("我也喜欢", ((TextView) details.findViewById(R.id.me_love_text)).getText().toString());
        // The backend removes the like asynchronously, so the test polls for it.
        waitFor("the unlike", () -> !fans(peer, 2).contains(me));

        // the roles and stories tab
        assertNotNull(find(screen, "舰长"));
        assertNotNull(find(screen, "舱门开启"));
        // the recruits tab
        ((ViewGroup) details.findViewById(R.id.mid_tab)).getChildAt(1).performClick();
        waitFor("the peer's recruit", () -> find(screen, R.id.nickname_l, "阿青 想演") != null);
        // The nickname is inside a list row, so the tap goes through the list's item click and not
        // through a click on the text.
        tapRow(find(screen, R.id.nickname_l, "阿青 想演"));
        assertEquals(ActorMeChooseActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.new_recruit).performClick();
        Intent recruit = shadowOf(details).getNextStartedActivity();
        assertEquals(ActionChooseActivity.class.getName(), recruit.getComponent().getClassName());
        assertEquals(2, recruit.getIntExtra("actionId", 0));
    }

    @Test
    public void searchListsMatchesOpensOneAndOffersFeedbackOnNoMatch() {
        Activity main = signedIn();
        View home = tab(main, 0);
        home.findViewById(R.id.search_bar_layout).performClick();
        // Half a second passes so the search dialog is showing before the latest dialog is read.
        pass(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the search box", dialog);
        View box = dialog.getWindow().getDecorView();
        EditText input = box.findViewById(R.id.search_et_input);
        // Setting the text starts the search without any submit, and the tip line then switches to
        // the results heading.
        input.setText("星港");
        waitFor("the matches", () -> find(box, R.id.nameTextView, "星港来客") != null);
        assertEquals("搜索结果", ((TextView) box.findViewById(R.id.tips_TextView)).getText().toString());
        tapRow(find(box, R.id.nameTextView, "星港来客"));
        Intent drama = shadowOf(main).getNextStartedActivity();
        assertEquals(DramasDetailsActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals(2, drama.getIntExtra("actionId", 0));

        // A query with no match hides the tips list and shows the feedback form under the
        // no-result heading.
        input.setText("zzzz");
        waitFor("no match", () -> box.findViewById(R.id.submit_LinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("没有找到结果", ((TextView) box.findViewById(R.id.tips_TextView)).getText().toString());
        assertEquals(View.GONE, box.findViewById(R.id.search_lv_tips).getVisibility());
        ((EditText) box.findViewById(R.id.msg_EditText)).setText("想演宫廷戏");
        box.findViewById(R.id.submit_Button).performClick();
        // Sending the feedback shows the send_feedback_ok string as a toast.
        assertEquals(main.getString(R.string.send_feedback_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void libraryShowsCategoriesTwoARowAndTheInviteFlowLeadsToRoleChoice() throws Exception {
        Activity main = signedIn();
        main.findViewById(R.id.title_left_text).performClick();
        Activity library = next(main);
        View screen = library.getWindow().getDecorView();
        // Recommended dramas show their titles in text_2 and category entries in text_1, so each
        // check names the id it expects.
        waitFor("the recommended dramas", () -> find(screen, R.id.text_2, "星港来客") != null);
        assertNotNull(find(screen, R.id.text_1, "江湖夜雨"));
        assertNotNull(find(screen, R.id.text_1, "晨光教室"));
        ((View) find(screen, R.id.action_name, "科幻").getParent()).performClick();
        waitFor("the category's dramas", () -> find(screen, R.id.text_1, "星港来客") != null);
        ((View) find(screen, R.id.text_1, "星港来客").getParent()).performClick();
        Intent drama = shadowOf(library).getNextStartedActivity();
        assertEquals(DramasDetailsActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals(2, drama.getIntExtra("actionId", 0));

        // "invite" on a user's card opens the library with that user (as in the details test)
        Peer peer = new Peer("小林", 0);
        // Starting the library with a userid and post set to true puts it in invite mode for that
        // user.
        Activity invite = start(new Intent(main, DramaLibraryActivity.class)
                .putExtra("userid", peer.userId).putExtra("post", true));
        View hot = invite.getWindow().getDecorView();
        ViewPager pages = invite.findViewById(R.id.drama_lib_viewpager);
        // The hot role plays list lives in the first pager fragment's view.
        ListView hotList = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.listview);
        waitFor("the hot role plays", () -> hotList.getCount() > 3);
        int scene = 0;
        // The rows are searched by title, so the test does not depend on the order of the hot
        // list.
        while (!"舱门开启".equals(((DramaModel) hotList.getItemAtPosition(scene)).getActionplay_title())) {
            scene++;
        }
        shadowOf(hotList).performItemClick(scene);
        Intent story = shadowOf(invite).getNextStartedActivity();
        assertEquals(StoryChooseActivity.class.getName(), story.getComponent().getClassName());
        // In invite mode the choice carries the invited user as user2Id, along with the drama's
        // id.
        assertEquals(peer.userId, story.getIntExtra("user2Id", 0));
        assertEquals(2, story.getIntExtra("actionId", 0));
        // its library tab's search does the same
        invite.findViewById(R.id.middle_tab2).performClick();
        waitFor("the library tab", () -> find(hot, R.id.text_1, "晨光教室") != null);
        ((View) find(hot, "搜索").getParent()).performClick();
        pass(Duration.ofMillis(500));
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) box.findViewById(R.id.search_et_input)).setText("教室");
        waitFor("the match", () -> find(box, R.id.nameTextView, "晨光教室") != null);
        tapRow(find(box, R.id.nameTextView, "晨光教室"));
        Intent choose = shadowOf(invite).getNextStartedActivity();
        assertEquals(ActionChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(peer.userId, choose.getIntExtra("userid", 0));
        // A search hit in invite mode opens ActionChooseActivity with the invited user's id and
        // the matched drama's id, 3.
        assertEquals(3, choose.getIntExtra("actionId", 0));
    }

    @Test
    public void myLikedDramasListWhatILikedAndDropItOnceUnliked() {
        Activity main = signedIn();
        View home = tab(main, 0);
        waitFor("the hot dramas", () -> find(home, R.id.hori_dramas_title, "江湖夜雨") != null);
        ((View) find(home, R.id.hori_dramas_title, "江湖夜雨").getParent()).performClick();
        Activity details = next(main);
        waitFor("the header", () -> ((TextView) details.findViewById(R.id.play_and_love_count)).length() > 0);
        details.findViewById(R.id.me_love_layout).performClick();
        waitFor("the like toast", () -> "已喜欢".equals(ShadowToast.getTextOfLatestToast()));

        // The fourth tab's liked-stories entry starts the liked list, which is then built by hand
        // from the started intent.
        tab(main, 3).findViewById(R.id.like_story_RelativeLayout).performClick();
        // An ActivityController lets the test drive the liked list's lifecycle, stopping it while
        // the details screen is on top and restarting it afterward.
        ActivityController<?> liked = Robolectric.buildActivity(MyFavorateDramasActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View list = liked.get().getWindow().getDecorView();
        waitFor("the liked drama", () -> find(list, R.id.text_1, "江湖夜雨") != null);
        ((View) find(list, R.id.text_1, "江湖夜雨").getParent()).performClick();
        Activity again = next(liked.get());
        // Pausing and stopping puts the list in the state it would have behind the details screen.
        liked.pause().stop();
        waitFor("its header", () -> "已喜欢".equals(((TextView) again.findViewById(R.id.me_love_text)).getText().toString()));
        again.findViewById(R.id.me_love_layout).performClick();
        assertEquals("我也喜欢", ((TextView) again.findViewById(R.id.me_love_text)).getText().toString());
        // The test waits until the backend reports no liked dramas, so the restart below reloads a
        // list that is already empty.
        waitFor("the unlike", () -> liked().length() == 0);
        // Restarting and resuming must reload the list: the drama must be gone and the empty
        // message for no favorite dramas must be shown.
        liked.restart().resume();
        waitFor("the empty list", () -> find(list, R.id.text_1, "江湖夜雨") == null
                && find(list, liked.get().getString(R.string.no_current_favorite_dramas)) != null);
    }

    /** The dramas this phone's user likes, as the backend holds them. */
    private static JSONArray liked() {
        try {
            // The request uses this phone's user's token, so it returns that user's liked dramas.
            return Peer.call(ActionCache.getInstance().getToken(), "userfocusedactions", new JSONObject())
                    .getJSONArray("data");
        } catch (Exception e) {
            // Checked exceptions are wrapped so waitFor lambdas can call this helper.
            throw new AssertionError(e);
        }
    }

    private static int likes(TextView counts) {
        // The number is taken from the first run of digits followed by the like suffix; for a text
        // of "12人喜欢" the result is 12.
        Matcher m = Pattern.compile("(\\d+)人喜欢").matcher(counts.getText());
        // If no match is found, the assertion fails with the whole text as its message.
        assertTrue(counts.getText().toString(), m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The ids of the users who like the drama, as the backend holds them. */
    private static List<Integer> fans(Peer peer, int actionId) {
        try {
            // The ids keep the order of the backend's reply, which the details test compares with
            // the shown list.
            JSONArray a = peer.call("actionfans", new JSONObject().put("actionid", actionId)).getJSONArray("data");
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                ids.add(a.getJSONObject(i).getInt("userid"));
            }
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list row that holds the view, as a finger would. */
    static void tapRow(View v) {
        // The loop walks up from the view until its parent is an AdapterView, so v ends as the row
        // view that holds the inner view.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // getPositionForView gives the row's adapter position, which counts any header views.
        int position = list.getPositionForView(v);
        // The click passes the adapter's id for that position, as a real tap on the row would.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** A touch at the view's centre, dispatched to its window as the screen would. */
    static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is the view's window location plus half its width and height; for a 100×40
        // view at (300, 20), the touch lands at (350, 40).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 80 ms after the down at the same point, well under the long-press
        // timeout, so the view sees a tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click after the up event, so the clock is advanced to let the click
        // run.
        pass(Duration.ofMillis(100));
    }

    /** The view of the main screen's tab. */
    static View tab(Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // getView is null until the fragment returned by getItem has created its view, so tab only
        // works once the main screen is set up.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The shown view whose text is the given one, or null. */
    static View find(View v, String text) {
        return find(v, 0, text);
    }

    /** The same among the views of the given id (0: any). */
    static View find(View v, int id, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, so views under a hidden
        // parent are never matched even if they are visible themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An id of 0 matches a TextView with any id; otherwise both the id and the exact full text
        // must match.
        if (v instanceof TextView && (id == 0 || v.getId() == id) && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Children are searched depth-first in child order, and the first match found is
            // returned.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
