/*
 * Shows one drama's detail page with two tabs, the drama detail and its recruiting list, under a
 * header image that slides up as the user scrolls. The action id from the launching intent drives
 * the data request. The parsed DramaDetailModel is shared state, read by the header, the like
 * toggle and the first tab's fragment. Scroll callbacks move the header, keep the tab that is not
 * showing in step and fade the title bar in. A later intent carrying a true refresh extra jumps to
 * the recruiting tab and reloads it.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseFragment;
import com.talrivan.action.fragments.DramaDetailFragment;
import com.talrivan.action.fragments.DramaRecruitingListFragment;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.models.DramaDetailModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.CircleImageView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.json.JSONObject;

public class DramasDetailsActivity extends BaseTabActivity implements ObservableScrollViewCallbacks ,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    private View transpanret_view;
    private ImageView image_drama;
    private CircleImageView avatar_drama;
    private TextView loveAndPlayCount;
    private LinearLayout me_love_layout;
    private ImageView icon_me_love;
    private TextView text_me_love;
    /**
     * Drama id from the intent extra "actionId"; it is 0 when the extra is absent, and onClick
     * treats 0 as having no drama to recruit for.
     */
    public int actionId;
    /**
     * Null until parseData runs, so callers check for null before touching it.
     */
    public DramaDetailModel dramaDetailModel;
    private Button new_recruit;
    /**
     * Holds the last "refresh" extra seen by onNewIntent.
     */
    private boolean refresh = false;

    @Override
    protected int setContentView() {
        return R.layout.activity_dramas_detail;
    }

    @Override
    protected int setUpMidTabRes() {
        return R.id.mid_tab;
    }

    /**
     * Tab order must match initFragments: index 0 is the drama tab, checked at start, and index 1
     * is the recruiting tab. refreshUi, onNewIntent and onRefresh rely on this order when they
     * cast adapter items by position.
     */
    @Override
    protected List<CateGoryModel> setUpMidTab() {
        List<CateGoryModel>tabList=new ArrayList<>();
        CateGoryModel cateGoryModel=new CateGoryModel();
        cateGoryModel.setChecked(true);
        cateGoryModel.setName(getString(R.string.dramas));
        tabList.add(cateGoryModel);

        CateGoryModel category=new CateGoryModel();
        category.setChecked(false);
        category.setName(getString(R.string.recruit));
        tabList.add(category);
        return tabList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestData sends actionId, which is only assigned in initFragments; if that has not run
        // before this line, the request goes out with 0.
        requestData();
        initTitlebar("", true,true);
        // The title bar starts fully transparent over the header image; onScrollChanged fades it
        // in.
        titlebar.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected Fragment[] initFragments() {
        // The recruiting fragment receives the id directly, while the detail fragment is created
        // without it.
        actionId=getIntent().getIntExtra("actionId",0);
        DramaRecruitingListFragment dramaRecruitingListFragment = new DramaRecruitingListFragment();
        dramaRecruitingListFragment.actionId = actionId;
        return new Fragment[]{
            new DramaDetailFragment(),
            dramaRecruitingListFragment
        };
    }

    @Override
    protected void parseData(Object object) {
        // A fresh model replaces any earlier one; an argument that is not a JSONObject fails at
        // the cast.
        dramaDetailModel=new DramaDetailModel();
        JSONObject jsonObject=(JSONObject)object;
        dramaDetailModel.initWithJsonObject(jsonObject);
    }

    @Override
    protected void requestData() {
        ActionApi.getAction(actionId, mHandler);
    }

    /**
     * Moves the header image and tab strip up with the scroll, clamped at the float_height
     * dimension, then fades the overlay and title bar. With top 250 and scrollY 100, both frames
     * shift by -100 and the alpha is 100*19/50 = 38. From scrollY 250 on they stay at -250 and the
     * title bar takes the solid color_bar color.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int top=(int)getResources().getDimension(R.dimen.float_height);
        int scrollTop=0;
        if(scrollY<top){
            ViewHelper.setTranslationY(image_frame,-scrollY);
            ViewHelper.setTranslationY(mid_tab_frame,-scrollY);
            scrollTop=scrollY;
        }else{
            ViewHelper.setTranslationY(image_frame,-top);
            ViewHelper.setTranslationY(mid_tab_frame,-top);
            scrollTop=top;
        }
        // Every fragment except the current one receives the clamped offset, not the raw scrollY,
        // so the value passed never exceeds top.
        for(int i=0;i<adapter.getCount();i++){
            if(i!=currentIndex){
                BaseFragment fragment=(BaseFragment)adapter.getItem(i);
                fragment.setScrollY(scrollTop);
            }
        }
        if(scrollY<=top){
            transpanret_view.setBackgroundColor(Color.argb(scrollY * 19 / 50, 0, 0, 0));
            if(scrollY==top){
                titlebar.setBackgroundColor(getResources().getColor(R.color.color_bar));
            }else {
                titlebar.setBackgroundColor(Color.argb(scrollY * 19 / 50, 73, 73, 73));
            }
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Wires both click targets and the swipe layout. The swipe gesture starts disabled, so pulling
     * cannot call onRefresh until it is enabled.
     */
    @Override
    protected void initViews() {
        super.initViews();
        transpanret_view=findViewById(R.id.transpanret_view);
        image_drama=(ImageView)findViewById(R.id.image_drama);
        avatar_drama=(CircleImageView)findViewById(R.id.avatar_drama);
        loveAndPlayCount=(TextView)findViewById(R.id.play_and_love_count);
        me_love_layout=(LinearLayout)findViewById(R.id.me_love_layout);
        me_love_layout.setOnClickListener(this);
        icon_me_love=(ImageView)findViewById(R.id.me_love_icon);
        text_me_love=(TextView)findViewById(R.id.me_love_text);
        new_recruit=(Button)findViewById(R.id.new_recruit);
        new_recruit.setOnClickListener(this);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.new_recruit:
                // Because 0 is the intent default, no chooser opens without a real id;
                // restore=true is passed along to ActionChooseActivity.
                if(actionId!=0){
                    Intent intent=new Intent(this, ActionChooseActivity.class);
                    intent.putExtra("actionId", actionId);
                    intent.putExtra("restore", true);
                    startActivity(intent);
                }
                break;
            case R.id.me_love_layout:
                if(dramaDetailModel!=null){
                    // Flips 1 to 0 and any other value to 1 on the model first, so the screen
                    // changes before the server answers.
                    dramaDetailModel.setMeLove(dramaDetailModel.getMeLove()==1?0:1);
                    updateLoveStatus(dramaDetailModel.getMeLove(),true);
                }
                break;
        }
    }

    /**
     * Draws the like label and icon for meLove, where 0 means not liked and any other value means
     * liked. With click true it also moves the count and sends the change: liking at a count of 10
     * shows 11 and sends 1, and unliking sends -1. With click false, as from refreshUi and the
     * failure path, only the view is redrawn and no request goes out, so the rollback does not
     * send again.
     */
    private void updateLoveStatus(int meLove,boolean click) {
        if(meLove==0){
            text_me_love.setText(R.string.me_like);
            icon_me_love.setImageResource(R.drawable.icon_thumb_up);
        }else{
            text_me_love.setText(R.string.like_ing);
            icon_me_love.setImageResource(R.drawable.icon_thumb_up_click);
        }
        if(click){
            dramaDetailModel.setLoveCount((meLove==1?dramaDetailModel.getLoveCount()+1:dramaDetailModel.getLoveCount() - 1));
            loveAndPlayCount.setText(getString(R.string.play_and_love_count, dramaDetailModel.getPlayCount(), dramaDetailModel.getLoveCount()));
            ActionApi.faNa((meLove==0?-1:1),actionId,new AsynHttpHandler() {
                @Override
                public void onSuccess() {
                    // Only a like, not an unlike, shows the success toast.
                    if(meLove==1){
                        makeToast(R.string.focus_succeed);
                    }
                }

                @Override
                public void onFailure(int code) {
                    // The server kept the old state, so the toggle is undone on screen.
                    dramaDetailModel.setMeLove(meLove==1?0:1);
                    // Reverses the earlier step: undoing a like takes one off the count, and
                    // undoing an unlike adds one back.
                    dramaDetailModel.setLoveCount((meLove==1?dramaDetailModel.getLoveCount()-1:dramaDetailModel.getLoveCount() + 1));
                    loveAndPlayCount.setText(getString(R.string.play_and_love_count, dramaDetailModel.getPlayCount(), dramaDetailModel.getLoveCount()));
                    updateLoveStatus(dramaDetailModel.getMeLove(),false);
                }
            });
        }
    }

    @Override
    protected void refreshUi() {
        // Does nothing until dramaDetailModel exists. It then fills the header, sets the like view
        // without sending a request and asks tab 0 to redraw.
        if(dramaDetailModel!=null){
            initMiddleText(dramaDetailModel.getDrama_name());
            // The same bg_icon address feeds both the header image and the round avatar.
            ImageLoader.getInstance().displayImage(dramaDetailModel.getBg_icon(), image_drama, ImageLoaderUtils.getOption());
            ImageLoader.getInstance().displayImage(dramaDetailModel.getBg_icon(), avatar_drama, ImageLoaderUtils.getOption());
            loveAndPlayCount.setText(getString(R.string.play_and_love_count, dramaDetailModel.getPlayCount(), dramaDetailModel.getLoveCount()));
            updateLoveStatus(dramaDetailModel.getMeLove(),false);
            if(adapter!=null){
                DramaDetailFragment fragment=(DramaDetailFragment)adapter.getItem(0);
                fragment.refreshUi();
            }
            // The right button opens SameLovePersonActivity with the like state and id current at
            // click time.
            initRightBtn(R.drawable.icon_same_hobby);
            initMoreClickListner(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(DramasDetailsActivity.this,SameLovePersonActivity.class);
                    intent.putExtra("me_love",dramaDetailModel.getMeLove());
                    intent.putExtra("actionId",actionId);
                    startActivity(intent);
                }
            });

        }
    }
    /**
     * The empty body skips the superclass call, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the getIntent call below read the new extras instead
        // of the launching ones.
        setIntent(intent);
        refresh=getIntent().getBooleanExtra("refresh",false);
        // Only a true refresh extra switches to the recruiting tab and reloads it with needToTop
        // set.
        if(refresh){
            changeToTab(1);
            if(adapter!=null){
                DramaRecruitingListFragment fragment=(DramaRecruitingListFragment)adapter.getItem(1);
                if(fragment!=null){
                    fragment.needToTop=true;
                    fragment.requestData();
                }
            }
        }
    }

    /**
     * Refresh reloads only the recruiting list at index 1; the detail tab is not requested again.
     */
    @Override
    public void onRefresh() {
        if(adapter!=null) {
            DramaRecruitingListFragment fragment=(DramaRecruitingListFragment)adapter.getItem(1);
            if(fragment!=null){
                fragment.requestData();
            }
        }
    }
}
