/*
 * Hosts the app's main tabbed screen: creation starts push and update checks, builds the pager,
 * bottom bar and add button through inherited helpers, then logs into chat with cached
 * credentials. While resumed it receives chat messages, raising a notification, refreshing the
 * play fragment and showing the unread dot. Other screens reach it through the static mainActivity
 * reference to refresh pages or pass results to the fragments in adapter slots 1, 2 and 3.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.talrivan.action.R;
import com.talrivan.action.base.BaseFragmentActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.AcPlayFragment;
import com.talrivan.action.fragments.MineFragment;
import com.talrivan.action.fragments.RecruitFragment;
import com.talrivan.action.manager.CateGoryManager;
import com.talrivan.action.manager.DraftsManger;
import com.talrivan.message.core.AMessageNotifier;
import com.talrivan.message.core.OnEvent;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseFragmentActivity implements OnEvent {


    /**
     * Stays null until the first onCreate completes, and onDestroy resets it to null; while
     * initCreate runs it still holds any earlier instance.
     */
    public static MainActivity mainActivity;

    /**
     * Milliseconds of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show it.
     */
    private long lastPress = 0;

    /**
     * Defaults that initMainActivity overwrites with the cached chat credentials.
     */
    public static String username = "123456";
    public static String password = "123456";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext());

        // Runs before mainActivity is assigned, so code reached from here cannot rely on the
        // static reference being this instance.
        initCreate();

        // The newest instance is kept; onDestroy clears it only while it is still this one.
        mainActivity = this;

        /**
         * 活动分类初始化
         */
        new CateGoryManager(this);

    }

    /**
     * Registers for chat events on every resume and onStop removes the listener, so onEvent fires
     * only between resume and stop.
     */
    @Override
    public void onResume() {
        super.onResume();

        /**
         * 注册消息监听
         */
        AMChatManager.getInstance().registerEventListener(MainActivity.this);
        setUnreadView();

    }

    public void setUnreadView() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        AMChatManager.getInstance().unRegisterEventListener(this);

    }

    private void initMainActivity() {

        // 将未读标示点绑定
        unreadView = this.findViewById(R.id.unread_view);

        setTitleBar(currentIndex);
        // Step 1.初始化viewpages，以及Fragment
        initViewPagerAndFragment();
        // Step 2.初始化底部功能区
        initBottomBar();
        // Step 3.初始化+号图标
        initRightBtn(R.mipmap.icon_add);
        // Step 4.初始化点击+时弹出选择的动作
        initAddClickListner();

        // 保存屏幕尺寸
        ActionCache.getInstance().saveScreenSize(this);
        // The cached name must contain '@': the part after it initializes the chat manager and the
        // part before it logs in, e.g. "user@host" gives init("host") then login("user",
        // password); an empty name skips both.
        username = ActionCache.getInstance().getIMUserName();
        password = ActionCache.getInstance().getIMPassWord();
        if(!TextUtils.isEmpty(username)){
            AMChatManager.getInstance().init(username.split("@")[1]);
            AMChatManager.getInstance().login(username.split("@")[0], password);
        }
    }

    @Override
    public void onEvent(ActionMessage message) {
        // Each message notifies and plays tone and vibration, then re-runs onResume on the play
        // fragment in slot 2 if it exists.
        AMessageNotifier.getInstance().createNotification(message);
        AMessageNotifier.getInstance().viberateAndPlayTone();

        AcPlayFragment fragment = (AcPlayFragment) adapter.fragments[2];
        if (fragment != null) {
            fragment.onResume();
        }

        if (unreadView != null) {
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent read this launch's extras; with refresh true
        // it jumps to page 1 and reloads the recruit and play fragments.
        setIntent(intent);
        boolean refresh = getIntent().getBooleanExtra("refresh", false);
        if (refresh) {
            viewPager.setCurrentItem(1);
            refreshPageData();
        }
    }

    private void initCreate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);//不限于ＷＩＦＩ网络
        UmengUpdateAgent.update(this);

        initMainActivity();
    }


    @Override
    public void onBackPressed() {
        // lastPress changes only when the hint shows, so presses at 10000 and 11500 ms open the
        // home screen, while presses at 10000 and 12500 ms show the hint twice; the activity
        // itself is not finished.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastPress > 2000) {
            makeToast(getString(R.string.press_again_to_exit));
            lastPress = currentTime;
        }else{
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    public void refreshPageData() {
        // Slots may be empty before their fragments exist, so each is null-checked; the recruit
        // fragment is called with true.
        if (adapter != null) {
            RecruitFragment fragment1 = (RecruitFragment) adapter.fragments[1];
            if (fragment1 != null) {
                fragment1.requestData(true);
            }

            AcPlayFragment fragment2 = (AcPlayFragment) adapter.fragments[2];
            if (fragment2 != null) {
                fragment2.requestData();
            }

        }
    }

    public void getuiMessageRefresh() {
        // Reloads the play fragment's data before showing the unread dot.
        refreshChatPage();
        if (unreadView != null) {
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshChatPage() {
        AcPlayFragment fragment2 = (AcPlayFragment) adapter.fragments[2];
        if (fragment2 != null) {
            fragment2.requestData();
        }
    }

    /**
     * Forwards the id to the play fragment in slot 2; if that fragment does not exist yet the id
     * is dropped.
     */
    public void addPlayIdToExitList(int playId) {

        AcPlayFragment acPlayFragment = (AcPlayFragment) adapter.fragments[2];
        if (acPlayFragment != null) {
            acPlayFragment.addPlayIdToExitList(playId);
        }
    }


    /**
     * Passes the commit notice to the mine fragment in slot 3 when it exists.
     */
    public void haveCommitResult() {
        MineFragment mineFragment = (MineFragment) adapter.fragments[3];
        if (mineFragment != null) {
            mineFragment.haveCommitResult();
        }
    }


    // 不调用super，不保存任何状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainActivity == this) {
            mainActivity = null;
        }
        // Drafts are cleared on each destroy, even when a newer instance has already replaced
        // mainActivity.
        DraftsManger.getInstance().clearAll();
    }
}
