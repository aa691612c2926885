package com.talrivan.action.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.AddStoryActivity;
import com.talrivan.action.activities.AllRoleActivity;
import com.talrivan.action.activities.AllStoryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.adapters.ActorChooseAdapter;
import com.talrivan.action.adapters.StoryListAdapter;
import com.talrivan.action.base.BaseFragment;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.DramaDetailModel;
import com.talrivan.action.models.StoryUIModel;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;

import java.util.ArrayList;
import java.util.List;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

/**
 * Description: first tab of DramasDetailsActivity. Shows the drama's description, its roles (with
 * an entry to add one) and its first stories, with entries to all roles, all stories and adding a
 * story. Filled from the activity's DramaDetailModel once that has loaded.
 */
public class DramaDetailFragment extends BaseFragment {

    /**
     * How many stories the page lists; the rest are under "all stories".
     */
    private static final int STORY_SHOW_COUNT = 3;

    private ObservableScrollView scrollView;
    private TextView drama_desc;
    private TextView role_count;
    private MovieLayout actor_choose;
    private TextView story_count;
    private LinearLayout story_list;
    private View all_role_layout;
    private View all_story_item;
    private View add_story;

    @Override
    protected int setContentView() {
        return R.layout.fragment_drama_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
        // The host moves its header with this page's scrolling.
        scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
        drama_desc = (TextView) view.findViewById(R.id.drama_desc);
        role_count = (TextView) view.findViewById(R.id.role_count);
        actor_choose = (MovieLayout) view.findViewById(R.id.actor_choose);
        story_count = (TextView) view.findViewById(R.id.story_count);
        story_list = (LinearLayout) view.findViewById(R.id.story_list);
        all_role_layout = view.findViewById(R.id.all_role_layout);
        all_story_item = view.findViewById(R.id.all_story_item);
        add_story = view.findViewById(R.id.add_story);
        // The drama may have loaded before this page was made.
        refreshUi();
    }

    /**
     * Called by the activity when its DramaDetailModel has loaded. Before the views exist or the
     * model has loaded there is nothing to show.
     */
    public void refreshUi() {
        if (scrollView == null) {
            return;
        }
        final DramasDetailsActivity activity = (DramasDetailsActivity) getActivity();
        final DramaDetailModel model = activity.dramaDetailModel;
        if (model == null) {
            return;
        }
        final int actionId = activity.actionId;
        actorModels = model.getRoles();

        drama_desc.setText(model.getDrama_desc());

        // Roles, followed by the "add a role" entry (id -1) that opens AddRoleActivity.
        role_count.setText(getString(R.string.all_roles) + "(" + actorModels.size() + ")");
        List<ActorModel> actors = new ArrayList<ActorModel>(actorModels);
        ActorModel addRole = new ActorModel();
        addRole.setId(-1);
        addRole.setName(getString(R.string.add_role));
        actors.add(addRole);
        ActorChooseAdapter actorAdapter = new ActorChooseAdapter(activity, R.layout.actor_choose_item);
        actorAdapter.addItem(actors);
        actor_choose.setActorAdapter(actorAdapter, actionId, model.getDrama_name(), actorModels);

        all_role_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AllRoleActivity.class);
                intent.putExtra("actionId", actionId);
                intent.putExtra("actionName", model.getDrama_name());
                intent.putExtra("roleList", model.getRoles());
                startActivity(intent);
            }
        });

        // Stories: the first few, or one "no story yet" entry (id -1) that starts a play with any
        // two roles.
        List<StoryUIModel> stories = transformToUIModels(AllStoryFragment.loadStories(actionId));
        story_count.setText(getString(R.string.story_count, stories.size()));
        if (stories.isEmpty()) {
            StoryUIModel noStory = new StoryUIModel();
            noStory.setId(-1);
            stories.add(noStory);
        } else if (stories.size() > STORY_SHOW_COUNT) {
            stories = stories.subList(0, STORY_SHOW_COUNT);
        }
        StoryListAdapter storyAdapter = new StoryListAdapter(activity, R.layout.story_detail_item);
        storyAdapter.addItem(stories);
        story_list.removeAllViews();
        for (int i = 0; i < storyAdapter.getCount(); i++) {
            final StoryUIModel story = storyAdapter.getItem(i);
            View row = storyAdapter.getView(i, null, story_list);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (story.getId() == -1) {
                        Intent intent = new Intent(activity, ActionChooseActivity.class);
                        intent.putExtra("actionId", actionId);
                        startActivity(intent);
                    } else {
                        onStoryItemClick(AllStoryFragment.toDramaModel(story, actionId, model.getBg_icon(),
                                model.getDrama_desc()), 0);
                    }
                }
            });
            story_list.addView(row);
        }

        all_story_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AllStoryActivity.class);
                intent.putExtra("actionId", actionId);
                intent.putExtra("bg_icon", model.getBg_icon());
                intent.putExtra("desc", model.getDrama_desc());
                intent.putExtra("roleList", model.getRoles());
                startActivity(intent);
            }
        });

        add_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddStoryActivity.class);
                intent.putExtra("actionId", actionId);
                intent.putExtra("roleList", model.getRoles());
                startActivity(intent);
            }
        });
    }

    /**
     * Follows the other tab's scroll y while this page still shows the top part; a page scrolled
     * further only returns to the top once the other tab is back above float_height.
     */
    @Override
    public void setScrollY(int scrollH) {
        if (scrollView == null) {
            return;
        }
        int minOverlayTransitionY = (int) getResources().getDimension(R.dimen.float_height);
        if (scrollView.getScrollY() < minOverlayTransitionY) {
            scrollView.scrollTo(0, scrollH);
        } else if (scrollH < minOverlayTransitionY) {
            scrollView.scrollTo(0, 0);
        }
    }
}
