/*
 * Drives the app's user-content screens under Robolectric and checks, through the listing calls
 * made with the cached token, what the backend stored. Each test signs in, walks from the home tab
 * or the mine tab to a drama, a form or a submission list, and fills forms by clicking views and
 * handing activity results back by hand. The static helpers are the shared steps: drama opens the
 * first hot drama, editName does the name-editor round trip, list and row find fragment list rows,
 * and waitForDialog waits for the progress dialog. Backend listings are read at index 0, so each
 * test expects its own submission to come first there.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.activities.AddRoleActivity;
import com.talrivan.action.activities.AddStoryActivity;
import com.talrivan.action.activities.AllRoleActivity;
import com.talrivan.action.activities.AllStoryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.activities.EditRoleNameActivity;
import com.talrivan.action.activities.MyCommitRoleAndStoryActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.AllRoleFragment;
import com.talrivan.action.fragments.AllStoryFragment;
import com.talrivan.action.fragments.MyCommitRoleFragment;
import com.talrivan.action.fragments.MyCommitStoryFragment;
import com.talrivan.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** User-made roles and stories, my submissions and the drama's all-roles/all-stories lists. */
public class UgcTest extends AppHost {

    /** Home tab → first hot drama (江湖夜雨, roles 101-103) → its details page, loaded. */
    static DramasDetailsActivity drama(Activity main) {
        // The hot dramas container fills asynchronously, so the test waits until it exists and has
        // a child; clicking child 0 earlier would fail.
        waitFor("the hot dramas", () -> main.findViewById(R.id.hot_dramas) != null
                && ((ViewGroup) main.findViewById(R.id.hot_dramas)).getChildCount() > 0);
        ((ViewGroup) main.findViewById(R.id.hot_dramas)).getChildAt(0).performClick();
        // The click starts the details page; the cast throws if next returns any other activity.
        DramasDetailsActivity d = (DramasDetailsActivity) next(main);
        // The details count as loaded once the role strip has children; its last child is the '+'
        // tile used by the role test.
        waitFor("the drama", () -> ((ViewGroup) d.findViewById(R.id.actor_choose)).getChildCount() > 0);
        return d;
    }

    /** Row i of the open choice dialog (row 0 is its title). */
    static void choose(int i) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose)).getChildAt(i).performClick();
    }

    /**
     * Looks the id up on an Activity, a Dialog or otherwise a View; the found view must be a
     * TextView or subclass (EditText works, as the story title check shows), or the cast throws.
     */
    static String text(Object from, int id) {
        View v = from instanceof Activity ? ((Activity) from).findViewById(id)
                : from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The list of a loaded list page of the given type (waits for n rows). */
    static ListView list(Activity a, Class<? extends Fragment> type, int n) {
        // Keeps the last fragment of the requested type; if none matches, f stays null and the
        // next line throws.
        Fragment f = null;
        for (Fragment x : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(x)) f = x;
        }
        ListView l = f.getView().findViewById(R.id.listview);
        // Counts data rows only, e.g. getCount 4 with one header and no footer gives 3; requiring
        // more children than headers means at least one data row view is laid out before row() is
        // used.
        waitFor(n + " rows", () -> l.getAdapter() != null && l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == n
                && l.getChildCount() > l.getHeaderViewsCount());
        return l;
    }

    static View row(ListView l, int i) {
        // ListView children cover only visible rows, so the data index is shifted past headers and
        // back by the first visible position, e.g. one header, first visible 0, i = 1 gives child
        // 2; an off-screen row yields null.
        return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
    }

    /** What the backend holds of this phone's submissions. */
    static JSONArray mine(String call) throws Exception {
        // Sends the call with empty params; getJSONArray throws if the reply carries no data
        // array, for example after a 480 for a bad token.
        return Peer.call(ActionCache.getInstance().getToken(), call, new JSONObject()).getJSONArray("data");
    }

    /** Opens the name editor from the role screen and saves the given text; a result goes back. */
    static Activity editName(Activity add, String name) {
        add.findViewById(R.id.role_name_RelativeLayout).performClick();
        // The click only records a start-for-result in the shadow, so the intent is taken from
        // there and the editor is started by hand.
        Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity edit = start(intent);
        assertTrue(edit instanceof EditRoleNameActivity);
        ((EditText) edit.findViewById(R.id.action_text_edit)).setText(name);
        edit.findViewById(R.id.title_right_text).performClick();
        // Only an editor that accepted the name finishes and hands back its result; a refused name
        // leaves it open with nothing delivered, which the duplicate-name check relies on.
        if (edit.isFinishing()) {
            shadowOf(add).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        // The editor is returned so callers can check isFinishing or keep typing into it.
        return edit;
    }

    static void waitForDialog(String msg) {
        // An older dialog without the message view, such as the choice dialog, keeps the wait
        // going until the progress dialog appears.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg_TextView) != null);
        assertEquals(msg, text(ShadowDialog.getLatestDialog(), R.id.msg_TextView));
    }

    @Test
    public void submitRoleFromTheDramaPage() throws Exception {
        DramasDetailsActivity d = drama(signedIn());
        ViewGroup roles = d.findViewById(R.id.actor_choose);
        // The last tile of the role strip opens the add-role screen.
        roles.getChildAt(roles.getChildCount() - 1).performClick(); // the '+' tile
        Activity add = next(d);
        assertTrue(add instanceof AddRoleActivity);
        View submit = add.findViewById(R.id.title_right_text);
        // Submit starts disabled; the test waits for it to enable only after the avatar upload.
        assertFalse(submit.isEnabled());

        editName(add, "掌柜");
        assertEquals("掌柜", text(add, R.id.role_name_TextView));

        add.findViewById(R.id.role_sex_RelativeLayout).performClick();
        // Row 0 is the dialog title, so row 3 is the third option; the backend later records it as
        // gender 2.
        choose(3); // unknown
        assertEquals("未知", text(add, R.id.role_sex_TextView));

        // avatar: album → crop → upload
        add.findViewById(R.id.role_avatar_RelativeLayout).performClick();
        // Row 2 of the avatar dialog is the album choice, as the ACTION_PICK check confirms.
        choose(2);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 200x200 JPEG is written so the crop screen gets decodable image data.
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Handing back the picked file makes the role screen start the crop activity read next.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent toCrop = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity crop = start(toCrop);
        crop.findViewById(R.id.save_avatar).performClick();
        // The crop result goes back by hand; the upload runs asynchronously, hence the wait on
        // submit.
        shadowOf(add).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitFor("the uploaded avatar", submit::isEnabled);

        submit.performClick();
        waitForDialog("添加角色，处理中");
        // The confirm dialog's button sends the role and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_Button).performClick();
        assertTrue(add.isFinishing());
        JSONObject role = mine("ugcdevotedroles").getJSONObject(0);
        assertEquals(d.actionId, role.getInt("actionid"));
        assertEquals("掌柜", role.getString("name"));
        assertEquals(2, role.getInt("gender"));
        // The avatar must be an upload URL under the configured host's /files/; the message
        // argument shows the actual URL on failure.
        assertTrue(role.getString("avatar"), role.getString("avatar").startsWith(System.getProperty("talrivan.host") + "/files/"));
    }
    @Test
    public void submitStoryFromTheDramaPage() throws Exception {
        DramasDetailsActivity d = drama(signedIn());
        d.findViewById(R.id.add_story).performClick();
        Activity add = next(d);
        assertTrue(add instanceof AddStoryActivity);
        ViewGroup strip = add.findViewById(R.id.id_MyRecyclerView);
        // The drama is seeded with three roles.
        waitFor("the roles", () -> strip.getChildCount() == 3);
        // The first pick fills me_play and the second opp_play, so strip indices 0 and 2 become
        // role1 101 and role2 103.
        strip.getChildAt(0).performClick();
        strip.getChildAt(2).performClick();
        assertEquals("侠客", text(add, R.id.me_play));
        assertEquals("书生", text(add, R.id.opp_play));
        ((EditText) add.findViewById(R.id.title_EditText)).setText("雨夜对弈");
        ((EditText) add.findViewById(R.id.content_EditText)).setText("【书生摆开棋盘】壮士，来一局？");
        add.findViewById(R.id.title_right_text).performClick();
        waitForDialog("添加剧情，处理中");
        JSONObject story = mine("ugcdevotedactionplays").getJSONObject(0);
        assertEquals(d.actionId, story.getInt("actionid"));
        assertEquals(101, story.getInt("role1"));
        assertEquals(103, story.getInt("role2"));
        assertEquals("雨夜对弈", story.getString("actionplay_title"));
        assertEquals("【书生摆开棋盘】壮士，来一局？", story.getString("actionplay_content"));
    }

    @Test
    public void rejectedSubmissionsShowTheReasonAndLeadToReEdit() throws Exception {
        Activity main = signedIn();
        // this phone's earlier submissions (a role and a story); a reviewer then rejects both
        String token = ActionCache.getInstance().getToken();
        // Points the avatar at one of the seed's placeholder pictures served from /files/.
        String avatar = System.getProperty("talrivan.host") + "/files/seed_role102.png";
        Peer.call(token, "ugcdevoterole", new JSONObject().put("actionid", 1).put("name", "账房")
                .put("gender", 0).put("avatar", avatar));
        Peer.call(token, "ugcdevoteactionplay", new JSONObject().put("actionid", 1).put("role1", 102)
                .put("role2", 101).put("actionplay_title", "算账").put("actionplay_content", "【拨算盘】客官，一共三两银子。"));
        // Roles are keyed by "id" and stories by "ugcactionplayid", matching what review expects.
        int roleId = mine("ugcdevotedroles").getJSONObject(0).getInt("id");
        int storyId = mine("ugcdevotedactionplays").getJSONObject(0).getInt("ugcactionplayid");
        // Status 2 with a reason marks both as rejected; each reason later shows as its dialog
        // title.
        BackendServer.review(true, roleId, 2, "名字与剧情无关");
        BackendServer.review(false, storyId, 2, "内容太短");

        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.my_role_RelativeLayout).performClick();
        Activity my = next(main);
        assertTrue(my instanceof MyCommitRoleAndStoryActivity);

        View role = row(list(my, MyCommitRoleFragment.class, 1), 0);
        assertEquals("账房", text(role, R.id.role_name));
        // The row's play_count view holds the drama's title.
        assertEquals("江湖夜雨", text(role, R.id.play_count));
        assertEquals("审核未通过", text(role, R.id.check_status));
        // Tapping the status opens the reason dialog; its ok button opens the matching editor with
        // the submission filled in.
        role.findViewById(R.id.check_status).performClick();
        assertEquals("名字与剧情无关", text(ShadowDialog.getLatestDialog(), R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Activity editRole = next(my);
        assertEquals("账房", text(editRole, R.id.role_name_TextView));
        editName(editRole, "老账房");
        editRole.findViewById(R.id.title_right_text).performClick();
        waitForDialog("编辑角色，处理中");
        JSONObject r = mine("ugcdevotedroles").getJSONObject(0);
        // Same id and status 0 again: the edit changed the existing role instead of adding
        // another.
        assertEquals(roleId, r.getInt("id"));
        assertEquals("老账房", r.getString("name"));
        assertEquals(0, r.getInt("status"));

        View story = row(list(my, MyCommitStoryFragment.class, 1), 0);
        assertEquals("算账", text(story, R.id.story_title));
        assertEquals("审核未通过", text(story, R.id.check_status));
        story.findViewById(R.id.check_status).performClick();
        assertEquals("内容太短", text(ShadowDialog.getLatestDialog(), R.id.title));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Activity editStory = next(my);
        // The story's roles load asynchronously; role1 102 fills me_play and role2 101 fills
        // opp_play.
        waitFor("the story's roles", () -> "女掌柜".equals(text(editStory, R.id.me_play)));
        assertEquals("侠客", text(editStory, R.id.opp_play));
        assertEquals("算账", text(editStory, R.id.title_EditText));
        ((EditText) editStory.findViewById(R.id.content_EditText)).setText("【拨算盘】客官，一共三两银子，茶水另算。");
        editStory.findViewById(R.id.title_right_text).performClick();
        waitForDialog("编辑剧情，处理中");
        JSONObject s = mine("ugcdevotedactionplays").getJSONObject(0);
        // The id is kept, so the story was edited in place and its status reset to 0.
        assertEquals(storyId, s.getInt("ugcactionplayid"));
        assertEquals("【拨算盘】客官，一共三两银子，茶水另算。", s.getString("actionplay_content"));
        assertEquals(0, s.getInt("status"));
    }

    /** AllRoleActivity and AllStoryActivity get the drama's roles under "roleList" and hand them on. */
    @Test
    public void allRolesAndAllStoriesCarryTheDramasRoles() throws Exception {
        DramasDetailsActivity d = drama(signedIn());
        d.findViewById(R.id.all_role_layout).performClick();
        Activity roles = next(d);
        assertTrue(roles instanceof AllRoleActivity);
        ListView l = list(roles, AllRoleFragment.class, 3);
        assertEquals("女掌柜", text(row(l, 1), R.id.role_name));
        // Roles in the drama's own list show no review status.
        assertEquals(View.GONE, row(l, 1).findViewById(R.id.check_status).getVisibility());
        roles.findViewById(R.id.title_right_text).performClick();
        Activity add = next(roles);
        // An add-role screen opened from this list carries the drama's title.
        assertEquals("江湖夜雨", text(add, R.id.story_name_TextView));
        // a name the drama already has is refused, and the editor stays open; names stop at 24 characters
        Activity edit = editName(add, "书生");
        assertFalse(edit.isFinishing());
        assertEquals("角色名已存在", ShadowToast.getTextOfLatestToast());
        EditText name = edit.findViewById(R.id.action_text_edit);
        // Thirty characters are typed but only 24 stay in the field.
        name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        assertEquals(24, name.length());

        d.findViewById(R.id.all_story_item).performClick();
        Activity stories = next(d);
        assertTrue(stories instanceof AllStoryActivity);
        l = list(stories, AllStoryFragment.class, 3);
        assertEquals("打尖还是住店", text(row(l, 0), R.id.story_title));
        stories.findViewById(R.id.title_right_text).performClick();
        Activity addStory = next(stories);
        ViewGroup strip = addStory.findViewById(R.id.id_MyRecyclerView);
        waitFor("the roles", () -> strip.getChildCount() == 3);
        // Tapping all three roles: the third is refused with a toast, so opp_play keeps the second
        // pick.
        for (int i = 0; i < 3; i++) {
            strip.getChildAt(i).performClick();
        }
        assertEquals("最多选择两个角色", ShadowToast.getTextOfLatestToast());
        assertEquals("女掌柜", text(addStory, R.id.opp_play));
        // Two roles alone do not enable submit while title and content are empty.
        assertFalse("no title and content yet", addStory.findViewById(R.id.title_right_text).isEnabled());
    }
}
