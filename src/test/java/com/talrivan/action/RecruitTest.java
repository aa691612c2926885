/*
 * Drives the app's recruit flows in Robolectric against a backend that the whole run shares. The
 * flows are posting a recruit through the drama library and story screen, being offered a matching
 * recruit, joining a listed recruit, inviting a user found by id, and the Recruit tab's detail
 * button, long-press menu and category strip. Peers post recruits straight to the backend with
 * post before the signed-in user opens the board, and a refresh then shows them. Each test clicks
 * through real screens and checks the result twice: on the UI (rows, dialogs, texts) and on the
 * backend through getuserplay and getmyuserplays. Backend replies arrive later, so every step that
 * depends on one waits with waitFor.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.ActionDetailActivity;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.ActorMeChooseActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.activities.StoryChooseActivity;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.DramaRecruitingListFragment;
import com.talrivan.action.fragments.DramasLibFragment;
import com.talrivan.action.fragments.DramasLibraryFragment;
import com.talrivan.action.fragments.HotDramasFragment;
import com.talrivan.action.fragments.RecruitFragment;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.action.widget.MyRecyclerView;
import com.talrivan.action.widget.dialog.UserInfoDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Post a recruit, start a play with a chosen user, the Recruit tab. */
public class RecruitTest extends AppHost {

    // ---- posting a recruit ----

    @Test
    public void postARecruitWithTwoRolesAPackStoryAndATag() throws Exception {
        Activity main = me();
        RecruitFragment board = recruitTab(main);
        main.findViewById(R.id.title_right_btn).performClick(); // "+"
        // The "+" menu is the newest dialog. Its rows sit in R.id.layout, and row 0 is the
        // post-recruit entry.
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.layout);
        menu.getChildAt(0).findViewById(R.id.item).performClick(); // post recruit
        Activity library = next(main);
        library.findViewById(R.id.middle_tab2).performClick();
        // openDrama waits for the recommend category (cateGoryId 0) whatever tab is shown. Index 0
        // is the left cell of the first list row.
        Activity choose = openDrama(library, 0); // 江湖夜雨
        assertTrue(choose instanceof ActionChooseActivity);
        // Positions are child indexes of the laid-out role list, not role ids.
        pickRoles(choose, 0, 1); // 侠客 mine, 女掌柜 the partner's
        choose.findViewById(R.id.create_action).performClick();

        Activity story = next(choose);
        assertEquals("打尖还是住店", text(story, R.id.story_name));
        // After the swap the partner's role shows as role1, which is why the backend below stores
        // role1 102 and role2 101.
        story.findViewById(R.id.role_change).performClick();
        assertEquals("女掌柜", text(story, R.id.role1_name));
        assertEquals("侠客", text(story, R.id.role2_name));
        story.findViewById(R.id.add_requirement).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) tags.getWindow().findViewById(R.id.requirement_grid);
        // The dialog's grid is never laid out, so the row for tag 1 is built by hand through the
        // adapter, and box is its tappable text.
        View row = grid.getAdapter().getView(1, null, grid), box = row.findViewById(R.id.text);
        assertTrue("a tag can be tapped", box.isClickable());
        box.performClick();
        // Rebinding the same row view to tag 2 must not drop the tag already picked; the tag1 text
        // and the posted tags array both expect exactly 文笔好.
        grid.getAdapter().getView(2, row, grid); // the row scrolls away and shows the next tag
        tags.getWindow().findViewById(R.id.ok).performClick();
        assertEquals("文笔好", text(story, R.id.tag1));
        story.findViewById(R.id.create_action).performClick();
        // The story screen starts its next activity only after the post reply, so the test waits
        // on that pending intent.
        waitFor("the post", () -> shadowOf(story).peekNextStartedActivity() != null);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        // getmyuserplays returns the newest play first, so index 0 is the recruit just posted.
        JSONObject mine = plays(ActionCache.getInstance().getToken()).getJSONObject(0);
        assertEquals(102, mine.getInt("role1"));
        assertEquals(101, mine.getInt("role2"));
        assertEquals(1, mine.getInt("actionplayid"));
        assertEquals("[\"文笔好\"]", mine.getJSONArray("tags").toString());
        int play = mine.getInt("userplayid");
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        // Handing it to the open main screen is what triggers the refresh that the last wait
        // depends on.
        back(main, shadowOf(story).getNextStartedActivity()); // MainActivity, refresh
        // row stays -1 until the refreshed board holds this userplayid.
        waitFor("the post on the board", () -> row(board, play) >= 0);
    }

    /**
     * A matching recruit is offered first: post anyway (from the drama page), or join it. The
     * backend is shared by the run: no other test leaves an open recruit on drama 3 that fits.
     */
    @Test
    public void aMatchingRecruitIsOfferedToJoinOrPostAnyway() throws Exception {
        Peer peer = new Peer("Peer", 1);
        // role2 -1 leaves the peer's recruit on drama 3 with only role 302 taken, which is what
        // makes it match the single-role post below.
        int theirs = post(peer.token, 3, 302, -1);
        Activity main = me();
        main.findViewById(R.id.title_left_text).performClick(); // drama library
        // Index 2 is the left cell of the second list row. Coming from the title bar opens the
        // drama's page rather than the role chooser.
        Activity drama = openDrama(next(main), 2); // 晨光教室
        assertTrue(drama instanceof DramasDetailsActivity);
        drama.findViewById(R.id.new_recruit).performClick();
        Activity choose = next(drama);
        pickRoles(choose, 0); // 学长 only: the partner chooses
        choose.findViewById(R.id.create_action).performClick();
        Activity story = next(choose);
        assertEquals("暂无剧情", text(story, R.id.story_name)); // the pack has no story for one role

        // Instead of posting, the first tap raises the offer of the peer's matching recruit.
        story.findViewById(R.id.create_action).performClick();
        // null accepts any newest dialog that holds a go_on_post view.
        Dialog offer = offered(null);
        assertEquals("Peer 和你选了同一个角色", text(offer, R.id.sub_title));
        assertEquals("学长", text(offer, R.id.role1_name));
        assertEquals("学妹", text(offer, R.id.role2_name));
        offer.findViewById(R.id.go_on_post).performClick();
        waitFor("the post", () -> shadowOf(story).peekNextStartedActivity() != null);
        // The refresh after the post targets the drama page the flow began on, not MainActivity.
        Intent refresh = shadowOf(story).getNextStartedActivity();
        assertEquals(DramasDetailsActivity.class.getName(), refresh.getComponent().getClassName());
        int mine = plays(ActionCache.getInstance().getToken()).getJSONObject(0).getInt("userplayid");
        back(drama, refresh);
        // The drama page's recruit list is a top-level fragment of that page, so fragment finds
        // it.
        DramaRecruitingListFragment recruits = fragment(drama, DramaRecruitingListFragment.class);
        waitFor("my post on the drama's recruits", () -> row(recruits, mine) >= 0 && row(recruits, theirs) >= 0);

        // A second tap raises a new offer. Passing the old dialog makes offered skip it and wait
        // for the new one.
        story.findViewById(R.id.create_action).performClick();
        offered(offer).findViewById(R.id.begin_action).performClick();
        waitFor("the chat", () -> shadowOf(story).peekNextStartedActivity() != null);
        assertChat(next(story), theirs);
        // Joining fills the peer's open role2 with the remaining role, 301, and the play's status
        // becomes 1.
        JSONObject joined = peer.call("getuserplay", new JSONObject().put("userplayid", theirs)).getJSONObject("data");
        assertEquals(1, joined.getInt("status"));
        assertEquals(301, joined.getInt("role2"));
    }

    /** Opened without a drama (no actionId), the screen lists the dramas: a tap on one brings its roles. */
    @Test
    public void withoutADramaOneIsChosenFromTheDramaRow() {
        // No actionId extra, so the screen has to list dramas itself.
        Activity choose = start(new Intent(me(), ActionChooseActivity.class));
        waitFor("the dramas", () -> DramasTest.find(choose.getWindow().getDecorView(), "晨光教室") != null);
        ((View) DramasTest.find(choose.getWindow().getDecorView(), "晨光教室").getParent()).performClick();
        pickRoles(choose, 0); // 学长
        assertTrue(choose.findViewById(R.id.create_action).isEnabled());
    }

    /** A story id that the pack doesn't hold opens the pair's first story. */
    @Test
    public void anUnknownStoryIdOpensThePairsFirstStory() {
        Activity main = me();
        // StoryChooseActivity resolves stories from the loaded pack, so it must be ready before
        // the screen starts.
        waitFor("the story pack", () -> ActionInitManger.getInstance().storyResManager.getModel() != null);
        ActorModel r1 = new ActorModel(), r2 = new ActorModel();
        r1.setId(101);
        r2.setId(102);
        // Ids 101 and 102 are the 江湖夜雨 pair, and 99 is a story id the pack doesn't hold for them.
        Activity story = start(new Intent(main, StoryChooseActivity.class).putExtra("role1Model", (Serializable) r1)
                .putExtra("role2Model", (Serializable) r2).putExtra("actionId", 1).putExtra("actionPlayId", 99));
        assertEquals("打尖还是住店", text(story, R.id.story_name));
    }

    // ---- a play with a chosen user ----

    @Test
    public void inviteAUserFoundByIdToAHotScene() throws Exception {
        Peer friend = new Peer("Friend", 1);
        Activity main = me();
        RecruitFragment board = recruitTab(main);
        // Header view 0 of the board's list holds the operations grid.
        GridView operations = (GridView) shadowOf(board.getListView()).getHeaderViews().get(0)
                .findViewById(R.id.operate_grid);
        shadowOf(operations).performItemClick(2); // play with friends
        Activity share = next(main);
        ((EditText) share.findViewById(R.id.input_id)).setText(String.valueOf(friend.userId));
        share.findViewById(R.id.search).performClick();
        // The user card dialog appears only when the search reply arrives.
        waitFor("the user card", () -> ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.left_TextView).performClick(); // invite

        Activity library = next(share);
        // The invited user's id travels on into the library through its userid field.
        assertEquals(friend.userId, ((DramaLibraryActivity) library).userid);
        HotDramasFragment hot = fragment(library, HotDramasFragment.class);
        waitFor("the hot scenes", () -> rows(hot) > 0);
        shadowOf(hot.getListView()).performItemClick(0); // 打尖还是住店: 侠客 and 女掌柜
        Activity story = next(library);
        assertTrue(story instanceof StoryChooseActivity);
        // With a chosen partner there are no tags to add, and the button starts the play directly.
        assertEquals(View.GONE, story.findViewById(R.id.add_requirement).getVisibility());
        assertEquals("开始对戏", text(story, R.id.create_action));
        story.findViewById(R.id.create_action).performClick();
        waitFor("the chat", () -> shadowOf(story).peekNextStartedActivity() != null);

        // The friend's newest play is the one just started. Status 1 and player2 set to the friend
        // show it began with them.
        JSONObject play = plays(friend.token).getJSONObject(0);
        assertChat(next(story), play.getInt("userplayid"));
        assertEquals(1, play.getInt("status"));
        assertEquals(friend.userId, play.getInt("player2"));
        assertEquals("侠客", play.getString("role1_name")); // mine: my gender's role comes first
        assertEquals(1, play.getInt("actionplayid"));
    }

    // ---- the Recruit tab ----

    @Test
    public void joinARecruitWithAnOpenRole() throws Exception {
        Peer peer = new Peer("Peer", 1);
        // Peer posts drama 1 holding role 102 only, leaving role 101 open.
        int play = post(peer.token, 1, 102, -1);
        Activity main = me();
        RecruitFragment board = recruitTab(main);
        waitFor("the recruit", () -> row(board, play) >= 0);
        // row returns the adapter position including headers, which performItemClick expects.
        shadowOf(board.getListView()).performItemClick(row(board, play));
        Activity choose = next(main);
        assertTrue(choose instanceof ActorMeChooseActivity);
        pickRoles(choose, 0); // 侠客, against the locked 女掌柜
        assertEquals("开始对戏", text(choose, R.id.create_action));
        choose.findViewById(R.id.create_action).performClick();
        waitFor("the chat", () -> shadowOf(choose).peekNextStartedActivity() != null);
        assertChat(next(choose), play);
        // Joining sets status 1 and puts the open role 101 into role2.
        JSONObject p = peer.call("getuserplay", new JSONObject().put("userplayid", play)).getJSONObject("data");
        assertEquals(1, p.getInt("status"));
        assertEquals(101, p.getInt("role2"));
    }

    /** The detail page's button: join someone's recruit, post my own after a running play, enter mine. */
    @Test
    public void detailButtonFollowsTheStatusAndThePoster() throws Exception {
        // A second peer with gender 0 joins one recruit so that it is running.
        Peer peer = new Peer("Peer", 1), other = new Peer("Other", 0);
        // Both roles are fixed, so only a player is missing and the tapper can't choose a role.
        int fixed = post(peer.token, 1, 102, 101);
        // The running play is posted by the peer and filled when other calls formcp on it.
        int running = post(peer.token, 3, 302, 301);
        other.call("formcp", new JSONObject().put("userplayid", running));
        Activity main = me();
        // Posted after me(), so it uses the signed-in user's token and counts as my own.
        int mine = post(ActionCache.getInstance().getToken(), 2, 201, 202);
        RecruitFragment board = recruitTab(main);
        waitFor("the recruits", () -> row(board, mine) >= 0);

        Activity detail = detail(main, board, fixed);
        Button begin = detail.findViewById(R.id.begin_action);
        // The button stays disabled until the free avatar is selected. Taps toggle it: on, off,
        // on.
        assertFalse(begin.isEnabled());
        assertEquals("选择你的角色", begin.getText().toString());
        detail.findViewById(R.id.user_avatar_r).performClick(); // "click to play"
        detail.findViewById(R.id.user_avatar_r).performClick(); // and out again
        assertFalse(begin.isEnabled());
        detail.findViewById(R.id.user_avatar_r).performClick();
        assertTrue(begin.isEnabled());
        begin.performClick();
        waitFor("the chat", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertChat(next(detail), fixed);
        // After joining, the backend lists the signed-in user as player2 of the fixed recruit.
        assertEquals(ActionUserInfoDb.getInstance().getUserId(), peer.call("getuserplay",
                new JSONObject().put("userplayid", fixed)).getJSONObject("data").getInt("player2"));
        Activity in = detail(main, board, fixed);
        assertEquals("进入我的对戏", text(in, R.id.begin_action));
        in.findViewById(R.id.begin_action).performClick();
        assertChat(next(in), fixed);

        // A running play of others offers to post my own. Its button starts ActionChooseActivity
        // with that play's drama id, 3.
        Activity acting = detail(main, board, running);
        assertEquals("我也发一个", text(acting, R.id.begin_action));
        acting.findViewById(R.id.begin_action).performClick();
        Intent again = shadowOf(acting).getNextStartedActivity();
        assertEquals(ActionChooseActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("actionId", 0));

        // My own open recruit offers to enter the chat while it is still recruiting.
        Activity own = detail(main, board, mine);
        assertEquals("招募中，进入对戏", text(own, R.id.begin_action));
        own.findViewById(R.id.begin_action).performClick();
        assertChat(next(own), mine);
    }

    @Test
    public void longPressCancelsMyRecruitOrHidesMyPlay() throws Exception {
        Peer peer = new Peer("Peer", 1);
        // Another user's open recruit, used to check that it has no long-press menu.
        int theirs = post(peer.token, 2, 202, -1);
        Activity main = me();
        String token = ActionCache.getInstance().getToken();
        // acting is my post with both roles set. The peer's formcp on the next line makes it a
        // running play.
        int recruiting = post(token, 1, 101, -1), acting = post(token, 2, 202, 201);
        peer.call("formcp", new JSONObject().put("userplayid", acting));
        RecruitFragment board = recruitTab(main);
        waitFor("the posts", () -> row(board, recruiting) >= 0 && row(board, acting) >= 0);

        // A long press on another's post must not open a dialog, so the newest dialog must stay
        // this one.
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(board, theirs);
        assertTrue("no menu on another's post", ShadowDialog.getLatestDialog() == before);

        TextView cancel = longPress(board, recruiting);
        assertEquals("取消招募", cancel.getText().toString());
        ((View) cancel.getParent()).performClick();
        // The row leaves the board at once, before the backend confirms. The wait below then polls
        // the backend status until it reads 3.
        assertEquals(-1, row(board, recruiting));
        waitFor("the cancel", () -> status(peer, recruiting) == 3);

        TextView delete = longPress(board, acting);
        assertEquals("删除对戏", delete.getText().toString());
        ((View) delete.getParent()).performClick();
        assertEquals(-1, row(board, acting));
        // plays throws a checked exception, so the condition rethrows any failure as
        // AssertionError.
        waitFor("the hide", () -> {
            try {
                return plays(token).length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(acting, plays(peer.token).getJSONObject(0).getInt("userplayid")); // hidden from me only
    }

    @Test
    public void categoryStripShowsAllMineOrOneCategory() throws Exception {
        Peer peer = new Peer("Peer", 1);
        // ancient is on drama 1 and scifi on drama 2; the category taps below tell them apart.
        int ancient = post(peer.token, 1, 102, -1), scifi = post(peer.token, 2, 201, -1);
        Activity main = me();
        int mine = post(ActionCache.getInstance().getToken(), 3, 301, -1);
        RecruitFragment board = recruitTab(main);
        waitFor("all posts", () -> row(board, mine) >= 0 && row(board, ancient) >= 0 && row(board, scifi) >= 0);
        // Header view 1 of the board's list holds the category strip.
        ViewGroup strip = (ViewGroup) shadowOf(board.getListView()).getHeaderViews().get(1)
                .findViewById(R.id.category_choose);
        // The strip fills from a later reply. Child 3 is 科幻, which holds scifi but not ancient.
        waitFor("the categories", () -> strip.getChildCount() == 5);
        assertEquals("科幻", text(strip.getChildAt(3), R.id.action_name));

        strip.getChildAt(3).performClick();
        waitFor("one category", () -> row(board, ancient) < 0);
        assertTrue(ids(board).contains(scifi));
        // Child 1 keeps only the signed-in user's posts, so the ids collapse to just mine.
        strip.getChildAt(1).performClick();
        waitFor("mine", () -> row(board, scifi) < 0);
        assertEquals(List.of(mine), ids(board));
        // Child 0 brings back every post.
        strip.getChildAt(0).performClick();
        waitFor("all again", () -> row(board, mine) >= 0 && row(board, ancient) >= 0 && row(board, scifi) >= 0);

        // the next start shows the kept categories at once; the server's list takes their place
        Activity again = launch();
        // Time is passed so the start screen moves on, and next(again) returns the main screen.
        pass(Duration.ofSeconds(2));
        RecruitFragment board2 = recruitTab(next(again));
        ViewGroup strip2 = (ViewGroup) shadowOf(board2.getListView()).getHeaderViews().get(1)
                .findViewById(R.id.category_choose);
        // After the pending work runs, the strip still has 5 children, whether shown from the kept
        // list or from the server's reply.
        settle();
        assertEquals(5, strip2.getChildCount());
    }

    // ---- helpers ----

    /** A new user's main screen, once the profile (user id) is stored. */
    static Activity me() {
        return signedIn();
    }

    /** Opens the Recruit tab and pulls it to refresh. */
    static RecruitFragment recruitTab(Activity main) {
        main.findViewById(R.id.recruit).performClick();
        RecruitFragment board = fragment(main, RecruitFragment.class);
        settle(); // a refresh while the first page is still on its way would be dropped as a duplicate
        board.onRefresh();
        return board;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        // Only top-level support fragments are scanned, and the first instance of the type wins.
        // Child fragments need their parent's child manager, as openDrama does.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        // Fails with the type's name rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the drama at the given place of the library's first (recommend) category. */
    static Activity openDrama(Activity library, int index) {
        DramasLibFragment lib = fragment(library, DramasLibFragment.class);
        // A one-element array lets the waitFor lambda hand the found page back to this method.
        DramasLibraryFragment[] first = new DramasLibraryFragment[1];
        waitFor("the dramas", () -> {
            List<Fragment> pages = lib.getChildFragmentManager().getFragments(); // null before the first
            for (Fragment c : pages == null ? List.<Fragment>of() : pages) {
                // The last page with rows is kept, and the wait ends only when that page is the
                // recommend category, cateGoryId 0.
                if (c instanceof DramasLibraryFragment && rows((DramasLibraryFragment) c) > 0) {
                    first[0] = (DramasLibraryFragment) c;
                }
            }
            return first[0] != null && first[0].cateGoryId == 0;
        });
        ListView list = first[0].getListView();
        // Each list row holds two dramas, so index / 2 picks the row and the parity picks the
        // cell. For example, index 3 gives row 1, layout2.
        list.getAdapter().getView(index / 2, null, list)
                .findViewById(index % 2 == 0 ? R.id.layout1 : R.id.layout2).performClick();
        return next(library);
    }

    static void pickRoles(Activity choose, int... positions) {
        MyRecyclerView roles = choose.findViewById(R.id.actor_choose);
        // Roles come from a later reply, so the test waits until the adapter has items.
        waitFor("the roles", () -> roles.getAdapter().getItemCount() > 0);
        // Without a measure and a layout the RecyclerView creates no children and getChildAt
        // returns null. The 1080x300 box decides which positions exist as children.
        roles.measure(0, 0);
        roles.layout(0, 0, 1080, 300);
        for (int p : positions) roles.getChildAt(p).performClick();
    }

    static Dialog offered(Dialog not) {
        // Waits for the newest dialog that differs from not and contains go_on_post, so a stale
        // offer is never returned.
        waitFor("the same-recruit offer", () -> ShadowDialog.getLatestDialog() != not
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_on_post) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Hands an intent to a screen already open (CLEAR_TOP brings it back with onNewIntent). */
    static void back(Activity screen, Intent intent) {
        new Instrumentation().callActivityOnNewIntent(screen, intent);
    }

    static Activity detail(Activity main, RecruitFragment board, int play) {
        // This also lets the board finish any reply still pending before the row is looked up.
        settle(); // a tap comes after the screens before it have their replies
        shadowOf(board.getListView()).performItemClick(row(board, play));
        Activity d = next(main);
        // detailModel is set once the details reply arrives; until then the button texts aren't
        // final.
        waitFor("the play's details", () -> ((ActionDetailActivity) d).detailModel != null);
        return d;
    }

    /** Long-presses a row and returns the first item of the menu it opens (or null). */
    static TextView longPress(RecruitFragment board, int play) {
        ListView list = board.getListView();
        int r = row(board, play);
        // The list's long-click listener is called directly with the row's adapter position, a
        // null view and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, r, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // This yields null when no dialog exists or the newest dialog has no item_text. A press
        // that opens nothing leaves the earlier dialog as newest, so callers compare dialogs.
        View item = d == null ? null : d.findViewById(R.id.item_text);
        return (TextView) item;
    }

    static void assertChat(Activity chat, int play) {
        assertTrue(chat instanceof ActionPlayActivity);
        // The chat is identified by its playId extra, which reads 0 if absent.
        assertEquals(play, chat.getIntent().getIntExtra("playId", 0));
    }

    static int post(String token, int drama, int role1, int role2) throws Exception {
        // force is sent on every post. role2 is added only when positive, so -1 leaves the
        // partner's role open.
        JSONObject p = new JSONObject().put("actionid", drama).put("role1", role1).put("force", 1);
        if (role2 > 0) p.put("role2", role2);
        // Returns the new play's userplayid from the reply's data.
        return Peer.call(token, "createsole", p).getJSONObject("data").getInt("userplayid");
    }

    /** The plays a user is in, newest first, as the backend holds them. */
    static JSONArray plays(String token) throws Exception {
        return Peer.call(token, "getmyuserplays", new JSONObject()).getJSONArray("data");
    }

    static int status(Peer p, int play) {
        try {
            // Checked exceptions are rethrown as AssertionError so this can serve as a waitFor
            // condition.
            return p.call("getuserplay", new JSONObject().put("userplayid", play)).getJSONObject("data").getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int rows(BaseSwipeRefreshFragment<?> f) {
        ListView l = f.getListView();
        // Header and footer views are subtracted from the adapter count. For example, 7 items with
        // 2 headers and 1 footer give 4 rows, and a missing list or adapter gives 0.
        return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount()
                - l.getFooterViewsCount();
    }

    static List<Integer> ids(BaseSwipeRefreshFragment<?> f) {
        List<Integer> out = new ArrayList<>();
        ListView list = f.getListView();
        // Items that aren't a RecruitModel, such as headers, are skipped, so the ids come out in
        // board order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof RecruitModel) out.add(((RecruitModel) o).getPlayId());
        }
        return out;
    }

    static int row(BaseSwipeRefreshFragment<?> f, int play) {
        ListView list = f.getListView();
        // The position returned counts header views, matching what the list's click and long-click
        // calls take, and -1 means absent or no adapter yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof RecruitModel && ((RecruitModel) o).getPlayId() == play) return i;
        }
        return -1;
    }

    static String text(Activity a, int id) {
        // The view with that id must be a TextView; the Dialog and View overloads below work the
        // same way.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
