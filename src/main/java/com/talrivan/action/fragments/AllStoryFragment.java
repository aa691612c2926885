package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.StoryListAdapter;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.models.StoryBaseModel;
import com.talrivan.action.models.StoryResourceModel;
import com.talrivan.action.models.StoryUIModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description: all stories of the drama actionId. They come from the local story pack and the
 * user-submitted stories stored on this device, named and pictured with the roles in actorModels
 * (stories of unknown roles are left out). A row starts choosing that story with its two roles.
 */
public class AllStoryFragment extends BaseSwipeRefreshFragment<StoryUIModel> {

    public int actionId;
    public String bg_icon;
    public String desc;

    @Override
    protected void requestData() {
        // Local data goes through the same callback path as a cached list.
        mHandler.onCallBack(transformToUIModels(loadStories(actionId)));
        mHandler.onSuccess();
    }

    /**
     * Stories of the pack for this drama, followed by the stored user stories it lacks. Empty
     * while the pack is still being read.
     */
    static List<StoryBaseModel> loadStories(int actionId) {
        List<StoryBaseModel> stories = new ArrayList<StoryBaseModel>();
        StoryResourceModel model = ActionInitManger.getInstance().storyResManager.getModel();
        if (model != null) {
            stories.addAll(model.getStoryResourceListByActionId(actionId));
        }
        List<StoryBaseModel> ugcStories = ActionDetailDb.getInstance().getUgcStoryByActionId(actionId);
        if (ugcStories != null) {
            for (StoryBaseModel story : ugcStories) {
                if (!stories.contains(story)) {
                    stories.add(story);
                }
            }
        }
        return stories;
    }

    /**
     * The drama entry StoryChooseActivity is opened with for this story.
     */
    static DramaModel toDramaModel(StoryUIModel story, int actionId, String bgIcon, String desc) {
        DramaModel model = new DramaModel();
        model.setActionId(actionId);
        model.setBigIcon(bgIcon);
        model.setActionDesc(desc);
        model.setActionplayid(story.getActionplayid());
        model.setActionplay_title(story.getTitle());
        model.setActionplay_content(story.getContent());
        model.setRole1Id(story.getRole1());
        model.setActorL(story.getRole1Name());
        model.setAvatorL(story.getRole1Avatar());
        model.setRole1gender(story.getRole1gender());
        model.setRole2Id(story.getRole2());
        model.setActorR(story.getRole2Name());
        model.setAvatorR(story.getRole2Avatar());
        model.setRole2gender(story.getRole2gender());
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<StoryUIModel> getCacheDatas(Object object) {
        return (List<StoryUIModel>) object;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<StoryUIModel> getDatas(Object object) {
        return parseList((JSONArray) object, new StoryUIModel());
    }

    @Override
    public CommonAdapter<StoryUIModel> getAdapter() {
        return new StoryListAdapter(getActivity(), R.layout.story_list_item);
    }

    /**
     * Stories parsed from the server carry their own drama id; the ones built here use actionId.
     */
    @Override
    public void onItemClick(int position, StoryUIModel data) {
        int id = actionId != 0 ? actionId : data.getActionid();
        onStoryItemClick(toDramaModel(data, id, bg_icon, desc), 0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected String getEmptyTip() {
        return isAdded() ? getString(R.string.no_story) : super.getEmptyTip();
    }
}
