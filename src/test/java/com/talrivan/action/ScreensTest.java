/*
 * Checks the application's start-up and its screens in Robolectric: the application instance and
 * launcher activity, the managers and databases filled from assets at start, and a sweep that
 * starts each declared activity. In the sweep each activity gets the extras its callers would
 * supply, looked up by class-name suffix from a table. A peer's recruit, fetched back from the
 * backend, fills both the list model and the detail model that some screens take. System.err is
 * captured during the sweep and put back in a finally block; the captured text and ShadowLog's
 * logs must not mention Resources$NotFoundException.
 */
package com.talrivan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivan.action.activities.AppStartActivity;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.BigImageModel;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.action.widget.lximage.LXImageModel;
import com.talrivan.message.db.ActionChatDb;
import com.talrivan.message.db.ActionMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The app starts with its stores and assets, and every screen of the manifest opens with its layout. */
public class ScreensTest extends AppHost {

    @Test
    public void applicationStartsAndLauncherIsTheSplash() {
        BaseApplication app = BaseApplication.getInstannce();
        assertNotNull(app);
        assertEquals(AppStartActivity.class, launch().getClass());
    }

    @Test
    public void applicationOpensTheStoresAndReadsTheAssets() {
        ActionInitManger m = ActionInitManger.getInstance();
        assertTrue(ImageLoader.getInstance().isInited());
        // The error-code table is read from assets, and code 480 must map to its message.
        assertEquals("登录已过期，正在重新登录", m.errorCodeManager.getMsg(480));
        assertFalse(m.nameRandomManager.getName_fem().isEmpty());
        assertFalse(m.nameRandomManager.getAdj_male().isEmpty());
        assertEquals(12, m.eTextEtext.size());
        assertEquals("10 emoji pages, one each of etext, heart and action", 13, m.eList.size());
        // Story packs and UGC stories load after start, so the test waits for all three before
        // checking their contents.
        waitFor("the story packs", () -> m.storyResManager.getModel() != null
                && m.storyUserCommitResManager.getModel() != null && !ActionDetailDb.getInstance().getUgcStory().isEmpty());
        assertEquals(2, m.storyResManager.getModel().getStoryResourceListByActionId(1).size());
        assertEquals(1001, ActionDetailDb.getInstance().getUgcStoryByActionId(1).get(0).getActionplayid());
        // No sign-in happens in this test, so there are no unread messages and no stored profile.
        assertEquals(0, ActionChatDb.getInstance().getAllUnreadMsgCount());
        assertEquals(null, ActionUserInfoDb.getInstance().getMineModel());
        // Each of the three stores must have created its database file by now.
        for (String db : new String[]{"action_chat.db", "action_info.db", "action_detail.db"}) {
            assertTrue(db, RuntimeEnvironment.getApplication().getDatabasePath(db).exists());
        }
    }

    @Test
    public void everyScreenOfTheManifestOpensWithItsLayout() throws Exception {
        // Signs in first so screens that need a user and token can open.
        signedIn();
        Context app = RuntimeEnvironment.getApplication();
        ActorModel r1 = actor(101, "侠客", 0);
        ActorModel r2 = actor(102, "女掌柜", 1);
        ArrayList<ActorModel> roles = new ArrayList<ActorModel>(Arrays.asList(r1, r2));
        ActionMessage msg = new ActionMessage();
        msg.setType(ActionMessage.Type.TXT);
        msg.setMsgbody("掌柜的，一间上房。");
        msg.setChecked(true);
        Peer peer = new Peer("路人", 1);
        // A full recruit with story title and content is posted, then read back. The one JSON
        // reply fills both RecruitModel and ActionDetailModel.
        int playId = peer.call("createsole", new JSONObject().put("actionid", 1).put("role1", 102).put("position", 1).put("force", 1)
                .put("tags", new JSONArray()).put("actionplayid", 1).put("actionplay_title", "打尖还是住店")
                .put("actionplay_content", "掌柜的，一间上房。")).getJSONObject("data").getInt("userplayid");
        JSONObject data = peer.call("getuserplay", new JSONObject().put("userplayid", playId)).getJSONObject("data");
        RecruitModel recruit = new RecruitModel();
        recruit.initWithJsonObject(data);
        ActionDetailModel play = new ActionDetailModel();
        play.initWithJsonObject(data);
        BigImageModel big = new BigImageModel();
        big.setUrl("file:///none.png");
        LXImageModel image = new LXImageModel();
        // the extras each screen's caller gives it
        Object[][] extras = {
                {"StoryChooseActivity", "bigIcon", "", "role1Model", r1, "role2Model", r2, "user2Id", 0,
                        "actionId", 1, "dramaDesc", "雨夜", "restore", false},
                {"ActionDetailActivity", "data", recruit, "playId", playId},
                {"ChatShareActivity", "messages", new ActionMessage[]{msg}, "actionDetailModel", play},
                {"BigImageViewActivity", "urls", new ArrayList<BigImageModel>(Arrays.asList(big))},
                {"ActionTextUpdateActivity", "old_text", "a", "title", "t", "singleLine", true, "maxLength", 24, "hint", "h"},
                {"EditRoleNameActivity", "old_text", "a", "title", "t", "singleLine", true, "maxLength", 24, "hint", "h",
                        "roleList", roles},
                {"AddRoleActivity", "sId", 1, "sName", "江湖夜雨", "roleList", roles},
                {"AddStoryActivity", "actionId", 1, "roleList", roles},
                {"AllRoleActivity", "actionId", 1, "actionName", "江湖夜雨", "roleList", roles},
                {"AllStoryActivity", "actionId", 1, "bg_icon", "", "desc", "雨夜", "roleList", roles},
                {"CustomFeedBackActivity", "title", "意见反馈"},
                {"LXPreViewImageActivity", "urls", new ArrayList<LXImageModel>(Arrays.asList(image)), "position", 1,
                        "showBottom", false, "title", "发送"}};

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes everything a screen prints to System.err land in log before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            ActivityInfo[] screens = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // The sweep expects exactly this many declared activities.
            assertEquals(36, screens.length);
            for (ActivityInfo screen : screens) {
                Intent intent = new Intent().setComponent(new ComponentName(app, screen.name));
                for (Object[] row : extras) {
                    // Matching on "." plus the name means only the exact simple class name gets
                    // the row's extras.
                    if (screen.name.endsWith("." + row[0])) {
                        for (int i = 1; i < row.length; i += 2) {
                            put(intent, (String) row[i], row[i + 1]);
                        }
                    }
                }
                Activity a = start(intent);
                // Each screen must reach resumed and have inflated something into its content
                // frame.
                assertTrue(screen.name, a.isResumed());
                assertTrue(screen.name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
            }
        } finally {
            System.setErr(err);
        }
        // Both the captured stream and Robolectric's log are searched, and the whole text becomes
        // the failure message.
        String seen = log + ShadowLog.getLogs().toString();
        assertFalse(seen, seen.contains("Resources$NotFoundException"));
    }

    private static ActorModel actor(int id, String name, int gender) {
        ActorModel a = new ActorModel();
        a.setId(id);
        a.setName(name);
        a.setGender(gender);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static void put(Intent intent, String key, Object value) {
        // The extra type is chosen by the value's runtime type. A list whose first element is an
        // ActorModel goes as a parcelable list, an Integer or Boolean is unboxed so the int or
        // boolean getters read it, and anything else, such as arrays and other lists, goes as
        // Serializable.
        if (value instanceof ArrayList && ((ArrayList<?>) value).get(0) instanceof ActorModel) {
            intent.putParcelableArrayListExtra(key, (ArrayList<ActorModel>) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else {
            intent.putExtra(key, (java.io.Serializable) value);
        }
    }
}
