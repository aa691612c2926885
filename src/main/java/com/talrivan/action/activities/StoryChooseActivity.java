/*
 * Lets the user pick a story for a two-role action and then either start it with a given opponent
 * or post it as an open recruitment. onCreate reads the intent, loads the stories for the chosen
 * roles from StoryResManager and ActionDetailDb, then builds the views; storyBaseModel holds the
 * story on screen and is replaced by randomData when the user draws again. The "free" checkbox
 * sets a flag that makes both create paths send an empty story. A nonzero opponent id sends
 * createCp; otherwise createSole is sent with the checked requirement names, and the server may
 * ask to confirm a duplicate actor before it is re-posted with force set.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.interfaces.DataRequestHandler;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.manager.StoryResManager;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.RecruitRequirementModel;
import com.talrivan.action.models.StoryBaseModel;
import com.talrivan.action.models.StoryResourceModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.CircleImageView;
import com.talrivan.action.widget.dialog.ActionSameActorDialog;
import com.talrivan.action.widget.dialog.RequireMentAddDialog;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.manager.AMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryChooseActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout role_change;
    private ImageView role1_avatar;
    private CircleImageView role2_avatar;
    private TextView role1_name;
    private TextView role2_name;
    private ImageView big_image;
    private TextView story_count;
    private LinearLayout story_change;
    private TextView story_title;
    private TextView story_content;
    private LinearLayout free_story;
    private CheckBox checked_free_story;
    private LinearLayout add_requirement;
    private Button create_action;

    /**
     * The three tag checkboxes tag1..tag3 that show at most three checked recruit requirements,
     * filled in order by addRecruitRequireView.
     */
    private CheckBox[] labelCheckBox;

    private ActorModel role1Model;
    private ActorModel role2Model;

    private StoryResourceModel storyResourceModel;
    public static final String KEY_ROLE1_MODEL = "role1Model";
    public static final String KEY_ROLE2_MODEL = "role2Model";
    public static final String KEY_ACTION_ID = "actionId";
    public static final String KEY_ACTION_PLAY_ID = "actionPlayId";
    public static final String KEY_BIG_ICON = "bigIcon";
    public static final String KEY_DRAMA_DESC = "dramaDesc";
    public static final String KEY_USER2_ID = "user2Id";

    private String big_icon;
    private String drama_desc;
    /**
     * True when the intent carries "restore"; after a normal createSole it decides whether the
     * main and drama detail screens are refreshed instead of refreshMainActivity.
     */
    private boolean restore = false;

    /**
     * Opponent user id from the intent; 0 means no opponent is fixed, which shows the requirement
     * row and routes createAction to createSole.
     */
    private int oppUserId;
    private int actionId;
    private int actionPlayId;

    /**
     * The story currently shown and sent with a create call; every branch of initViews assigns it,
     * so later reads in onCheckedChanged and the create paths find a value.
     */
    private StoryBaseModel storyBaseModel;
    private StoryResManager storyResManager;

    private List<StoryBaseModel> storyBaseModelList = new ArrayList<>();
    /**
     * Index of the last drawn story, -1 until the first draw, so a later draw can avoid showing
     * the same story twice in a row.
     */
    private int lastRandomData = -1;
    private RequireMentAddDialog requireMentAddDialog;
    /**
     * Requirements returned by the dialog; create sends the names of the checked ones, and the
     * dialog is handed this list when it is reopened.
     */
    private List<RecruitRequirementModel> mList = new ArrayList<>();

    /**
     * 是否勾选了不使用剧情
     */
    private boolean free = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_choose);

        initTitlebar("", true, true);

        // Order matters below: initStoryResource reads role1Model and actionId set by
        // getIntentData, and initViews reads the list that initStoryResource builds.
        storyResManager = ActionInitManger.getInstance().storyResManager;

        getIntentData();
        initStoryResource();
        initViews();
    }

    /**
     * Builds storyBaseModelList from the bundled resources for this action and role pair, then
     * appends stored user stories for the same pair that are not already in it by contains. If the
     * resource model is null the list stays empty and the screen falls back to "no current story".
     * role1Model must be set, since its id is read unconditionally.
     */
    private void initStoryResource() {
        storyResourceModel = storyResManager.getModel();

        if (storyResourceModel != null) {
            // -1 stands for "opponent role not chosen" in both the resource and database lookups.
            int role2Id = -1;
            if (role2Model != null) {
                role2Id = role2Model.getId();
            }
            storyBaseModelList.clear();
            storyBaseModelList = storyResourceModel.getStoryResourceListByActionIdAndRoleId(actionId, role1Model.getId(), role2Id);

            List<StoryBaseModel> storyUIModels = ActionDetailDb.getInstance().getUgcStoryByActionIdAndRoleId(actionId, role1Model.getId(), role2Id);
            if (storyUIModels != null) {
                for (StoryBaseModel storyBaseModel : storyUIModels) {
                    if (!storyBaseModelList.contains(storyBaseModel)) {
                        storyBaseModelList.add(storyBaseModel);
                    }
                }
            }

        }
    }

    /**
     * Copies the launch extras into fields; missing ints default to 0, which later means "no
     * opponent" for oppUserId and "no preset story" for actionPlayId.
     */
    private void getIntentData() {
        restore = getIntent().getBooleanExtra("restore", false);
        drama_desc = getIntent().getStringExtra(KEY_DRAMA_DESC);
        big_icon = getIntent().getStringExtra(KEY_BIG_ICON);
        oppUserId = getIntent().getIntExtra(KEY_USER2_ID, 0);

        role1Model = (ActorModel) getIntent().getSerializableExtra(KEY_ROLE1_MODEL);
        role2Model = (ActorModel) getIntent().getSerializableExtra(KEY_ROLE2_MODEL);
        actionId = getIntent().getIntExtra(KEY_ACTION_ID, 0);
        actionPlayId = getIntent().getIntExtra(KEY_ACTION_PLAY_ID, 0);
    }

    private void initViews() {
        labelCheckBox = new CheckBox[]{
                (CheckBox) findViewById(R.id.tag1),
                (CheckBox) findViewById(R.id.tag2),
                (CheckBox) findViewById(R.id.tag3)};

        checked_free_story = (CheckBox) findViewById(R.id.checked_free_story);
        checked_free_story.setOnCheckedChangeListener(this);
        free_story = (LinearLayout) findViewById(R.id.free_story);
        free_story.setOnClickListener(this);

        add_requirement = (LinearLayout) findViewById(R.id.add_requirement);
        add_requirement.setOnClickListener(this);

        add_requirement.setVisibility(oppUserId == 0 ? View.VISIBLE : View.GONE);

        // Starting with an empty list makes every tag INVISIBLE until the requirement dialog
        // returns a selection.
        List<RecruitRequirementModel> models = new ArrayList<>();
        addRecruitRequireView(models);

        create_action = (Button) findViewById(R.id.create_action);
        create_action.setOnClickListener(this);
        if (oppUserId != 0) {
            create_action.setText(R.string.begin_action);
        }

        role_change = (RelativeLayout) findViewById(R.id.role_change);
        role_change.setOnClickListener(this);

        role1_avatar = (ImageView) findViewById(R.id.role1_avatar);
        role2_avatar = (CircleImageView) findViewById(R.id.role2_avatar);
        role1_name = (TextView) findViewById(R.id.role1_name);
        role2_name = (TextView) findViewById(R.id.role2_name);
        big_image = (ImageView) findViewById(R.id.big_image);
        story_count = (TextView) findViewById(R.id.story_count);
        story_change = (LinearLayout) findViewById(R.id.story_change);
        story_change.setOnClickListener(this);
        story_title = (TextView) findViewById(R.id.story_name);
        story_content = (TextView) findViewById(R.id.story_desc);

        story_count.setText(getString(R.string.story_count, storyBaseModelList.size()));

        // A title and content passed by the caller override story selection: they are wrapped into
        // a new StoryBaseModel with the given actionPlayId.
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        if (title != null && content != null) {
            story_change.setVisibility(View.VISIBLE);
            storyBaseModel = new StoryBaseModel();
            storyBaseModel.setActionplayid(actionPlayId);
            storyBaseModel.setContent(content);
            storyBaseModel.setTitle(title);
            story_title.setText(storyBaseModel.getTitle());
            story_content.setText(storyBaseModel.getContent());
            // The count includes the passed story only when it is not already in the list, e.g. 4
            // listed stories plus an unknown passed one shows 5.
            if (storyBaseModelList.contains(storyBaseModel)) {
                story_count.setText(getString(R.string.story_count, storyBaseModelList.size()));
            } else {
                story_count.setText(getString(R.string.story_count, storyBaseModelList.size() + 1));
            }

        } else {
            // With no stories, the free-story toggle and the draw button are hidden and the drama
            // description is shown instead.
            if (storyBaseModelList.size() == 0) {
                free_story.setVisibility(View.GONE);
                storyBaseModel = new StoryBaseModel();
                story_change.setVisibility(View.GONE);
                story_title.setText(R.string.no_current_story);
                story_content.setText(drama_desc);
            } else {
                story_change.setVisibility(View.VISIBLE);
                // A preset actionPlayId of 0 draws a random story; any other value selects the
                // story with that id, falling back to the first.
                randomData(actionPlayId == 0, true);
            }
        }

        exchangeUIAndData();

        ImageLoader.getInstance().displayImage(big_icon, big_image);
    }

    /**
     * Shows the names of the checked models on the tags in order; tags past the count are
     * INVISIBLE so the row keeps its size. With 5 checked only the first 3 are shown; with 1
     * checked tag1 is visible and tag2 and tag3 are hidden.
     */
    private void addRecruitRequireView(List<RecruitRequirementModel> models) {
        List<RecruitRequirementModel> checkedModels = new ArrayList<>();
        for (RecruitRequirementModel model : models) {
            if (model.isChecked()) {
                checkedModels.add(model);
            }
        }
        int len = checkedModels.size();

        for (int i = 0; i < 3; i++) {
            if (i < len) {
                labelCheckBox[i].setVisibility(View.VISIBLE);
                labelCheckBox[i].setText(checkedModels.get(i).getName());
            } else {
                labelCheckBox[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses storyBaseModel and shows its title and content. The non-random path and the
     * initRandom path read the list without an empty check, so callers only use them when it has
     * at least one story; initViews ensures that.
     */
    private void randomData(boolean random, boolean initRandom) {
        int randomData = 0;
        // When not random, the story whose actionplayid equals actionPlayId is selected. If none
        // matches, the first story is shown.
        if (!random) {
            storyBaseModel = storyBaseModelList.get(0);
            lastRandomData = 0;
            //get data
            for (int i = 0; i < storyBaseModelList.size(); i++) {
                StoryBaseModel model = storyBaseModelList.get(i);
                if (model.getActionplayid() == actionPlayId) {
                    randomData = i;
                    lastRandomData = randomData;
                    storyBaseModel = model;
                    break;
                }
            }
        } else {
            // A single story is always index 0, and lastRandomData is left as it was.
            if (storyBaseModelList.size() == 1) {
                randomData = 0;
            } else {
                if (initRandom) {
                    randomData = new Random().nextInt(storyBaseModelList.size());
                    lastRandomData = randomData;
                } else {
                    // Only the repeat-draw path checks for an empty list; it returns without
                    // touching the shown text.
                    if (storyBaseModelList.size() == 0) {
                        return;
                    }
                    boolean needNextRandom = true;
                    // Draws until the index differs from the last one, e.g. with 3 stories and
                    // lastRandomData 1 it keeps drawing until it gets 0 or 2; the size-1 case
                    // above keeps this from looping forever.
                    do {
                        if (!needNextRandom) {
                            break;
                        }
                        randomData = new Random().nextInt(storyBaseModelList.size());
                        if (randomData != lastRandomData) {
                            lastRandomData = randomData;
                            break;
                        }
                    } while (true);
                }
            }
            storyBaseModel = storyBaseModelList.get(randomData);
        }

        story_title.setText(storyBaseModel.getTitle());
        story_content.setText(storyBaseModel.getContent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_action:
                createAction();
                break;
            case R.id.role_change:
                // Swapping is skipped when no opponent role is set, since role1Model would become
                // null and exchangeUIAndData would fail on it.
                if (role2Model != null) {
                    swapRoleModel();
                    exchangeUIAndData();
                }
                break;

            case R.id.free_story:
                checkFreeStory();
                break;

            case R.id.story_change:
                // A repeat draw, so the new story differs from the one on screen when there are
                // two or more.
                randomData(true, false);
                break;

            case R.id.add_requirement:
                addRecruitRequire();
                break;
        }
    }

    /**
     * Toggling the checkbox fires onCheckedChanged, which updates the free flag and the story
     * area.
     */
    private void checkFreeStory() {
        checked_free_story.setChecked(!checked_free_story.isChecked());
    }

    /**
     * The first click only constructs the dialog with its callback; later clicks show the existing
     * dialog and give it the current selection.
     */
    private void addRecruitRequire() {
        if (requireMentAddDialog == null) {
            requireMentAddDialog = new RequireMentAddDialog(this, new DataRequestHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onCallBack(Object... object) {
                    // The dialog passes its full requirement list as the first argument; the tags
                    // show only the checked ones, and mList keeps the list for create.
                    List<RecruitRequirementModel> models = (List<RecruitRequirementModel>) object[0];
                    addRecruitRequireView(models);
                    mList = models;
                }

                @Override
                public void onFailure(int errCode) {

                }
            });
        } else {
            requireMentAddDialog.show();
            requireMentAddDialog.updateList(mList);
        }
    }

    private void swapRoleModel() {
        ActorModel temp;
        temp = role1Model;
        role1Model = role2Model;
        role2Model = temp;
    }

    /**
     * Repaints both role slots from the models; a null role2Model shows the self-choose icon with
     * no border and the self-choose label.
     */
    private void exchangeUIAndData() {
        role1_name.setText(role1Model.getName());
        ImageLoader.getInstance().displayImage(role1Model.getAvatar(), role1_avatar, ImageLoaderUtils.getOption());
        if (role2Model == null) {
            role2_avatar.setBorderWidth(0);
            role2_avatar.setImageResource(R.drawable.icon_self_choose);
            role2_name.setText(R.string.opp_self_choose);
        } else {
            ImageLoader.getInstance().displayImage(role2Model.getAvatar(), role2_avatar, ImageLoaderUtils.getOption());
            role2_name.setText(role2Model.getName());
        }
    }

    private void createAction() {
        // A fixed opponent starts the play directly through createCp; with no opponent the action
        // is posted through create with force 0.
        if (oppUserId != 0) {
            //直接与指定用户开始
            int role2Id = -1;
            if (role2Model != null) {
                role2Id = role2Model.getId();
            }
            // When free is set the story id is 0 and title and content are empty, so no story is
            // attached.
            ActionApi.createCp(actionId, role1Model.getId(), role2Id, 1, oppUserId,
                    free ? 0 : storyBaseModel.getActionplayid(),
                    free ? "" :storyBaseModel.getTitle(),
                    free ? "" : storyBaseModel.getContent(),
                    new AsynHttpHandler() {

                        @Override
                        public void onStart() {
                            showProgress(false);
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onCallBackOb(JSONObject object) {
                            MobclickAgent.onEvent(StoryChooseActivity.this, "play_with_friend");
                            try {
                                // The returned play id gets its conversation time stamped, the
                                // main screen is refreshed, all activities are finished and the
                                // play screen is opened for that id.
                                int userplayId = object.getInt("userplayid");
                                ActionConversation actionConversation = AMChatManager.getInstance().getConversation(userplayId);
                                actionConversation.saveLastMessage(System.currentTimeMillis());
                                Intent intent = new Intent(StoryChooseActivity.this, ActionPlayActivity.class);
                                intent.putExtra("playId", userplayId);
                                if (MainActivity.mainActivity != null) {
                                    MainActivity.mainActivity.refreshPageData();
                                }
                                finishAllActivity();
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errCode) {
                            // The progress shown in onStart is hidden here on failure.
                            hideProgress();
                        }
                    });
        } else {
            create(0);
        }
    }

    /**
     * Shows the duplicate-actor dialog filled from the returned details; the user can either call
     * formCp with those details or post again with force 1.
     */
    private void createDrama(final ActionDetailModel actionDetailModel) {
        final ActionSameActorDialog dialog = new ActionSameActorDialog(this);
        dialog.setBeginActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formCp(actionDetailModel);
            }
        });

        dialog.setGoOnPostClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create(1);
            }
        });
        //用返回的详情刷新弹框
        dialog.updateUI(actionDetailModel);
    }

    /**
     * Posts the action as an open recruitment. force is 0 on the first attempt; the server answers
     * inlist 1 when the same actor is already listed, and the dialog's go-on button calls this
     * again with force 1.
     */
    private void create(int force) {

        int role2Id = -1;
        if (role2Model != null) {
            role2Id = role2Model.getId();
        }

        // Only the names of checked requirements are sent; an empty mList sends an empty array.
        JSONArray jsonArray = new JSONArray();
        for (RecruitRequirementModel model : mList) {
            if (model.isChecked()) {
                jsonArray.put(model.getName());
            }
        }

        ActionApi.createSole(actionId, role1Model.getId(), role2Id, 1,
                free ? 0 : storyBaseModel.getActionplayid(), free ? ""
                        : storyBaseModel.getTitle(), free ? "" : storyBaseModel.getContent(),
                force, jsonArray, new AsynHttpHandler() {

                    @Override
                    public void onStart() {
                        showProgress(false);
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                    }

                    @Override
                    public void onCallBackOb(JSONObject object) {
                        MobclickAgent.onEvent(StoryChooseActivity.this, "recruit_success");
                        try {
                            int userplayId = object.getInt("userplayid");
                            // inlist 1 shows the confirmation dialog and skips the screen refresh
                            // and conversation update below.
                            if (object.getInt("inlist") == 1) {
                                //有重复演员，弹出确认框
                                JSONObject jsonObject = object.getJSONObject("details");
                                ActionDetailModel actionDetailModel = new ActionDetailModel();
                                actionDetailModel.initWithJsonObject(jsonObject);
                                createDrama(actionDetailModel);
                            } else {
                                //正常走下去
                                if (restore) {
                                    if (MainActivity.mainActivity != null) {
                                        MainActivity.mainActivity.refreshPageData();
                                    }
                                    refreshDramaDetailActivity();
                                } else {
                                    refreshMainActivity();
                                }
                                //刷新数据库对话
                                ActionConversation actionConversation = AMChatManager.getInstance().getConversation(userplayId);
                                actionConversation.saveLastMessage(System.currentTimeMillis());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errCode) {
                        hideProgress();
                    }
                });
    }

    /**
     * Stores the checkbox state in free, read by both create paths. Checking hides the draw button
     * and shows the drama description; unchecking shows storyBaseModel again and shows the draw
     * button only when the list has stories.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        free = isChecked;
        if (isChecked) {
            //选中（不剧透）
            story_change.setVisibility(View.GONE);
            story_title.setText(R.string.no_current_story);
            story_content.setText(drama_desc);
        } else {
            //取消
            story_change.setVisibility(storyBaseModelList.size() == 0 ? View.GONE : View.VISIBLE);
            story_title.setText(storyBaseModel.getTitle());
            story_content.setText(storyBaseModel.getContent());

        }
    }
}
