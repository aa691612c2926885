/*
 * Runs the chat screen for one play identified by playId. It first renders the cached play detail
 * from ActionDetailDb, then fetches the server copy, saves it and renders it again through
 * refreshDramaUi. Incoming messages arrive through onEvent only between onResume and onStop:
 * messages for this play refresh the list, and messages for other plays become notifications.
 * While the screen is resumed, the proximity sensor switches audio between earpiece and speaker.
 * Drafts are saved on pause and restored on create. Share mode hides the toolbar and shows a
 * selection bar until exitCheckMode restores it.
 */
package com.talrivan.action.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseChatActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.manager.DraftsManger;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.utils.SmileUtils;
import com.talrivan.action.widget.dialog.ActionCustomRoleDialog;
import com.talrivan.action.widget.dialog.ActionDialog;
import com.talrivan.action.widget.dialog.LXMoreDialog;
import com.talrivan.message.core.AMessageNotifier;
import com.talrivan.message.core.OnEvent;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.manager.ActionConversationManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 对戏界面
 */
public class ActionPlayActivity extends BaseChatActivity implements OnEvent, SensorEventListener {
    /**
     * Number of messages read from the local database in one go when fewer are loaded than the
     * conversation holds.
     */
    private int pagesize = 20;       //如果点进去聊天，未读消息数大于本地消息记录数时，本地消息记录数

    /**
     * Last play detail received. It stays null until the cache or the server supplies one, which
     * is why setActorHint and setMessageBasicInfo check it.
     */
    private ActionDetailModel mdetailModel;

    /**
     * A value of 1 means the opponent is followed. Any other value makes the menu offer the follow
     * item instead of the cancel item.
     */
    private int focus; // 是否关注对手

    public static ActionPlayActivity instance;
    private ActionCustomRoleDialog actionCustomRoleDialog;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private AudioManager am;
    private TextView float_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest screen is kept; onDestroy clears it back to null only while it is this one.
        instance = this;

        float_tips = (TextView) findViewById(R.id.float_tips);

        // Shows the cached detail at once when there is one, and redraws when the server answers.
        loadActionDetails(playId);

        // If this play is on the delete list, it is taken off and the main screen, when it exists,
        // refreshes its page data.
        List<Integer> deleteList = ActionDetailDb.getInstance().getPlayIdDeleteList();
        if (deleteList.contains(playId)) {
            ActionDetailDb.getInstance().removePlayIdFromDeleteList(playId);
            if (MainActivity.mainActivity != null) {
                MainActivity.mainActivity.refreshPageData();

            }
        }
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Restores the saved draft with smileys rendered and gives the input focus. An empty draft
        // leaves the input untouched.
        String txt = DraftsManger.getInstance().getTxt(playId, true);
        if (!TextUtils.isEmpty(txt)) {
            edittext.setText(SmileUtils.getSmiledText(this, txt));
            edittext.requestFocus();
        }
    }


    /**
     * 加载戏桌
     */
    public void loadActionDetails(int playId) {
        //清除通知栏信息
        AMessageNotifier.getInstance().cancelNotification(playId);
        // The cached detail is drawn first, so the screen is filled before the network request
        // returns.
        if (ActionDetailDb.getInstance().getActionDetail(playId) != null) {
            mdetailModel = ActionDetailDb.getInstance().getActionDetail(playId);
            refreshDramaUi(mdetailModel);
        }
        ActionApi.getUserPlay(playId, new AsynHttpHandler() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCallBackOb(JSONObject object) {
                ActionDetailModel detailModel = new ActionDetailModel();
                // The server copy is saved before it is drawn, so the next opening can show it
                // from the cache.
                detailModel.initWithJsonObject(object);

                ActionDetailDb.getInstance().save(detailModel);
                mdetailModel = detailModel;
                refreshDramaUi(mdetailModel);
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The reading is cast to int, so only a reading below 1 counts as near. For example, 0.5
        // becomes 0 and routes audio to the earpiece, while 5.0 keeps the speakerphone.
        int distance = (int) event.values[0];
        if (distance == 0) {// 靠近时
            am.setSpeakerphoneOn(false);
            am.setMode(AudioManager.MODE_IN_CALL);// 听筒
        } else {
            am.setSpeakerphoneOn(true);
            am.setMode(AudioManager.MODE_NORMAL);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * 加载界面UI
     */
    public void refreshDramaUi(final ActionDetailModel actionDetail) {
        // Sets the opponent's IM id and follow state from the detail each time it is redrawn.
        toId = actionDetail.getOppImId();
        focus = actionDetail.getFocus();
        edittext.setHint(getString(R.string.current_role, actionDetail.getMeRolename()));
        if (actionDetail.getOppRolename().isEmpty()) {
            initTitlebar(R.string.opp_self_choose);
        } else {
            initTitlebar(actionDetail.getOppRolename());
        }

        // Status 1 is the only state in which the invite view is shown and the menu actions run.
        // Every other status hides the view, and the actions only show the not_begin_action toast.
        if (actionDetail.getStatus() != 1) {
            invite_to_action.setVisibility(View.GONE);
        } else {
            invite_to_action.setVisibility(View.VISIBLE);
        }
        initRightBtn(R.drawable.test_icon_more);

        // The menu is rebuilt on every tap, so the follow item reflects the focus value at that
        // moment.
        initMoreClickListner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LXMoreDialog dialog = new LXMoreDialog(ActionPlayActivity.this);
                dialog.show();

                dialog.addItem(getString(R.string.save_share_act), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareAct();

                    }
                }, true);

                dialog.addItem(getString(R.string.invite_change_action), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionDetail.getStatus() != 1) {
                            makeToast(R.string.not_begin_action);
                        } else {
                            changeToAnotherAction(actionDetail.getOppUserId());
                        }

                    }
                }, true);
                dialog.addItem(getString(R.string.exit_action_play), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionDetail.getStatus() != 1) {
                            makeToast(R.string.not_begin_action);
                        } else {
                            exitActionPlay();
                        }


                    }
                }, true);

                // The follow and cancel listeners flip focus and the detail's flag, so the next
                // opening of the menu offers the opposite item.
                if (focus != 1) {
                    dialog.addItem(getString(R.string.focus_to_her), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (actionDetail.getStatus() != 1) {
                                makeToast(R.string.not_begin_action);
                            } else {
                                // The follow request is sent without waiting for its result. The
                                // toast and the local state change immediately.
                                ActionApi.joinOrCancelFocus(1, mdetailModel.getOppUserId());
                                ActionPlayActivity.this.makeToast(R.string.join_focus_succeeded);
                                focus = 1;
                                actionDetail.setFocus(1);
                            }
                        }
                    }, false);
                } else {
                    dialog.addItem(getString(R.string.cancel_focus), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (actionDetail.getStatus() != 1) {
                                makeToast(R.string.not_begin_action);
                            } else {
                                ActionApi.joinOrCancelFocus(-1, mdetailModel.getOppUserId());
                                makeToast(R.string.cancel_focus_succeeded);
                                focus = 0;
                                actionDetail.setFocus(0);
                            }

                        }
                    }, false);
                }

            }
        });

        // The adapter gets the new detail before the list is redrawn.
        adapter.setActionDetailModel(actionDetail);
        adapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(actionDetail.getOppUserName())) {
            initSubTitle("- " + actionDetail.getOppUserName());
        } else {
            initSubTitle("- " + getString(R.string.recruiting));
        }

        //角色信息加载
        loadText(actionDetail.getNicknameL(), usernameL);
        loadText(actionDetail.getNicknameR(), usernameR);
        rolenameL.setText(actionDetail.getActorL());
        if (actionDetail.getActorR().isEmpty()) {
            rolenameR.setText(R.string.opp_self_choose);
        } else {
            rolenameR.setText(actionDetail.getActorR());
        }


        loadIcon(actionDetail.getUserAvatorL(), usericonL);
        loadIcon(actionDetail.getUserAvatorR(), usericonR);


        ImageLoader.getInstance().displayImage(actionDetail.getAvatorL(), roleiconL, ImageLoaderUtils.getOption());
        // An empty right-hand avatar is treated as an opponent role not yet chosen. If the current
        // user is not user1, the role dialog is created once, reused, and asked to request data
        // for this detail.
        if (actionDetail.getAvatorR().isEmpty()) {
            if (actionDetail.getUser1Id() != ActionUserInfoDb.getInstance().getUserId()) {
                if (actionCustomRoleDialog == null) {
                    actionCustomRoleDialog = new ActionCustomRoleDialog(ActionPlayActivity.this);
                }
                actionCustomRoleDialog.requestData(actionDetail);
            }
            roleiconR.setImageResource(R.drawable.icon_self_choose);
        } else {
            ImageLoader.getInstance().displayImage(actionDetail.getAvatorR(), roleiconR, ImageLoaderUtils.getOption());
        }

        //剧本名称加载
        if (actionDetail.getActionplay_title().isEmpty()) {
            actionName.setText(actionDetail.getActionName());
            actionDesc.setText(actionDetail.getActionDesc());

        } else {
            actionName.setText(actionDetail.getActionplay_title());
            actionDesc.setText(actionDetail.getActionplay_content());

        }


    }

    @Override
    protected String setActorHint() {
        // Uses the generic hint until a detail has been loaded.
        return mdetailModel == null ? getString(R.string.input_lines) : getString(R.string.current_role, mdetailModel.getMeRolename());

    }


    /**
     * 退出对戏
     */
    private void exitActionPlay() {
        new ActionDialog(ActionPlayActivity.this)
                .setBigTitle(R.string.issue)
                .setContentRes(getString(R.string.exit_warning))
                .setCancelClickListener(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setOkClickListener(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success, the play is recorded in the main screen's exit list and in the
                // database, its local data is deleted, and the screen finishes. On failure, only
                // the progress indicator is hidden.
                showProgress();
                ActionApi.deleteuserplay(playId, new AsynHttpHandler() {
                    @Override
                    public void onSuccess() {
                        hideProgress();
                        if (MainActivity.mainActivity != null) {
                            MainActivity.mainActivity.addPlayIdToExitList(playId);
                        }
                        ActionDetailDb.getInstance().addPlayIdToExitList(playId);
                        ActionDetailDb.getInstance().deleteAcPlays(playId);
                        finish();
                        makeToast(R.string.exit_success);

                    }

                    @Override
                    public void onFailure(int code) {
                        hideProgress();
                    }
                });
            }
        });

    }

    private void shareAct(){
        // Records the share click as an analytics event, then switches both the adapter and this
        // screen into selection mode.
        MobclickAgent.onEvent(this,"click_sharebutton");
        if (adapter != null) {
            adapter.enterCheckMode();
        }
        enterCheckMode();
        float_tips.setVisibility(View.VISIBLE);
        float_tips.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_float_enter));
    }

    /**
     * An empty or null name shows the recruiting text.
     */
    private void loadText(String name, TextView username) {
        if (TextUtils.isEmpty(name)) {
            username.setText(R.string.recruiting);
        } else {
            username.setText(name);
        }

    }

    /**
     * An empty or null avatar URL shows the waiting icon instead of loading an image.
     */
    private void loadIcon(String userAvator, ImageView usericon) {
        if (TextUtils.isEmpty(userAvator)) {
            usericon.setImageResource(R.drawable.icon_recuiting_wait);
        } else {
            ImageLoader.getInstance().displayImage(userAvator, usericon, ImageLoaderUtils.getOption());
        }

    }


    @Override
    protected void initConversation() {
        conversation = AMChatManager.getInstance().getConversation(playId);
        // msgCount is how many messages are already in memory; a null list counts as 0.
        int msgCount = 0;
        List<ActionMessage> msgs = conversation.getAMessageList();
        if (msgs != null) {
            msgCount = msgs.size();
        }
        // For example, 3 loaded of 50 in total loads up to 20 more. With 25 of 50 loaded, nothing
        // is read, but the more header stays visible. With 50 of 50, the header is removed.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            long msgTime = 0;
            if (msgs != null && msgs.size() > 0) {
                // Older messages are read from before the oldest loaded one at index 0. With none
                // loaded, a null id and time 0 are passed.
                msgId = msgs.get(0).getMsgId();
                msgTime = msgs.get(0).getMsgTime();
            }
            List<ActionMessage> list = conversation.loadMoreMsgFromDb(pagesize, msgId, msgTime);
            // A full page back suggests more may remain, so the header stays. A shorter page
            // removes it.
            if (list.size() >= ActionConstant.CHAT_PAGE_SIZE) {
                more_chat.setVisibility(View.VISIBLE);
            } else {
                action_listview.removeHeaderView(more_chat);
                more_chat.setVisibility(View.GONE);
            }
        } else {
            if (msgCount >= conversation.getAllMsgCount()) {
                more_chat.setVisibility(View.GONE);
                action_listview.removeHeaderView(more_chat);
            } else {
                more_chat.setVisibility(View.VISIBLE);
            }

        }

        scrollListViewToBottom();

    }

    @Override
    public void onResume() {
        // The sensor is registered before super.onResume and unregistered in onPause, so audio
        // routing only follows the sensor while the screen is in front.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
        // Paired with the unregister in onStop, so onEvent receives messages only while the screen
        // is between these two callbacks.
        AMChatManager.getInstance().registerEventListener(this);
        //清除通知栏信息
        AMessageNotifier.getInstance().cancelNotification(playId);
        adapter.refresh();

    }

    @Override
    public void onPause() {
        // The draft is saved trimmed, so a whitespace-only input is stored as empty.
        DraftsManger.getInstance().saveTxt(playId, edittext.getText().toString().trim());
        mSensorManager.unregisterListener(this);
        // Leaves the earpiece mode a near reading set; the sensor sets it again after onResume.
        if (am.getMode() == AudioManager.MODE_IN_CALL) {
            am.setSpeakerphoneOn(true);
            am.setMode(AudioManager.MODE_NORMAL);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, incoming messages no longer reach onEvent.
        AMChatManager.getInstance().unRegisterEventListener(this);

    }

    @Override
    public void onEvent(ActionMessage message) {
        // A message for another play raises a notification with vibration and a tone instead of
        // touching this list.
        if (playId != message.getPlayId()) {
            // 通知栏显示一条提示
            AMessageNotifier.getInstance().createNotification(message);
            // 震动
            AMessageNotifier.getInstance().viberateAndPlayTone();
        } else {
            // The jump to the last message happens only when the last list position (headers and
            // footer counted) is visible; otherwise the list refreshes in place.
            if ((action_listview.getLastVisiblePosition() == action_listview.getCount() - 1)) {
                adapter.refreshSelectLast();
            } else {
                adapter.refresh();
            }
        }
    }

    @Override
    protected void refreshListForLoadingMore(List<ActionMessage> messages) {
        adapter.notifyDataSetChanged();
        // Passes the index of the last message in the loaded batch. For example, 20 loaded gives
        // 19.
        adapter.refreshSeekTo(messages.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // When no main screen instance exists, one is started as this screen is destroyed.
        if (MainActivity.mainActivity == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void setMessageBasicInfo(ActionMessage actionMessage, String text) {
        super.setMessageBasicInfo(actionMessage, text);
        // Outgoing messages carry the user's role name. While the play's status is not 1, each one
        // is also marked SENT, given the IM user as owner and saved locally.
        if (mdetailModel != null) {
            actionMessage.setNickName(mdetailModel.getMeRolename());
            if (mdetailModel.getStatus() != 1) {
                actionMessage.setStatus(ActionMessage.Status.SENT);
                actionMessage.setOwnerId(ActionCache.getInstance().getIMUserName());
                ActionConversationManager.getInstance().saveMessage(actionMessage);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras. The screen then finishes and restarts
        // with the new playId and toId (playId defaults to 0 when absent), so onCreate loads the
        // new play from scratch.
        setIntent(intent);
        if (instance == null) {
            instance = this;
        }
        playId = getIntent().getIntExtra("playId", 0);
        toId = getIntent().getStringExtra("toId");
        finish();
        Intent i = new Intent(this, ActionPlayActivity.class);
        i.putExtra("playId", playId);
        i.putExtra("toId", toId);
        startActivity(i);

    }

    @Override
    protected void changeToAnotherAction(int userid) {
        // The userid argument is not used. The opponent id from the loaded detail goes both to the
        // base call and to the library screen's userid extra, so mdetailModel must be non-null
        // here.
        super.changeToAnotherAction(mdetailModel.getOppUserId());
        Intent intent = new Intent(this, DramaLibraryActivity.class);
        intent.putExtra("userid", mdetailModel.getOppUserId());
        intent.putExtra("post", true);
        startActivity(intent);
    }

    @Override
    public void chatShare() {
        adapter.chatShare();
    }

    @Override
    public void enterCheckMode() {
        super.enterCheckMode();
        toolbar.setVisibility(View.GONE);
        Animation toolbarDisMiss  = AnimationUtils.loadAnimation(this, R.anim.animate_exit);
        toolbar.setAnimation(toolbarDisMiss);

        //当列表中有可以选中的item  选项栏才显示
        boolean hasContent = false;
        ActionMessage[] messages = adapter.messages;
        // The loop stops at the first non-system message. An empty list, or one holding only
        // system messages, leaves the selection bar hidden.
        for (int i = 0; i < messages.length; i++) {
            ActionMessage message = messages[i];
            if (message.getType() != ActionMessage.Type.SYSTEM){
                hasContent = true;
                break;
            }
        }

        if (hasContent){
            operate_bar.setVisibility(View.VISIBLE);
            operate_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_enter));
        }

        // Hides the soft keyboard, so it does not cover the selection bar.
        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager!=null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void exitCheckMode() {
        super.exitCheckMode();
        if (adapter != null) {
            adapter.exitCheckMode();
        }
        operate_bar.setVisibility(View.GONE);
        operate_bar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_exit));
        float_tips.setVisibility(View.GONE);
        float_tips.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_float_exit));
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_enter));
        // Both select-all boxes are cleared, so the next share mode starts unchecked.
        check_all.setChecked(false);
        check_all_speak.setChecked(false);
    }

    public void allSelect(boolean showToast,boolean isChecked) {
        if(adapter!=null) {
            adapter.allSelect(showToast,isChecked);
        }
    }

    public void updateAllCheckBtnStatus(boolean hasNoChecked) {
        // The listener is removed before setChecked, so this programmatic change does not fire the
        // select-all handler. It is not reattached here.
        check_all.setOnCheckedChangeListener(null);
        check_all.setChecked(!hasNoChecked);
    }

    public void updateAllCheckSpeakBtnStatus(boolean hasNoCheckedSpeak) {
        // As with check_all, the listener is cleared first and not restored here.
        check_all_speak.setOnCheckedChangeListener(null);
        check_all_speak.setChecked(!hasNoCheckedSpeak);
    }

    public void updateMeRole(ActorModel actorModel) {
        // Forwards only if refreshDramaUi has created the role dialog; otherwise the call does
        // nothing.
        if (actionCustomRoleDialog != null) {
            actionCustomRoleDialog.updateMeRole(actorModel);
        }

    }
}
