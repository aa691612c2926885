/*
 * Base activity for the main screen, with a four-tab ViewPager, a bottom tab bar and a
 * configurable title bar. changeToTab moves the pager and restyles every tab; it runs on
 * bottom-bar taps, from initBottomBar, and from the pager's page-selected listener, which also
 * calls setTitleBar. viewPager must be set by initViewPagerAndFragment before initBottomBar,
 * because initBottomBar ends with changeToTab. Title-bar views are looked up on demand, and the
 * right-hand buttons stay null until their init methods run. Toasts reuse one instance, and
 * onResume and onPause report the session to the analytics agent.
 */
package com.talrivan.action.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionShareActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.FriendsActivity;
import com.talrivan.action.activities.MatchActorActivity;
import com.talrivan.action.adapters.MainPageFragmentAdapter;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.widget.dialog.ActionOperateDialog;
import com.talrivan.action.widget.dialog.ActionUserHelperDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 应用程序Activity的基类
 */
public class BaseFragmentActivity extends FragmentActivity implements OnClickListener{
	
	/**
	 * Filled by initTitleBar, hideTitle and the left-title methods each time they run.
	 */
	protected TextView titlebar,leftText;

	/**
	 * Both stay null until initRightBtn or initRightSmallBtn runs, which is why setTitleBar checks
	 * them for null.
	 */
	protected LinearLayout title_right_btn,right_btn_small;
	protected ImageView title_right_icon;
	protected LinearLayout dramas,recruit,ac_play,mine;
	protected TextView dramas_text,recruit_text,ac_play_text,mine_text;
	protected ImageView titleImage,dramas_icon,recruit_icon,ac_play_icon,mine_icon,title_right_small_icon;
	protected View dramas_line,recruit_line,ac_play_line,mine_line;

	protected ViewPager viewPager;
	
	
	/**
	 * Tab indexes double as pager positions and as indexes into imageIds, disable_imageIds and the
	 * bottom_* arrays, so all of them must share this order.
	 */
	public static final int TAB_DRAMAS = 0;
	public static final int TAB_RECRUITE = 1;
	public static final int TAB_AC_PLAY = 2;
	public static final int TAB_MINE = 3;
	
    /**
     * The tab shown first; the page-selected listener keeps it in step with the pager.
     */
    protected int currentIndex = 0;
   
    protected MainPageFragmentAdapter adapter;
    /**
     * Set in onCreate; initTitleBar reads it, so it must run after onCreate.
     */
    protected Resources res;
    private Toast toast;
    
    public View unreadView;   

    /**
     * Selected icons per tab index. disable_imageIds holds the unselected ones, and both have four
     * entries matching the TAB constants.
     */
    public int[] imageIds = new int[] { R.drawable.icon_dramas,
    		R.mipmap.icon_recruit, R.mipmap.icon_ac_play,R.mipmap.icon_mine};
    public int[] disable_imageIds = new int[] { R.drawable.icon_dramas_disabled,
    		R.mipmap.icon_recruit_disable, R.mipmap.icon_acplay_disable,R.mipmap.icon_mine_disable};
    /**
     * Built by initBottomBar; changeToTab indexes them, so it cannot run before initBottomBar.
     */
    public View[] bottom_lines;
    public ImageView[] bottom_icons;
    public TextView [] bottom_texts;
	public TextView title_middle_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
	}
	
	/**
	 * 显示一个Toast
	 * @param msgStr Toast内容
	 */
	public void makeToast(String msgStr) {
        // One Toast is reused so a fast second call replaces the text; empty or null messages show
        // nothing.
        if (!TextUtils.isEmpty(msgStr)) {
            if (toast == null) {
            	toast = Toast.makeText(this, msgStr, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msgStr);
            }
            toast.show();
       }
	}
	
	/**
	 * 显示一个Toast
	 * @param Rid Toast指定工程字符串
	 */
	public void makeToast(int Rid) {
		makeToast(getString(Rid));
		
	}
	
	/**
	 * 初始化标题栏文字,是否显示图标
	 * @param resId 标题栏文字的id
	 * @param needImage  判断是否显示标题栏前面的图片
	 */
	public void initTitleBar(int resId,boolean needImage) {
		titlebar = (TextView) findViewById(R.id.title_text);
		// The cast assumes title_text sits in a LinearLayout; any other parent type throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titlebar.getLayoutParams();
		titleImage = (ImageView) findViewById(R.id.title_image);
		titlebar.setVisibility(View.VISIBLE);
		// With the image shown the text gets no left margin; without it the margin is space_m.
		if(needImage){
			titleImage.setVisibility(View.VISIBLE);
			layoutParams.leftMargin = 0;
		}else{
			titleImage.setVisibility(View.GONE);
			layoutParams.leftMargin = (int) res.getDimension(R.dimen.space_m);
		}
		// The params object is set back so the new margin is applied and layout is requested.
		titlebar.setLayoutParams(layoutParams);
		titlebar.setVisibility(View.VISIBLE);
		titlebar.setText(getString(resId));
	}
	
	/**
	 * 隐藏标题栏文字
	 */
	public void hideTitle() {
		titlebar = (TextView) findViewById(R.id.title_text);
		titleImage = (ImageView) findViewById(R.id.title_image);
		titlebar.setVisibility(View.GONE);
		titleImage.setVisibility(View.GONE);
	}
	
	
	/**
	 * 隐藏标题栏左上方的view
	 */
	public void hideLeftTitle() {
		leftText = (TextView) findViewById(R.id.title_left_text);
		leftText.setVisibility(View.GONE);
	}

	/**
	 * 显示标题栏左上方的view
	 * @param res 标题栏左上方文字
	 * @param onClickListener
	 */
	public void initLeftTitle(String res, View.OnClickListener onClickListener) {
		leftText = (TextView) findViewById(R.id.title_left_text);
		leftText.setText(res);
		leftText.setVisibility(View.VISIBLE);
		leftText.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * 初始化标题栏中间的文字
	 */
	public void initMiddleText() {
		title_middle_text = (TextView)findViewById(R.id.title_middle_text);
		title_middle_text.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏标题栏中间的文字
	 */
	public void hideMiddleText() {
		title_middle_text = (TextView)findViewById(R.id.title_middle_text);
		title_middle_text.setVisibility(View.GONE);
	}
	
	
	
	
	/**
	 * setOnClickListener replaces any earlier listener, so setTitleBar calling this on every tab
	 * switch does not stack handlers. title_right_btn must be non-null. The long arguments grow by
	 * SHOW_TIME per item: 0, SHOW_TIME, 2×SHOW_TIME.
	 */
	protected void initAddClickListner() {
		title_right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseFragmentActivity.this, "click_build");
		        final ActionOperateDialog dialog = new ActionOperateDialog(BaseFragmentActivity.this);
		        dialog.addItem(R.string.post_action, R.drawable.icon_post_recruite_add, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseFragmentActivity.this, "click_build_recruit");
						Intent intent = new Intent(BaseFragmentActivity.this, DramaLibraryActivity.class);
						intent.putExtra("post", true);
						startActivity(intent);
					}
				},true,0L);
		        dialog.addItem(R.string.random_add, R.drawable.icon_speed_dating_add, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseFragmentActivity.this, "click_build_random");
						Intent intent = new Intent(BaseFragmentActivity.this, MatchActorActivity.class);
						startActivity(intent);
					}
				},false,ActionOperateDialog.SHOW_TIME);
		        dialog.addItem(R.string.play_with_friends, R.drawable.icon_play_with_friends_add, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(BaseFragmentActivity.this, "click_build_friend");
						Intent intent = new Intent(BaseFragmentActivity.this, ActionShareActivity.class);
						startActivity(intent);
					}
				},false, 2L*ActionOperateDialog.SHOW_TIME);
			}
		});
	}

	/**
	 * 初始化{@link ViewPager}以及{@link #adapter}
	 */
	public void initViewPagerAndFragment() {
		// With four pages, an offscreen limit of 4 keeps every created page alive, so switching
		// tabs does not destroy fragments. The first page is shown without animation.
		viewPager = (ViewPager)findViewById(R.id.main_viewpager);
		adapter = new MainPageFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(4);
		viewPager.setCurrentItem(currentIndex, false);
	
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the recruit tab the helper dialog appears only on the first visit, because
				// the flag is stored right after it is shown.
				if(position==TAB_RECRUITE){
					if(ActionCache.getInstance().isFirstOpenActivity(BaseFragmentActivity.this)){
						new ActionUserHelperDialog(BaseFragmentActivity.this);
						ActionCache.getInstance().setActivityNotFirstOpen(BaseFragmentActivity.this);
					}
				}
				// When a bottom tap moves the pager, this listener updates the title bar.
				// changeToTab then asks for the page already showing, which ViewPager treats as no
				// change, so it does not loop back into this listener.
				setTitleBar(position);
				currentIndex = position;
				changeToTab(currentIndex);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 设置标题栏
	 * @param position
	 */
	public void setTitleBar(int position) {
		// Every tab shows the middle text and hides the main title. Dramas adds a left link to the
		// full library. Recruit and mine hide the left link, show the large add button and hide
		// the small one. Ac_play shows the small friends button instead. Positions outside 0..3
		// change nothing.
		switch (position) {
		case TAB_DRAMAS:
			initMiddleText();
			hideTitle();
			initLeftTitle(getString(R.string.drama_library), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseFragmentActivity.this, "click_allcategories");
					Intent intent = new Intent(BaseFragmentActivity.this, DramaLibraryActivity.class);
					intent.putExtra("only_library", true);
					startActivity(intent);
				}
			});
			if (title_right_btn != null && right_btn_small != null) {
				title_right_btn.setVisibility(View.VISIBLE);
				// The add button is visible and its menu wired only when both right buttons exist;
				// right_btn_small exists once ac_play has set it up.
				initAddClickListner();
				right_btn_small.setVisibility(View.GONE);
			}
			break;
		case TAB_RECRUITE:
			initMiddleText();
			hideLeftTitle();
			hideTitle();
			if (title_right_btn != null && right_btn_small != null) {
				title_right_btn.setVisibility(View.VISIBLE);
				initAddClickListner();
				right_btn_small.setVisibility(View.GONE);
			}
			break;
		case TAB_AC_PLAY:
			initMiddleText();
			hideTitle();
			hideLeftTitle();
			
			initRightSmallBtn(R.drawable.icon_fans_focus, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseFragmentActivity.this, FriendsActivity.class);
					startActivity(intent);
					
				}
			});
			// Only the large button is null-checked here, since initRightSmallBtn above has just
			// set right_btn_small.
			if(title_right_btn!=null){
				title_right_btn.setVisibility(View.GONE);
			}
			break;
			case TAB_MINE:
				initMiddleText();
				hideLeftTitle();
				hideTitle();
				if (title_right_btn != null && right_btn_small != null) {
					title_right_btn.setVisibility(View.VISIBLE);
					initAddClickListner();
					right_btn_small.setVisibility(View.GONE);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * viewPager must already be set, because the final changeToTab calls setCurrentItem on it.
	 */
	public void initBottomBar(){
		
		dramas = (LinearLayout) findViewById(R.id. dramas);
		recruit = (LinearLayout) findViewById(R.id. recruit);
		ac_play = (LinearLayout) findViewById(R.id. ac_play);
		mine = (LinearLayout) findViewById(R.id. mine);
		
		dramas_text = (TextView) findViewById(R.id. dramas_text);
		recruit_text = (TextView) findViewById(R.id. recruit_text);
		ac_play_text = (TextView) findViewById(R.id. ac_play_text);
		mine_text = (TextView) findViewById(R.id. mine_text);
		
		dramas_icon = (ImageView) findViewById(R.id. dramas_icon);
		recruit_icon = (ImageView) findViewById(R.id. recruit_icon);
		ac_play_icon = (ImageView) findViewById(R.id. ac_play_icon);
		mine_icon = (ImageView) findViewById(R.id. mine_icon);
		
		dramas_line = findViewById(R.id. dramas_line);
		recruit_line = findViewById(R.id. recruit_line);
		ac_play_line = findViewById(R.id. ac_play_line);
		mine_line = findViewById(R.id. mine_line);
		
		// The activity is the listener for all four tabs, and onClick dispatches on the view id.
		dramas.setOnClickListener(this);
		recruit.setOnClickListener(this);
		ac_play.setOnClickListener(this);
		mine.setOnClickListener(this);
		
		// The arrays follow TAB constant order, so index i is the same tab in every array.
		bottom_texts = new TextView[]{
				dramas_text,
				recruit_text,
				ac_play_text,
				mine_text
				};
		bottom_icons = new ImageView[]{dramas_icon,
				recruit_icon,ac_play_icon,mine_icon};
		bottom_lines = new View[]{dramas_line,
				recruit_line,ac_play_line,mine_line};
		
		// Applies the selected style to currentIndex when the bar is first shown.
		changeToTab(currentIndex);
	}
	
	/**
	 * 初始化标题栏右上方view
	 * @param resId
	 */
	public void initRightBtn(int resId) {
		title_right_btn = (LinearLayout) findViewById(R.id.title_right_btn);
		title_right_icon = (ImageView) findViewById(R.id.title_right_btn_icon);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_icon.setImageResource(resId);
	}
	
	/**
	 * 初始化标题栏右上方小view
	 * @param resId
	 * @param onClickListener 
	 */
	public void initRightSmallBtn(int resId,OnClickListener onClickListener) {
		// The small button takes the listener passed in, replacing any earlier one.
		right_btn_small = (LinearLayout) findViewById(R.id.right_btn);
		title_right_small_icon = (ImageView) findViewById(R.id.right_btn_icon);
		right_btn_small.setVisibility(View.VISIBLE);
		title_right_small_icon.setImageResource(resId);
		right_btn_small.setOnClickListener(onClickListener);
	}
	
	@Override
	public void onClick(View v) {
		// Unknown ids are ignored.
		switch (v.getId()) {
		case R.id.dramas:
			changeToTab(TAB_DRAMAS);
			break;
		case R.id.recruit:
			changeToTab(TAB_RECRUITE);
			break;
		case R.id.ac_play:
			changeToTab(TAB_AC_PLAY);
			break;
		case R.id.mine:
			changeToTab(TAB_MINE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换底部标签
	 * @param index
	 */
	protected void changeToTab(int index) {
		// Moves the pager without animation; if the page changes, the pager listener also updates
		// the title bar. Example: index 2 makes ac_play's line visible with imageIds[2] and the
		// theme colour. The other three get disabled icons, gray text and INVISIBLE lines, which
		// keep their space. An index outside 0..3 leaves every tab unselected.
		viewPager.setCurrentItem(index,false);
		for (int i = 0; i < bottom_icons.length; i++) {
			if (i == index) {
				bottom_lines[i].setVisibility(View.VISIBLE);
				bottom_icons[i].setImageResource(imageIds[i]);	
				bottom_texts[i].setTextColor(getResources().getColor(R.color.font_color_theme));
			} else {
				bottom_lines[i].setVisibility(View.INVISIBLE);
				bottom_icons[i].setImageResource(disable_imageIds[i]);
				bottom_texts[i].setTextColor(getResources().getColor(R.color.font_color_gray_dark));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each activity reports its own session resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
