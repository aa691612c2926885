/*
 * Base for the app's screens, sharing one request handler, title bar helpers, a check mode, camera
 * capture, a progress dialog, a toast and analytics page tracking. mHandler routes each network
 * callback to overridable hooks: loading, then parseData and refreshUi, then loadingOK or
 * loadError. It skips them once the activity is finishing. Every instance joins the application's
 * activity registry in onCreate and leaves it in onDestroy, which lets finishAllActivity close
 * them all. formCp uses that registry to clear the stack before opening the play screen.
 */
package com.talrivan.action.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.ActionTextUpdateActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.utils.ActionRequestCode;
import com.talrivan.action.utils.MD5;
import com.talrivan.action.utils.PathUtil;
import com.talrivan.action.widget.dialog.ActionBaseDialog;
import com.talrivan.action.widget.dialog.LXMoreDialog;
import com.talrivan.action.widget.lximage.LXImageModel;
import com.talrivan.action.widget.lximage.LXPreViewImageActivity;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.manager.AMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BaseActivity
 * @Description: 所有activity的基类, 这里Mob的统计代码都封装在里面, 随便继承就进行统计了
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Shared handler that subclasses pass to their requests. Every callback checks isFinishing
     * first, so no hook touches views of a screen that is closing.
     */
    protected AsynHttpHandler mHandler = new AsynHttpHandler() {
        @Override
        public void onCallBackArray(JSONArray object) {

            if (!BaseActivity.this.isFinishing()) {
                // parseData runs before refreshUi so a subclass can store parsed values in fields
                // that refreshUi then draws.
                parseData(object);
                refreshUi();
            }
        }

        @Override
        public void onCallBackOb(JSONObject object) {

            if (!BaseActivity.this.isFinishing()) {
                parseData(object);
                refreshUi();
            }
        }

        @Override
        public void onStart() {
            if (!BaseActivity.this.isFinishing()) {
                loading();
            }
        }

        @Override
        public void onSuccess() {
            if (!BaseActivity.this.isFinishing()) {
                loadingOK();
            }
        }

        @Override
        public void onFailure(int code) {
            if (!BaseActivity.this.isFinishing()) {
                loadError();
            }
        }

        @Override
        public void onFailureRefresh() {
            if (!BaseActivity.this.isFinishing()) {
                // A not-found result counts as finished loading: the loading layout is hidden,
                // notFoundRefresh handles the empty case, then the UI is redrawn.
                loadingOK();
                notFoundRefresh();
                refreshUi();
            }


        }

        @Override
        public void onFinish() {
            if (!BaseActivity.this.isFinishing()) {
                // refreshLayout is only set by subclasses that use pull-to-refresh, so it may be
                // null here.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }

    };

    /**
     * Empty hook; subclasses override it to handle a not-found response.
     */
    protected void notFoundRefresh() {
    }

    protected void refreshUi() {

    }

    /**
     * Empty hook; the object is a JSONArray or JSONObject, depending on which handler callback
     * fired.
     */
    protected void parseData(Object object) {
    }

    public SwipeRefreshLayout refreshLayout;
    protected LinearLayout loadingLayout;

    protected TextView loadingText;

    protected ProgressBar pb_loading;

    protected RelativeLayout titlebar;
    protected TextView titleText;
    protected TextView subTitle;
    protected LinearLayout title_right_btn;
    protected ImageView title_right_icon;
    protected TextView[] tabTextView;
    protected LinearLayout btn_back;

    protected TextView leftText;
    protected TextView rightText;
    protected TextView middle_tab1, middle_tab2;

    protected LinearLayout titleLayout;
    private TextView title_middle_text;

    public boolean isInCheckMode = false;

    protected ActionBaseDialog commonDialog;

    /**
     * requestWindowFeature only works before content is set, so it runs here, ahead of any
     * subclass setContentView. DramaLibraryActivity keeps its window title. Every instance is
     * recorded in allActivity for finishAllActivity until its onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof DramaLibraryActivity))
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseApplication.getInstannce().allActivity.add(this);
    }

    /**
     * @Title: loading
     * @Description: 加载进度, 适用于一个界面初始化时候的loading
     */
    protected void loading() {
        // Looks up the views on each call, so the current layout must contain loading_layout,
        // loading_text and pb_loading. Otherwise the calls below throw NullPointerException.
        this.loadingLayout = (LinearLayout) this
                .findViewById(R.id.loading_layout);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingText = (TextView) this.findViewById(R.id.loading_text);
        this.loadingText.setText(getString(R.string.load_ing));
        this.pb_loading = (ProgressBar) this.findViewById(R.id.pb_loading);
        this.pb_loading.setVisibility(View.VISIBLE);
    }

    /**
     * @Title: loadingOK
     * @Description: 加载完毕
     */
    protected void loadingOK() {
        // Null check because loadingOK can arrive without loading() having run first.
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * @Title: loadError
     * @Description: 设置加载错误界面, 点击重新请求数据
     */
    protected void loadError() {
        if (this.loadingText != null) {
            this.loadingText.setText(getString(R.string.loading_error));
        }
        if (this.pb_loading != null) {
            this.pb_loading.setVisibility(View.GONE);
        }
        if (this.loadingLayout != null) {
            // Turns the whole loading area into a retry button that calls requestData.
            this.loadingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.this.requestData();
                }
            });
        }
    }

    /**
     * Empty hook that loadError's retry tap calls; subclasses put their request here.
     */
    protected void requestData() {
    }

    /**
     * @Title: hideTitlebar
     * @Description: 隐藏标题栏
     */
    protected void hideTitlebar() {
        titlebar = (RelativeLayout) this.findViewById(R.id.titlebar);
        titlebar.setVisibility(View.GONE);
    }

    /**
     * @Title: initTitlebar
     * @Description: 初始化标题栏, 传入字符串
     * @param resId 标示符
     */
    protected void initTitlebar(int resId) {
        initTitlebar(getString(resId), true, false);
    }

    /**
     * @Title: initTitlebar
     * @Description: 初始化标题栏, 传入字符串 是否显示返回按钮
     * @param resId 标示符 needBack 是否显示返回按钮
     */
    protected void initTitlebar(int resId, boolean needBack) {
        initTitlebar(getString(resId), needBack, false);
    }

    /**
     * @Title: initTitlebar
     * @Description: 初始化标题栏
     * @param res
     * @param needBack 是否显示返回按钮
     */
    protected void initTitlebar(String res, boolean needBack) {
        initTitlebar(res, needBack, false);
    }

    protected void initTitlebar(String string) {
        initTitlebar(string, true, false);
    }

    public void initMiddleText(String res) {
        this.title_middle_text = (TextView) this.findViewById(R.id.title_middle_text);
        this.title_middle_text.setVisibility(View.VISIBLE);
        this.title_middle_text.setText(res);
    }

    /**
     * @param string    要显示的字符串
     * @param needBack  是否显示返回按钮
     * @param trans     设置透明背景
     * @Description: 初始化标题栏
     */
    protected void initTitlebar(String string, boolean needBack,
                                       boolean trans) {

        // A translucent background is applied only when trans is set; otherwise the layout's own
        // background stays.
        if (trans) {
            titlebar = (RelativeLayout) this.findViewById(R.id.titlebar);
            titlebar.setBackgroundResource(R.drawable.xml_half_tr_title);
        }
        titleText = (TextView) this.findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(string);

        // With no back button, the title gets a space_m left margin instead. The cast requires
        // title_text to sit inside a LinearLayout.
        if (!needBack) {
            LinearLayout.LayoutParams tempLayoutParams = (LinearLayout.LayoutParams) titleText
                    .getLayoutParams();
            tempLayoutParams.leftMargin = (int) getResources().getDimension(
                    R.dimen.space_m);
            titleText.setLayoutParams(tempLayoutParams);
        }

        // 初始化返回按钮
        btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
        if (trans) {
            btn_back.setBackgroundResource(R.drawable.xml_back_btn);

        }
        btn_back.setVisibility(needBack ? View.VISIBLE : View.GONE);
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The soft keyboard is hidden before finish so it does not stay up over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });
    }

    /**
     * @Title: initSubTitle
     * @Description: 初始化子标题
     * @param res
     */
    protected void initSubTitle(String res) {
        subTitle = (TextView) this.findViewById(R.id.sub_title_text);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(res);
    }

    protected void initLeftTitle(int resId, OnClickListener clickListener) {
        initLeftTitle(getString(resId), clickListener);
    }

    protected void initRightTitle(int resId, OnClickListener clickListener) {
        initRightTitle(getString(resId), clickListener);
    }

    /**
     * @Title: initRightTitle
     * @Description: 初始化右侧文本按钮
     * @param res
     */
    protected void initRightTitle(String res, OnClickListener clickListener) {
        // The same listener is reused by enterCheckMode for its confirm button, which replaces
        // whatever was set here.
        rightText = (TextView) this.findViewById(R.id.title_right_text);
        rightText.setText(res);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(clickListener);
    }

    /**
     * @Title: initLeftTitle
     * @Description: 初始化左侧文本按钮
     * @param res
     */
    protected void initLeftTitle(String res, OnClickListener clickListener) {
        leftText = (TextView) this.findViewById(R.id.title_left_text);
        leftText.setText(res);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(clickListener);
    }

    public void initRightBtn(int resId) {
        // Stores title_right_btn, which initMoreClickListner, enterCheckMode and exitCheckMode
        // dereference, so this must run first.
        title_right_btn = (LinearLayout) this.findViewById(R.id.right_btn);
        title_right_icon = (ImageView) this.findViewById(R.id.right_btn_icon);
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_icon.setImageResource(resId);
    }

    protected void initMoreClickListner(final int resId1, final int resId2,
                                        final View.OnClickListener onClickListener1, final View.OnClickListener onClickListener2) {
        title_right_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before items are added. The last argument is true for the
                // first item and false for the second.
                LXMoreDialog dialog = new LXMoreDialog(BaseActivity.this);
                dialog.show();
                dialog.addItem(getString(resId1), true, onClickListener1, true);
                dialog.addItem(getString(resId2), true, onClickListener2, false);
            }
        });
    }

    protected void initMoreClickListner(OnClickListener onClickListener){
        title_right_btn.setOnClickListener(onClickListener);
    }

    protected void initMiddleTitle(final String[] tabTxt) {
        // Only two tab views exist, so extra titles are dropped: three titles give len 2, while
        // one title leaves middle_tab2 hidden.
        findViewById(R.id.middle_LinearLayout).setVisibility(View.VISIBLE);
        TextView[] tab = {(TextView) findViewById(R.id.middle_tab1), (TextView) findViewById(R.id.middle_tab2)};
        int len = tabTxt.length;
        if (len > tab.length)
            len = tab.length;

        tabTextView = new TextView[len];
        for (int i = 0; i < len; i++) {
            final int finalI = i;
            tabTextView[i] = tab[i];
            tabTextView[i].setVisibility(View.VISIBLE);
            tabTextView[i].setText(tabTxt[i]);
            tabTextView[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Goes through changeToTab so subclasses can add behaviour; in
                    // ActionBaseFragmentActivity this also moves the ViewPager.
                    changeToTab(finalI);
                }
            });
        }
    }

    public TextView[] getTabTextView() {
        return tabTextView;
    }

    protected void changeToTab(int index) {
        changeTabStatus(index);
    }

    /**
     * @param index
     * @Title: changeTabStatus
     * @Description: 改变tab状态
     */
    protected void changeTabStatus(int index) {
        // The selected tab is disabled and all others enabled, so the current tab ignores taps. An
        // index outside 0..len-1 leaves every tab enabled.
        if (tabTextView != null) {
            int len = tabTextView.length;
            for (int i = 0; i < len; i++) {
                if (i == index) {
                    tabTextView[i].setEnabled(false);
                } else {
                    tabTextView[i].setEnabled(true);
                }

            }
        }

    }

    public File cameraFile;
    public String resultPath;

    /**
     * 从相机获取图片
     */
    public void selectPicFromCamera() {
        // Without external storage the call returns silently and no camera opens.
        if (!PathUtil.isExitsSdcard()) {

            return;
        }
        // The file name is the MD5 of MD5("action") plus the current millis, so each capture gets
        // a fresh name.
        String from = MD5.getMD5("action");
        String filePath = PathUtil.getFolderPathOfImage();
        String fileName = (from + System.currentTimeMillis());
        cameraFile = new File(filePath, MD5.getMD5(fileName));
        cameraFile.getParentFile().mkdirs();
        // The camera writes to cameraFile; the result comes back to the subclass's
        // onActivityResult under REQUEST_CODE_CAMERA.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile)),
                ActionRequestCode.REQUEST_CODE_CAMERA);
    }

    public void resultFromCamera() {
        // The existence check covers a cancelled capture, where the camera leaves no file behind.
        if (cameraFile != null && cameraFile.exists()) {
            resultPath = cameraFile.getAbsolutePath();
            ArrayList<LXImageModel> urls = new ArrayList<>();
            LXImageModel imageModel = new LXImageModel();
            imageModel.setChecked(false);
            imageModel.setPath(resultPath);
            urls.add(imageModel);
            // Wraps the single unchecked image in a list and opens the preview with position 1 and
            // no bottom bar.
            gotoPreviewActivity(urls, 1, false);
        }

    }

    public void gotoPreviewActivity(ArrayList<LXImageModel> urls, int position, boolean showbottom) {
        Intent intent = new Intent(BaseActivity.this, LXPreViewImageActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("position", position);
        intent.putExtra("showBottom", showbottom);
        intent.putExtra("title", getString(R.string.send));
        // The preview screen's title is the "send" string; its result returns under
        // REQUEST_CODE_PREVIEW.
        startActivityForResult(intent, ActionRequestCode.REQUEST_CODE_PREVIEW);
    }

    public void onResume() {
        super.onResume();
        // Page tracking uses the concrete subclass name. It pairs onPageStart here with onPageEnd
        // in onPause, matching the automatic activity tracking that BaseApplication turns off.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * One dialog per activity, created lazily and reused by every showProgress overload.
     */
    private ProgressDialog progressBar;

    public void showProgress() {
        showProgress(R.string.loading_msg);
    }

    public void showProgress(boolean isOutsideCancle) {
        showProgress(R.string.loading_msg, isOutsideCancle);
    }

    public void showProgress(int stringRid) {

        showProgress(getString(stringRid), true);

    }

    public void showProgress(int stringRid, boolean isOutsideCancle) {

        showProgress(getString(stringRid), isOutsideCancle);
    }

    public void showProgress(String msgStr) {
        showProgress(msgStr, true);
    }

    public void showProgress(String msgStr, boolean isOutsideCancle) {
        if (progressBar == null) {
            progressBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        }
        // One flag sets both back-key and outside-touch cancelling. The overloads without a flag
        // pass true.
        progressBar.setCancelable(isOutsideCancle);
        progressBar.setCanceledOnTouchOutside(isOutsideCancle);
        progressBar.setMessage(msgStr);

        // show is skipped while finishing and wrapped in try, so a failure to show is only logged
        // and does not crash the screen.
        if (!isFinishing()) {
            try {
                progressBar.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void hideProgress() {
        if (progressBar != null) {
            // hide keeps the dialog for reuse; it is only dismissed in onDestroy.
            progressBar.hide();
        }
    }

    public void refreshMainActivity() {
        hideProgress();
        Toast.makeText(this, getString(R.string.create_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front, closing the screens above it.
        // The "refresh" extra tells it to reload.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("refresh", true);
        startActivity(intent);
    }

    public void refreshDramaDetailActivity() {
        hideProgress();
        Toast.makeText(this, getString(R.string.create_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, DramasDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("refresh", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the registry so finishAllActivity no longer reaches this instance; removing an
        // instance already cleared from the set changes nothing.
        BaseApplication.getInstannce().allActivity.remove(this);
        if (progressBar != null) {
            progressBar.dismiss();
        }

        // The common dialog is closed with the activity, whichever subclass opened it.
        if (commonDialog!=null){
            commonDialog.dissMiss();
        }
    }


    private Toast toast;

    /**
     * 显示吐丝
     */
    public void makeToast(String msgStr) {
        // Null or empty messages are ignored. One Toast is reused, so a new message replaces the
        // visible text instead of queueing behind it.
        if (!TextUtils.isEmpty(msgStr)) {
            if (toast == null)
                toast = Toast.makeText(this, msgStr, Toast.LENGTH_SHORT);
            else {
                toast.setText(msgStr);
            }
            toast.show();
        }
    }

    public void makeToast(int Rid) {
        makeToast(getString(Rid));
    }

    /**
     * The edited text returns through onActivityResult under REQUEST_CODE_UPDATE_TEXT.
     */
    public void startEditTextActivity(String oldText,String title,boolean singleLine, int maxLength,String hint){
        Intent intent = new Intent(this, ActionTextUpdateActivity.class);
        intent.putExtra("old_text",oldText);
        intent.putExtra("title",title);
        intent.putExtra("singleLine",singleLine);
        intent.putExtra("maxLength",maxLength);
        intent.putExtra("hint",hint);
        startActivityForResult(intent,ActionRequestCode.REQUEST_CODE_UPDATE_TEXT);
    }


    public void finishAllActivity() {
        for (Activity activity : BaseApplication.getInstannce().allActivity) {
            activity.finish();
        }
        // The set is cleared right after the loop, so it is empty before any of the finished
        // activities reach onDestroy.
        BaseApplication.getInstannce().allActivity.clear();
    }

    public void enterCheckMode() {
        // Check mode swaps the title for cancel/confirm text buttons. initTitlebar, initSubTitle
        // and initRightBtn must have run, since btn_back, subTitle and title_right_btn are
        // dereferenced below.
        titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);
        initLeftTitle(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCheckMode();
            }
        });

        initRightTitle(R.string.sure, new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatShare();
            }
        });

        title_right_btn.setVisibility(View.GONE);
        btn_back.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
        isInCheckMode = true;
    }

    public void chatShare(){

    }

    public void exitCheckMode() {
        // The flag makes this a no-op outside check mode. The hidden controls are set back to
        // VISIBLE whatever their state was before entering.
        if (isInCheckMode) {
            titleLayout.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            title_right_btn.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            isInCheckMode = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves check mode and only closes the screen when not in it.
        if (isInCheckMode) {
            exitCheckMode();
        } else
            super.onBackPressed();
    }

    public void formCp(final ActionDetailModel detailModel){
        // A roleId of -1 is passed when the caller picks no role.
        formCp(detailModel,-1);
    }

    public void formCp(final ActionDetailModel detailModel,int roleId) {

        ActionApi.formCp(detailModel.getPlayId(),roleId,new AsynHttpHandler(){
            @Override
            public void onStart() {
                // Passing false makes the progress dialog impossible to cancel by back or outside
                // touch until onFinish hides it.
                showProgress(false);
            }

            @Override
            public void onSuccess() {
                MobclickAgent.onEvent(BaseActivity.this,"accpet_recruit");//自定义事件统计接受别人新jue次数
                // Stamps the conversation with the current time before leaving the screen.
                ActionConversation actionConversation = AMChatManager.getInstance().getConversation(detailModel.getPlayId());
                actionConversation.saveLastMessage(System.currentTimeMillis());

                Intent intent = new Intent(BaseActivity.this,ActionPlayActivity.class);
                // toId is added only when the opponent's IM id is non-empty; playId is always
                // added.
                if (!detailModel.getOppImId().isEmpty()){
                    intent.putExtra("toId",detailModel.getOppImId());
                }
                intent.putExtra("playId",detailModel.getPlayId());

                if (MainActivity.mainActivity != null){
                    MainActivity.mainActivity.refreshPageData();
                }
                // Every registered activity is finished before the play screen starts, so it
                // becomes the only screen left from this stack.
                finishAllActivity();
                startActivity(intent);
            }

            @Override
            public void onCallBackOb(JSONObject object) {
                // The response is used only when it carries userplayid. The chat target then comes
                // from the server's player1_xmpp instead of the local model.
                if (object.has("userplayid")) {
                    Intent intent1 = new Intent(BaseActivity.this, ActionPlayActivity.class);
                    try {
                        int playId=object.getInt("userplayid");
                        intent1.putExtra("toId", object.getString("player1_xmpp"));
                        intent1.putExtra("playId", playId);
                        ActionConversation actionConversation = AMChatManager.getInstance().getConversation(playId);
                        actionConversation.saveLastMessage(System.currentTimeMillis());

                        List<Integer> deleteList = ActionDetailDb.getInstance().getPlayIdDeleteList();
                        // If this play was in the local delete list, it is taken off and the main
                        // page reloads so it shows again.
                        if (deleteList.contains(Integer.valueOf(playId))){
                            ActionDetailDb.getInstance().removePlayIdFromDeleteList(playId);
                            if (MainActivity.mainActivity != null){
                                MainActivity.mainActivity.refreshPageData();
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSON error the play screen still opens, carrying only the extras
                        // set before the failure.
                        e.printStackTrace();
                    }
                    finishAllActivity();
                    startActivity(intent1);
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            // Nothing happens here; the progress dialog is still hidden by onFinish.
            @Override
            public void onFailure(int code) {

            }
        });
    }

}
