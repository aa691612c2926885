/*
 * Runs a random-match screen. Tapping begin_find opens the curtains, pulses three wave rings,
 * fills a 60-second progress ring from a worker thread and calls ActionApi.quickAction. The screen
 * leaves its matching view only when the public showSuccess or showSelectedStories is called with
 * a push model. Those calls post handler messages that fetch a user play or a list of stories and
 * then switch to the success layout. A fetched play opens ActionPlayActivity after a 7-second
 * countdown. A story list can be cycled with exchange_one and confirmed with now_begin, which
 * calls createCp. Stopping the match, or destroying the screen before any push arrived, calls
 * quitQuickAction.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.manager.StoryResManager;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.GeTuiModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.models.StoryBaseModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.CircleImageView;
import com.talrivan.action.widget.RoundProgressBar;
import com.talrivan.action.widget.dialog.MatchPreferencesDialog;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.manager.AMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of current_status. begin_find starts a match in BEFORE_MATCH and stops it in
     * MATCHING.
     */
    private static final int BEFORE_MATCH = 0;
    private static final int MATCHING = 1;
    /**
     * Selects which curtain startCurtainAnimate moves.
     */
    private static final int CURTAIN_LEFT = 0;
    private static final int CURTAIN_RIGHT = 1;
    /**
     * Set in onCreate only when it is null, and cleared in onDestroy. It gives other code a handle
     * for calling showSuccess and showSelectedStories.
     */
    public static MatchActorActivity instance;
    /**
     * Base timing unit in ms. Wave rings start 800 ms apart, each ring cycle lasts 3 × 800 = 2400
     * ms, and a curtain slide lasts 800 / 4 = 200 ms.
     */
    private static final int ANIMATIONEACHOFFSET = 800;
    private LinearLayout exchange_one;
    private Button now_begin;
    private RelativeLayout close, settings;
    private TextView role1_name, role2_name, action_name;
    private ImageView role1_avatar, role2_avatar, me_avatar, bg_match;
    private Button begin_find;
    private RelativeLayout roundProgressBar1_ll2;
    private RoundProgressBar mRoundProgressBar1;
    private Animation operatingAnim;
    private int current_status = BEFORE_MATCH;
    /**
     * Seconds counted by the worker thread in beginFind, from 0 up to the ring's maximum of 60.
     */
    private int progress = 0;
    /**
     * Cleared by restore so the worker thread stops and zeroes the ring.
     */
    private boolean progressing = true;
    /**
     * Stories offered after showSelectedStories. exchange_one steps through this list using
     * currentIndex.
     */
    private List<StoryBaseModel> storyBaseModelList = new ArrayList<StoryBaseModel>();
    private StoryResManager manager;
    private CircleImageView wave1, wave2, wave3;
    /**
     * Created during construction on the main thread, so every message below runs there. Push
     * callbacks and HTTP callbacks use it to reach the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Nothing runs once the screen is closing, so a match found meanwhile opens no play.
            if (isFinishing()) {
                return;
            }
            // 546 and 819 are posted by showWaveAnimation at 800 and 1600 ms, which starts the
            // second and third rings out of phase with the first.
            if (msg.what == 546) {
                wave2.setVisibility(View.VISIBLE);
                wave2.startAnimation(aniSet2);
            } else if (msg.what == 819) {
                wave3.setVisibility(View.VISIBLE);
                wave3.startAnimation(aniSet3);
            } else if (msg.what == 1365) {
                int userPlayId = msg.arg1;
                match_word.setText(R.string.before_match_success);
                beforeMatchSuccess(userPlayId);
            } else if (msg.what == 1638) {
                ActionDetailModel model = (ActionDetailModel) msg.obj;

                matchSuccess(model);

            } else if (msg.what == 1092) {
                int userPlayId = msg.arg1;
                matchOnlineActors(userPlayId);
            } else if (msg.what == 1911) {
                int userid = msg.arg1;
                int[] userplayids = (int[]) msg.obj;
                match_word.setText(R.string.before_match_success);
                beforeInviteFriend(userid, userplayids);

            } else if (msg.what == 2184) {
                StoryBaseModel model = (StoryBaseModel) msg.obj;
                int userid = msg.arg1;

                matchSuccess(model, userid);
            }

            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Starts ring 1 now and schedules rings 2 and 3 through delayed messages. onRestart calls it
     * again while a match is running.
     */
    private void showWaveAnimation() {
        wave1.startAnimation(aniSet);
        wave1.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
        handler.sendEmptyMessageDelayed(819, 2 * ANIMATIONEACHOFFSET);
    }

    private void cancalWaveAnimation() {
        // Pending ring messages are dropped first, so a ring scheduled but not yet started does
        // not reappear after being hidden.
        handler.removeMessages(546);
        handler.removeMessages(819);
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();

        wave1.setVisibility(View.GONE);
        wave2.setVisibility(View.GONE);
        wave3.setVisibility(View.GONE);
    }

    /**
     * Resolves the pushed play ids to stories through the shared StoryResManager. If that manager
     * has no model yet, it only calls init and posts nothing, so the matching view stays. An empty
     * result also posts nothing.
     */
    private void beforeInviteFriend(int userid, int[] userplayids) {
        begin_find.setVisibility(View.INVISIBLE);
        manager = ActionInitManger.getInstance().storyResManager;
        if (manager != null) {
            if (manager.getModel() != null) {
                storyBaseModelList = manager.getModel().getStoryResourceListByActionPlayIds(userplayids);
                // Reset so exchange_one cycles from the first story of this new list.
                currentIndex = 0;
                Message message = new Message();
                message.what = 2184;
                message.arg1 = userid;
                if (storyBaseModelList.size() > 0) {
                    message.obj = storyBaseModelList.get(0);
                    handler.sendMessageDelayed(message, 2000);

                }
            } else {
                manager.init();
            }
        }
    }


    /**
     * Each ring scales from 1x to 3x about its centre while fading from 1.0 to 0.1, and repeats
     * endlessly. The set's 2400 ms duration is pushed to both child animations.
     */
    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(3 * ANIMATIONEACHOFFSET);
        sa.setRepeatCount(-1);
        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
        aniAlp.setRepeatCount(-1);
        as.setDuration(3 * ANIMATIONEACHOFFSET);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);
        return as;
    }


    /**
     * The auto-start countdown. It is cancelled by restore, by onDestroy, and when a newer play
     * replaces it.
     */
    private CountDownTimer countDownTimer;

    private AnimationSet aniSet, aniSet2, aniSet3;

    private TextView match_word;
    private RelativeLayout match_before_layout, matching_success_layout;
    private TextView act_right_later;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_actor);
        exchange_one = (LinearLayout) findViewById(R.id.exchange_one);
        exchange_one.setOnClickListener(this);
        now_begin = (Button) findViewById(R.id.now_begin);
        now_begin.setOnClickListener(this);
        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);
        settings = (RelativeLayout) findViewById(R.id.settings);
        settings.setOnClickListener(this);
        action_name = (TextView) findViewById(R.id.action_name);
        role1_avatar = (ImageView) findViewById(R.id.role1_avatar);
        role2_avatar = (ImageView) findViewById(R.id.role2_avatar);
        role1_name = (TextView) findViewById(R.id.role1_name);
        role2_name = (TextView) findViewById(R.id.role2_name);
        begin_find = (Button) findViewById(R.id.begin_find);
        me_avatar = (ImageView) findViewById(R.id.me_avatar);
        bg_match = (ImageView) findViewById(R.id.bg_match);
        icon_curtain_left = (ImageView) findViewById(R.id.icon_curtain_left);
        // The curtain images are decoded through getBit in RGB_565 rather than through
        // setImageResource.
        icon_curtain_left.setImageDrawable(getBit(R.drawable.icon_curtain_left));
        icon_curtain_right = (ImageView) findViewById(R.id.icon_curtain_right);
        icon_curtain_right.setImageDrawable(getBit(R.drawable.icon_curtain_right));
        match_before_layout = (RelativeLayout) findViewById(R.id.match_before_layout);
        matching_success_layout = (RelativeLayout) findViewById(R.id.matching_success_layout);
        begin_find.setOnClickListener(this);

        mRoundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);

        roundProgressBar1_ll2 = (RelativeLayout) findViewById(R.id.roundProgressBar1_ll2);

        wave1 = (CircleImageView) findViewById(R.id.wave1);
        wave2 = (CircleImageView) findViewById(R.id.wave2);
        wave3 = (CircleImageView) findViewById(R.id.wave3);

        match_word = (TextView) findViewById(R.id.match_word);
        match_word.setText(R.string.restore_match_word);

        act_right_later = (TextView) findViewById(R.id.act_right_later);
        // The maximum of 60 matches the sixty one-second steps taken by the worker thread in
        // beginFind.
        mRoundProgressBar1.setMax(60);
        operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.animation_load_img_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();

        MineModel mineModel = ActionUserInfoDb.getInstance().getMineModel();
        if (mineModel != null) {
            ImageLoader.getInstance().displayImage(mineModel.getAvatar(), me_avatar, ImageLoaderUtils.getOption());
        }

        // Only the first live instance is kept. onDestroy clears the field unconditionally.
        if (instance == null) {
            instance = this;
        }

        MobclickAgent.onEvent(this, "enter_random");

        // Creates the preferences dialog on entry when ActionCache reports no saved match
        // preference. The settings button creates a new one on demand.
        if (!ActionCache.getInstance().getMatchPrefrence()) {
            dialog = new MatchPreferencesDialog(this);
        }
    }

    private int currentIndex = 0;

    /**
     * The play shown by matchSuccess(ActionDetailModel), which the activity's own now_begin
     * handler opens.
     */
    private ActionDetailModel mModel;
    private MatchPreferencesDialog dialog;
    /**
     * Time of the last accepted start, used for the 8-second throttle in beginFind.
     */
    private long lastPress = 0;
    private ImageView icon_curtain_left;
    private ImageView icon_curtain_right;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_find:
                if (current_status == BEFORE_MATCH) {
                    beginFind();
                } else if (current_status == MATCHING) {
                    restore();
                }
                break;
            case R.id.exchange_one:
                // Wraps around the list: with 3 stories, presses move the index 0→1→2→0. The user
                // id saved from the push is reused for each story.
                if (currentIndex == storyBaseModelList.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }

                matchSuccess(storyBaseModelList.get(currentIndex), mUserId);
                break;
            case R.id.now_begin:
                // Applies until matchSuccess(StoryBaseModel, int) replaces this listener. If no
                // play was shown, mModel is null and nothing opens.
                startPlayActivity(mModel);
                break;
            case R.id.close:
                this.finish();
                break;
            case R.id.settings:
                openPrefrenceDialog();
                break;

        }
    }

    private void openPrefrenceDialog() {
        // Replaces any earlier dialog in the field with a fresh one.
        dialog = new MatchPreferencesDialog(this);

    }

    /**
     * The inviting user from the last story push. exchange_one and createCp need it.
     */
    private int mUserId;

    private void matchOnlineActors(int userPlayId) {
        match_word.setText(R.string.matching_online);
        beforeMatchSuccess(userPlayId);
    }

    /**
     * Fetches the user play, caches it in ActionDetailDb, and posts 1638 after 2 s. The prompt set
     * by the caller stays on screen during that delay. On failure nothing changes.
     */
    private void beforeMatchSuccess(int userPlayId) {
        ActionApi.getUserPlay(userPlayId, new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int stateCode) {

            }

            @Override
            public void onCallBackOb(JSONObject object) {
                ActionDetailModel model = new ActionDetailModel();
                model.initWithJsonObject(object);
                ActionDetailDb.getInstance().save(model);
                Message message = new Message();
                message.what = 1638;
                message.obj = model;
                handler.sendMessageDelayed(message, 2000);
            }
        });
    }

    /**
     * Shows a story without any countdown: the countdown text is hidden and the exchange button is
     * shown. The role names and avatars come from a second request that lists all roles of the
     * action.
     */
    private void matchSuccess(StoryBaseModel model, int userid) {
        mUserId = userid;
        bg_match.setImageResource(R.drawable.bg_match_success);
        match_before_layout.setVisibility(View.GONE);
        matching_success_layout.setVisibility(View.VISIBLE);
        exchange_one.setVisibility(View.VISIBLE);
        action_name.setText(model.getTitle());
        act_right_later.setVisibility(View.GONE);
        ActionApi.getAllactionRoles(model.getActionId(), new AsynHttpHandler() {
            @Override
            public void onCallBackArray(JSONArray array) {
                List<ActorModel> actorModels = new ArrayList<ActorModel>();
                // An entry that fails to parse is logged and skipped. The rest of the list is
                // still used.
                for (int i = 0; i < array.length(); i++) {
                    ActorModel actorModel = new ActorModel();
                    try {
                        actorModel.initWithJsonObject(array.getJSONObject(i));
                        actorModels.add(actorModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                for (ActorModel actorModel : actorModels) {
                    // The two checks are independent, so one actor whose id equals both role ids
                    // fills both slots.
                    if (model.getRole1() == actorModel.getId()) {
                        role1_name.setText(actorModel.getName());
                        ImageLoader.getInstance().displayImage(actorModel.getAvatar(), role1_avatar);
                    }
                    if (model.getRole2() == actorModel.getId()) {
                        role2_name.setText(actorModel.getName());
                        ImageLoader.getInstance().displayImage(actorModel.getAvatar(), role2_avatar);
                    }
                }
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code) {

            }
        });

        // Replaces this activity's own listener. After any story has been shown, now_begin creates
        // a pairing instead of opening mModel.
        now_begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                ActionApi.createCp(model.getActionId(), model.getRole1(), model.getRole2(), 1, userid, model.getActionplayid(), model.getTitle(), model.getContent(), new AsynHttpHandler() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(int code) {
                        hideProgress();
                    }

                    @Override
                    public void onCallBackOb(JSONObject object) {
                        // The progress indicator is hidden before parsing. If userplayid is
                        // missing, the error is only logged and no screen opens.
                        hideProgress();
                        try {
                            int userplayId = object.getInt("userplayid");
                            final ActionConversation actionConversation = AMChatManager.getInstance().getConversation(userplayId);
                            final long currentTime = System.currentTimeMillis();
                            // Stamps the conversation with the current time before MainActivity's
                            // chat page is refreshed.
                            actionConversation.saveLastMessage(currentTime);
                            Intent intent = new Intent(MatchActorActivity.this, ActionPlayActivity.class);
                            intent.putExtra("playId", userplayId);
                            if (MainActivity.mainActivity != null)
                                MainActivity.mainActivity.refreshChatPage();
                            // Closes the existing activities first, then opens the play on a fresh
                            // stack.
                            MatchActorActivity.this.finishAllActivity();
                            MatchActorActivity.this.startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows the matched play from the user's side (own role, then opposite role) and starts a
     * 7-second timer that ticks once a second. The timer opens the play unless now_begin or
     * restore acts first.
     */
    private void matchSuccess(final ActionDetailModel model) {
        mModel = model;
        ImageLoader.getInstance().displayImage(model.getMeRoleAvatar(), role1_avatar);
        ImageLoader.getInstance().displayImage(model.getOppRoleAvatar(), role2_avatar);
        role1_name.setText(model.getMeRolename());
        role2_name.setText(model.getOppRolename());
        action_name.setText(model.getActionName());
        bg_match.setImageResource(R.drawable.bg_match_success);
        match_before_layout.setVisibility(View.GONE);
        matching_success_layout.setVisibility(View.VISIBLE);
        // Cancelling any earlier timer keeps two countdowns from both opening a play.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(7000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 6999 ms shows as 6.
                long secondsLeft = millisUntilFinished / 1000l;
                act_right_later.setText(secondsLeft + getString(R.string.act_right_later));
            }

            @Override
            public void onFinish() {
                // The text is set to 0 explicitly because the last tick can still read 1.
                act_right_later.setText("0" + getString(R.string.act_right_later));
                startPlayActivity(model);
            }
        }.start();
    }

    /**
     * Passes the play id and the opponent's IM id, then finishes this screen. A null model does
     * nothing.
     */
    private void startPlayActivity(ActionDetailModel model) {
        if (model != null) {
            Intent intent = new Intent(this, ActionPlayActivity.class);
            intent.putExtra("playId", model.getPlayId());
            intent.putExtra("toId", model.getOppImId());
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Leaves the queue, stops the countdown, slides the curtains back, stops the rings and the
     * progress thread, and returns to BEFORE_MATCH. Clearing hasBegin keeps onRestart from
     * restarting the rings.
     */
    private void restore() {
        settings.setVisibility(View.VISIBLE);
        hasBegin = false;
        cancelMatch();
        MobclickAgent.onEvent(this, "click_random_stop");
        if (countDownTimer != null)
            countDownTimer.cancel();
        match_word.setText(R.string.restore_match_word);
        begin_find.setBackgroundResource(R.drawable.btn_match_start);
        startCurtainAnimate(CURTAIN_LEFT, false);
        startCurtainAnimate(CURTAIN_RIGHT, false);
        cancalWaveAnimation();
        progressing = false;
        mRoundProgressBar1.setProgress(0);
        roundProgressBar1_ll2.clearAnimation();

        current_status = BEFORE_MATCH;
    }

    private boolean hasBegin = false;

    private void beginFind() {
        long currentPress = System.currentTimeMillis();
        // Presses are throttled to one per 8000 ms. With a start at t=0, a press at t=5000 only
        // shows a toast, and a press at t=9000 starts again. Rejected presses do not move
        // lastPress.
        if (currentPress - lastPress < 8000)
            makeToast(getString(R.string.opreate_too_much));
        else {
            settings.setVisibility(View.GONE);
            lastPress = currentPress;
            MobclickAgent.onEvent(this, "click_random_start");
            match_word.setText(R.string.match_word_finding);
            begin_find.setBackgroundResource(R.drawable.btn_match_stop);
            progressing = true;
            progress = 0;
            roundProgressBar1_ll2.startAnimation(operatingAnim);
            // Advances the ring by 1 each second until progress reaches 60, which takes about 60
            // s. It stops early and zeroes the ring once progressing is cleared.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // Checked before sleeping, so a stop issued before the thread ran ends it
                        // at once.
                        if (progress > 60 | !progressing) {
                            if (!progressing) {
                                mRoundProgressBar1.setProgress(0);
                            }
                            break;
                        }
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progress++;
                        mRoundProgressBar1.setProgress(progress);

                        if (progress == 60) {
                            break;
                        }
                        // Checked after the sleep, so a stop that happened during the sleep ends
                        // the loop without another step.
                        if (!progressing) {
                            mRoundProgressBar1.setProgress(0);
                            break;
                        }
                    }
                }
            }).start();
            showWaveAnimation();
            startCurtainAnimate(CURTAIN_LEFT, true);
            startCurtainAnimate(CURTAIN_RIGHT, true);
            current_status = MATCHING;
            // The reply is ignored. The screen changes only when showSuccess or
            // showSelectedStories is called.
            ActionApi.quickAction(new AsynHttpHandler() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int code) {

                }

                @Override
                public void onCallBackOb(JSONObject object) {

                }
            });
            // Lets onRestart restart the rings while this match is running.
            hasBegin = true;

        }
    }

    /**
     * With hide set, the right curtain slides from 0 to +width and the left from 0 to −width.
     * Without it, each slides back to 0. Both use the left curtain's width: at 300 px the left
     * moves 0→−300 and the right 0→+300. fillAfter holds the end position.
     */
    private void startCurtainAnimate(int curtain, boolean hide) {
        TranslateAnimation translate = null;
        if (curtain == CURTAIN_RIGHT) {
            if (hide) {
                translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, icon_curtain_left.getWidth(),
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            } else {
                translate = new TranslateAnimation(Animation.ABSOLUTE,
                        icon_curtain_left.getWidth(), Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            }
        } else {
            if (hide) {
                translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -icon_curtain_left.getWidth(),
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            } else {
                translate = new TranslateAnimation(Animation.ABSOLUTE,
                        -icon_curtain_left.getWidth(), Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            }
        }

        translate.setFillAfter(true);
        translate.setDuration(1 * ANIMATIONEACHOFFSET / 4);
        translate.setInterpolator(new LinearInterpolator());
        if (curtain == CURTAIN_RIGHT) {
            icon_curtain_right.startAnimation(translate);
        } else {
            icon_curtain_left.startAnimation(translate);
        }

    }

    /**
     * The rings stop while paused and pending ring messages are dropped. onRestart brings them
     * back only while hasBegin is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancalWaveAnimation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (hasBegin)
            showWaveAnimation();
    }

    /**
     * Set once a push arrives, so onDestroy then skips quitQuickAction.
     */
    private boolean cannot_cancel = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a push, leaving the screen also leaves the match queue.
        if (!cannot_cancel)
            cancelMatch();
        if (countDownTimer != null)
            countDownTimer.cancel();
        instance = null;

    }

    /**
     * Sends the quit request and ignores the reply.
     */
    private void cancelMatch() {
        ActionApi.quitQuickAction(new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Handles only types 2 and 3. Any other type returns without touching cannot_cancel. Type 2
     * posts 1365 and type 3 posts 1092; both lead to beforeMatchSuccess with the pushed user play
     * id.
     */
    public void showSuccess(GeTuiModel geTuiModel) {
        if (geTuiModel.getType() == 2 || geTuiModel.getType() == 3) {
            cannot_cancel = true;
        } else {
            return;
        }
        Message message = new Message();
        message.arg1 = geTuiModel.getUserplayid();
        if (geTuiModel.getType() == 2) {
            message.what = 1365;
            MobclickAgent.onEvent(this, "click_random_success");
        } else {
            MobclickAgent.onEvent(this, "click_random_invite");
            message.what = 1092;
        }
        // Sent through the handler so the view changes run on the main thread.
        handler.sendMessage(message);
    }

    /**
     * Handles any model without a type check. It blocks queue cancellation and hands the user id
     * and play ids to the handler as message 1911.
     */
    public void showSelectedStories(GeTuiModel geTuiModel) {
        cannot_cancel = true;
        Message message = new Message();
        message.arg1 = geTuiModel.getUserid();
        message.obj = geTuiModel.getActionplayids();
        message.what = 1911;
        handler.sendMessage(message);
    }

    /**
     * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4.
     * The stream is closed after decoding, and a close failure is only logged.
     */
    private BitmapDrawable getBit(int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = this.getResources().openRawResource(id);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(this.getResources(), bitmap);
    }


}
