/*
 * Turns a user's selected chat messages into a preview list and then into one image to save or
 * share. onCreate reads the "messages" and "actionDetailModel" extras, and initViews keeps the
 * checked non-system messages, showing them under a header that describes the drama and above a
 * footer. A two-item grid calls savePic, which renders the list on a worker thread through
 * ScreenListViewShotUtil and posts the resulting path to a main-thread Handler. That handler shows
 * a toast or a share dialog, then uploads the file on another thread and reports the upload's JSON
 * together with the play id through ActionApi.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.ShareDialogAdapter;
import com.talrivan.action.adapters.ShareListAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ShareModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.utils.ScreenListViewShotUtil;
import com.talrivan.action.widget.dialog.ActionShareChatDialog;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.utils.FileUploadCallBack;
import com.talrivan.message.utils.FilesUploadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatShareActivity extends BaseActivity {
    protected TextView actionDesc;
    private ActionDetailModel actionDetailModel;
    protected TextView actionName;
    private List<ActionMessage> actionMessageList = new ArrayList();
    private ShareListAdapter adapter;
    private GridView chat_share_grid;
    private ShareDialogAdapter gridAdapter;
    private Object[] messages;
    protected ImageView roleiconL;
    protected ImageView roleiconR;
    protected TextView rolenameL;
    protected TextView rolenameR;
    protected ScreenListViewShotUtil screenListViewShotUtil;
    private ListView share_listview;
    protected ImageView usericonL;
    protected ImageView usericonR;
    protected TextView usernameL;
    protected TextView usernameR;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_share);
        initTitlebar(R.string.share_list_preview);
        initRightTitle(R.string.back_to_play, new View.OnClickListener() {
            public void onClick(View view) {
                ChatShareActivity.this.finish();
            }
        });
        // Both the messages and the drama model are read only when the "messages" extra is
        // present; initViews and refreshDramaUi use both.
        if (getIntent().getExtras().get("messages") != null) {
            this.messages = (Object[]) getIntent().getExtras().get("messages");
            this.actionDetailModel = (ActionDetailModel) getIntent().getSerializableExtra("actionDetailModel");
        }
        initViews();
        MobclickAgent.onEvent(this, "enter_share_view");
    }

    private void initViews() {
        // Only messages both checked and not of type SYSTEM are kept. For example, with five
        // messages of which three are checked and one of those is a system message, two reach the
        // preview.
        for (int i = 0; i < this.messages.length; i++) {
            ActionMessage actionMessage = (ActionMessage) this.messages[i];
            if (actionMessage.isChecked() && actionMessage.getType() != ActionMessage.Type.SYSTEM) {
                // Each kept message goes to the share adapter with its selection state cleared.
                actionMessage.setInCheckMode(false);
                actionMessage.setChecked(false);
                this.actionMessageList.add(actionMessage);
            }
        }
        this.share_listview = (ListView) findViewById(R.id.share_listview);
        // The adapter starts with an empty list; the kept messages are supplied by
        // refreshShareList once it is attached.
        this.adapter = new ShareListAdapter(this, new ArrayList<>(), 0, this.actionDetailModel);
        View drama = LayoutInflater.from(this).inflate(R.layout.item_drama_message_for_share, null);
        RelativeLayout dramaIcons = (RelativeLayout) drama.findViewById(R.id.drama_actor_layout);
        LinearLayout dramaText = (LinearLayout) drama.findViewById(R.id.drama_actor_text);
        dramaIcons.setVisibility(View.VISIBLE);
        dramaText.setVisibility(View.VISIBLE);
        ((TextView) drama.findViewById(R.id.timestamp)).setVisibility(View.GONE);
        this.usernameL = (TextView) drama.findViewById(R.id.user_nickname_l);
        this.usernameR = (TextView) drama.findViewById(R.id.user_nickname_r);
        this.rolenameL = (TextView) drama.findViewById(R.id.role_name_l);
        this.rolenameR = (TextView) drama.findViewById(R.id.role_name_r);
        this.usericonL = (ImageView) drama.findViewById(R.id.user_avatar_l);
        this.usericonR = (ImageView) drama.findViewById(R.id.user_avatar_r);
        this.roleiconL = (ImageView) drama.findViewById(R.id.role_avatar_l);
        this.roleiconR = (ImageView) drama.findViewById(R.id.role_avatar_r);
        this.actionName = (TextView) drama.findViewById(R.id.action_name);
        this.actionDesc = (TextView) drama.findViewById(R.id.drama_content);
        View footer = LayoutInflater.from(this).inflate(R.layout.action_listshare_footer, null);
        drama.setBackgroundColor(getResources().getColor(R.color.color_background));
        // Header and footer are added before setAdapter, which older ListView versions require.
        this.share_listview.addHeaderView(drama);
        this.share_listview.addFooterView(footer);
        this.share_listview.setAdapter(this.adapter);
        this.adapter.refreshShareList(this.actionMessageList);
        refreshDramaUi(this.actionDetailModel);
        this.chat_share_grid = (GridView) findViewById(R.id.chat_share_grid);
        initGridDatas();
        // One util per activity, so its hasSaved flag carries over between taps on the grid.
        this.screenListViewShotUtil = new ScreenListViewShotUtil();
        this.chat_share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item 1 saves to the phone, item 0 shares
                if (position == 1) {
                    // The argument travels to the handler as msg.arg1: 0 takes the save-toast
                    // branch and 1 opens the share dialog.
                    ChatShareActivity.this.savePic(0);
                } else {
                    ChatShareActivity.this.savePic(1);
                }
            }
        });
    }

    /**
     * needShare is 0 to save and 1 to share. Rendering runs off the main thread, and the outcome
     * returns through the handler as what 0 with the file path, or what 1 on failure.
     */
    private void savePic(final int needShare) {
        // read now: the worker below marks the picture saved right after handing its path over
        final boolean savedBefore = this.screenListViewShotUtil.hasSaved;
        // The progress indicator appears only on the first render; after hasSaved is set, later
        // taps show none, though hideProgress is still called.
        if (!this.screenListViewShotUtil.hasSaved) {
            showProgress();
        }
        // Created here on the main thread, so handleMessage runs there and may show toasts and
        // dialogs.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Same value as the outer needShare, read back from arg1 as set in
                        // onCallBack.
                        final int needShare = msg.arg1;
                        final String path = (String) msg.obj;
                        if (needShare == 0) {
                            MobclickAgent.onEvent(ChatShareActivity.this, "click_share_save");
                            // On the first save savedBefore is false and the toast shows the file
                            // path; on later taps it is true and the toast says the image was
                            // already saved.
                            if (savedBefore) {
                                ChatShareActivity.this.makeToast(R.string.image_has_saved);
                            } else {
                                ChatShareActivity.this.makeToast(ChatShareActivity.this.getString(R.string.save_success, path));
                            }
                        } else {
                            MobclickAgent.onEvent(ChatShareActivity.this, "click_share_share");
                            new ActionShareChatDialog(ChatShareActivity.this).setGridViewClick(path);
                        }
                        // The upload runs for both save and share; its outcome, and that of the
                        // follow-up API call, is not reported to the user.
                        new Thread(new Runnable() {
                            public void run() {
                                FilesUploadUtil.upload(path, 1, new FileUploadCallBack() {
                                    public void onSuccess(String json) {
                                        // The JSON returned by the upload is sent along with the
                                        // drama's play id.
                                        ActionApi.sharechathistory(json, ChatShareActivity.this.actionDetailModel.getPlayId(), new AsynHttpHandler() {
                                            public void onSuccess() {
                                            }

                                            public void onFailure(int errorCode) {
                                            }
                                        });
                                    }

                                    public void onFailure(int errorCode) {
                                    }
                                });
                            }
                        }).start();
                        ChatShareActivity.this.hideProgress();
                        return;
                    case 1:
                        ChatShareActivity.this.makeToast(R.string.save_error);
                        ChatShareActivity.this.hideProgress();
                        return;
                    default:
                        return;
                }
            }
        };
        // Looper.prepare gives this worker a Looper, which Android requires before anything on the
        // thread creates a Handler.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                ChatShareActivity.this.screenListViewShotUtil.createBitmap(ChatShareActivity.this, ChatShareActivity.this.share_listview, ChatShareActivity.this.actionDetailModel, new AsynHttpHandler() {
                    public void onSuccess() {
                    }

                    // The callback object is the saved image path as a String; it goes back with
                    // the chosen mode in arg1.
                    public void onCallBack(Object obj) {
                        Message message = new Message();
                        String displayPath = (String) obj;
                        message.what = 0;
                        message.obj = displayPath;
                        message.arg1 = needShare;
                        handler.sendMessage(message);
                    }

                    // Failure sends what 1 with no payload; the handler then shows save_error.
                    public void onFailure(int errorCode) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }

    /**
     * Grid positions follow insertion order: 0 is share and 1 is save to phone, matching the item
     * click listener.
     */
    private void initGridDatas() {
        List<ShareModel> shareModelList = new ArrayList();
        ShareModel model = new ShareModel();
        model.setIcon(R.drawable.icon_share_to);
        model.setId(0);
        model.setName(getString(R.string.share_act));
        shareModelList.add(model);
        model = new ShareModel();
        model.setIcon(R.drawable.icon_save_to_phone);
        model.setId(1);
        model.setName(getString(R.string.save_to_phone));
        shareModelList.add(model);
        this.gridAdapter = new ShareDialogAdapter(this, shareModelList);
        this.chat_share_grid.setAdapter(this.gridAdapter);
    }

    /**
     * Empty nicknames and user avatars fall back to "recruiting" placeholders. The title pair
     * comes from the play when actionplay_title is non-empty and from the action otherwise: a
     * title "" shows getActionName and getActionDesc.
     */
    private void refreshDramaUi(ActionDetailModel drama) {
        loadText(drama.getNicknameL(), this.usernameL);
        loadText(drama.getNicknameR(), this.usernameR);
        this.rolenameL.setText(drama.getActorL());
        this.rolenameR.setText(drama.getActorR());
        loadIcon(drama.getUserAvatorL(), this.usericonL);
        loadIcon(drama.getUserAvatorR(), this.usericonR);
        ImageLoader.getInstance().displayImage(drama.getAvatorL(), this.roleiconL, ImageLoaderUtils.getOption());
        ImageLoader.getInstance().displayImage(drama.getAvatorR(), this.roleiconR, ImageLoaderUtils.getOption());
        if (drama.getActionplay_title().isEmpty()) {
            this.actionName.setText(drama.getActionName());
            this.actionDesc.setText(drama.getActionDesc());
            return;
        }
        this.actionDesc.setText(drama.getActionplay_content());
        this.actionName.setText(drama.getActionplay_title());
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either shows the recruiting text.
     */
    private void loadText(String text, TextView username) {
        if (TextUtils.isEmpty(text)) {
            username.setText(R.string.recruiting);
        } else {
            username.setText(text);
        }
    }

    /**
     * A null or empty avatar address shows the waiting drawable instead of starting an image load.
     */
    private void loadIcon(String text, ImageView icon) {
        if (TextUtils.isEmpty(text)) {
            icon.setImageResource(R.drawable.icon_recuiting_wait);
        } else {
            ImageLoader.getInstance().displayImage(text, icon, ImageLoaderUtils.getOption());
        }
    }

    /**
     * Posted to the list's queue so the selection is applied after pending layout work.
     */
    public void setSelection(final int position) {
        this.share_listview.post(new Runnable() {
            public void run() {
                ChatShareActivity.this.share_listview.setSelection(position);
            }
        });
    }
}
