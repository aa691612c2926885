/*
 * Shows a paged, pull-to-refresh list of recruit posts under two list headers: a grid of three
 * shortcuts and a horizontal category strip. The strip exists twice, once inside the list header
 * (cate_layout in hor_scroll_view) and once as a floating copy (category_choose in scrollView)
 * that beginFloatUI shows and endFloatUI hides. Both copies share adapter1 and are kept at the
 * same horizontal offset through scrollX. Picking a category reaches MoveHandler.onCallBackData,
 * which resets to page one and calls getLatestData. Its switch picks the request by category id
 * (-1 all, 0 the viewer's own, otherwise a server category), and the reply goes to the inherited
 * mHandler and is parsed by getDatas.
 */
package com.talrivan.action.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionDetailActivity;
import com.talrivan.action.activities.ActorMeChooseActivity;
import com.talrivan.action.adapters.ActionOperateAdapter;
import com.talrivan.action.adapters.CateGoryTextItemAdapter;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.RecruitAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.listener.OnOperateItemClickListener;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.action.models.ShareModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.widget.ActionHorizontalScrollView;
import com.talrivan.action.widget.dialog.ActionChooseDialog;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecruitFragment extends BaseSwipeRefreshFragment<RecruitModel> {
	
	/**
	 * Last horizontal offset reported by either category strip; it is copied to the other strip
	 * whenever the floating copy is shown or hidden, so the two line up.
	 */
	private int scrollX = 0;

	@Override
	protected List<RecruitModel> getDatas(Object object) {
		// Any input that is not a JSONArray, null included, yields an empty list.
		List<RecruitModel> models = new ArrayList<RecruitModel>();
		if (object instanceof JSONArray) {
			JSONArray array = (JSONArray)object;
			for (int i = 0; i < array.length(); i ++) {
				RecruitModel model = new RecruitModel();
				try {
					model.initWithJsonObject(array.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A model is added even when its JSON entry failed to parse, so it may be only
				// partly filled.
				models.add(model);
			}
			
		}
		return models;
	}

	@Override
	protected int setContentView() {
		return R.layout.test_fragment_xml;
	}

	@Override
	protected int setEmptyImage() {
		return R.mipmap.bg_empty_recruit;
	}

	@Override
	public CommonAdapter<RecruitModel> getAdapter() {
		return new RecruitAdapter(getActivity(), R.layout.recruit_item);
	}
	
	@Override
	public void requestData() {
		// Reloads with the current category and page counter, so a refresh keeps the chosen
		// filter.
		getLatestData(currentCategory);
	}
	
	/** 是否需要回到顶部 */
	public void requestData(boolean top) {
		// Resets to page 1 and the "all" category (-1), then marks only the -1 entry as checked.
		needToTop = top;
		mCurrentPage = 1;
		currentCategory = -1;
		
		// adapter1 exists only after addHeaderView has run; before that the flags are reset but no
		// request is sent.
		if (adapter1 != null) {
			
			List<CateGoryModel> cate_models = adapter1.getDatas();
			for (CateGoryModel model : cate_models) {
				if (model.getCatagoryid() == -1) {
					model.setChecked(true);
				} else {
					model.setChecked(false);
				}
			}
			
			// Both strips go back to their start so that they agree with the reset selection.
			if (hor_scroll_view != null && scrollView != null) {
				hor_scroll_view.scrollTo(0, 0);
				scrollView.scrollTo(0, 0);
			}
			
			select_postion = 0;
			// Each strip is rebound with the other as its partner, offset 0 and a fresh
			// MoveHandler on the two scroll views.
			cate_layout.setCateGoryAdapter(adapter1, null, category_choose,
					0, new MoveHandler(scrollView, hor_scroll_view));
			category_choose.setCateGoryAdapter(adapter1, null, cate_layout,
					0, new MoveHandler(scrollView, hor_scroll_view));
			
			getLatestData(currentCategory);
		}
	}

	@Override
	public void onItemClick(int position, RecruitModel data) {
		// Stays 0 when no user profile is stored.
		int me_uid = 0;
		MineModel mine = ActionUserInfoDb.getInstance().getMineModel();
		if (mine != null) me_uid = mine.getUserId();
		
		// If the post's second role id is -1 and the viewer is not player 1, the viewer goes to
		// role choosing against player 1's role, with that side's names and avatars passed along;
		// otherwise the detail screen opens.
		if (-1 == data.getRole2Id() && me_uid != data.getPlayer1Id()) {
			Intent intent = new Intent(getActivity(), ActorMeChooseActivity.class);
			intent.putExtra("actionId", data.getActionId());
			intent.putExtra("oppRoleId", data.getRole1Id());
			intent.putExtra("oppRoleName", data.getActorL());
			intent.putExtra("oppRoleAvatar", data.getAvatorL());
			intent.putExtra("oppPlayerName", data.getNicknameL());
			intent.putExtra("oppPlayerAvatar", data.getPlayer1Avatar());
			intent.putExtra("userplayid", data.getPlayId());
			startActivity(intent);
		}
		else {
			Intent intent  = new Intent(getActivity(), ActionDetailActivity.class);
			if (me_uid == data.getPlayer1Id()) {
				// Only the poster's own items carry this flag.
				intent.putExtra("me_post", true);
			}
			intent.putExtra("data", data);
			intent.putExtra("playId", data.getPlayId());
			startActivity(intent);
		}
	}

	@Override
	protected void initView(View mContentView) {
		super.initView(mContentView);
		// The float_ui in the content view holds the floating strip; it stays hidden until
		// beginFloatUI.
		floadUi = (LinearLayout)mContentView.findViewById(R.id.float_ui);
		floadUi.setVisibility(View.GONE);
		
		category_choose = (MovieLayout)mContentView.findViewById(R.id.category_choose);
		
		// Looked up only when not already set, so an existing reference is kept.
		if (scrollView == null) {
			scrollView = (ActionHorizontalScrollView)mContentView.findViewById(R.id.hor_scroll_view);
		}
		
		scrollView.setScrollViewListener(new ActionHorizontalScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ActionHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
				scrollX = x;
			}
		});
		
		// Applied to both strips; the header strip gets the same call in addHeaderView.
		this.handlerPullConfict(scrollView);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected int getDataSize() {
		return ActionConstant.COMMON_PAGE_SIZE;
	}

	@Override
	protected void setupListView() {
		// Set before the base setup runs so that it takes effect there.
		needFootView = true;
		super.setupListView();
	}

	private MovieLayout cate_layout;
	private ActionHorizontalScrollView hor_scroll_view;
	private LinearLayout float_ui2;
	private CateGoryTextItemAdapter adapter1;
	
	@Override
	protected void addHeaderView() {
		
		// First header: a grid of shortcuts whose clicks go to OnOperateItemClickListener.
		View header_view = LayoutInflater.from(getActivity()).inflate(R.layout.header_item_operate, null);
		GridView gridView = (GridView)header_view.findViewById(R.id.operate_grid);
		List mOperates = setUpGridList();
		ActionOperateAdapter adapter = new ActionOperateAdapter(getActivity(), mOperates);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnOperateItemClickListener(getActivity()));
		mListView.addHeaderView(header_view);
		
		// Second header: the in-list copy of the category strip, whose own float_ui is kept
		// visible.
		View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.header_item_float,null);
		hor_scroll_view = (ActionHorizontalScrollView)view2.findViewById(R.id.hor_scroll_view);	
		
		cate_layout = (MovieLayout)view2.findViewById(R.id.category_choose);
		float_ui2 = (LinearLayout) view2.findViewById(R.id.float_ui);
		float_ui2.setVisibility(View.VISIBLE);
		
		adapter1 = new CateGoryTextItemAdapter(getActivity(), R.layout.item_category_text);
		
		// Two fixed entries always come first: "all" with id -1 (checked) and "mine" with id 0.
		// getString needs the fragment to be attached, so a literal label is used when it is not.
		CateGoryModel model = new CateGoryModel();
		if (isAdded()) {
			model.setName(getString(R.string.all));
		} else {
			model.setName("全部");
		}
		model.setChecked(true);
		model.setCatagoryid(-1);
		adapter1.addItem(model);
		
		model = new CateGoryModel();
		if (isAdded()) {
			model.setName(getString(R.string.mine));
		} else {
			model.setName("我的");
		}
		model.setCatagoryid(0);
		adapter1.addItem(model);
		
		getCateGory(adapter1);
		
		hor_scroll_view.setScrollViewListener(new ActionHorizontalScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ActionHorizontalScrollView sscrollView, int x,
					int y, int oldx, int oldy) {
				// The offset is recorded only once the floating strip's view exists.
				if (scrollView != null) {
					scrollX = x;
				}
			}
			
		});
		
		this.handlerPullConfict(hor_scroll_view);
		
		mListView.addHeaderView(view2);
		
		// measure(0,0) uses an unspecified spec, giving each header's natural height; their sum
		// feeds the empty footer height in addEmptyFooterForMine.
		header_view.measure(0,0);
		view2.measure(0,0);
		
		header_height = header_view.getMeasuredHeight()+ view2.getMeasuredHeight();
	}
	
	/** 获取分类 */
	private void getCateGory(final CateGoryTextItemAdapter adapter1) {
		// Cached categories show at once, until the network reply below takes their place.
		if (ActionUserInfoDb.getInstance().getCategory() != null) {
			adapter1.addItem(ActionUserInfoDb.getInstance().getCategory());

			cate_layout.setCateGoryAdapter(adapter1, null, category_choose,
					0, new MoveHandler(scrollView, hor_scroll_view));
			category_choose.setCateGoryAdapter(adapter1, null, cate_layout,
					0, new MoveHandler(scrollView, hor_scroll_view));
		}
		
		ActionApi.getAllCategories(new AsynHttpHandler() {

			@Override
			public void onCallBackArray(JSONArray array) {
				// Entries that fail to parse are still added, partly filled.
				List<CateGoryModel> models = new ArrayList<CateGoryModel>();
				for (int i = 0; i < array.length(); i ++) {
					CateGoryModel model = new CateGoryModel();
					try {
						model.initWithJsonObject(array.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					models.add(model);
				}
				
				// Saved so that the next startup can show these before the network replies.
				ActionUserInfoDb.getInstance().saveCategory(models);
				
				// With 2 fixed entries and 5 cached ones, subList(2, 7) is cleared, leaving 2
				// before the new list is appended, so cached entries are not doubled. This needs
				// the two fixed entries to be present.
				adapter1.getDatas().subList(2, adapter1.getDatas().size()).clear(); // behind 全部 and 我的
				adapter1.addItem(models);

				// Both strips are rebound so that they show the new entries.
				cate_layout.setCateGoryAdapter(adapter1, null, category_choose,
						0, new MoveHandler(scrollView, hor_scroll_view));
				category_choose.setCateGoryAdapter(adapter1, null, cate_layout,
						0, new MoveHandler(scrollView, hor_scroll_view));
			}

			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onFailure(int statusCode) {
				
			}
			
		});
	}
	
	private List setUpGridList() {
		// Three shortcuts with ids 0, 1 and 2 in display order.
		List list = new ArrayList<ShareModel>();

		ShareModel model = new ShareModel();
		model.setIcon(R.drawable.icon_post_recruite);
		model.setId(0);
		model.setName(getString(R.string.post_action));
		list.add(model);

		model = new ShareModel();
		model.setIcon(R.drawable.icon_speed_dating);
		model.setId(1);
		model.setName(getString(R.string.random_add));
		list.add(model);

		model = new ShareModel();
		model.setIcon(R.drawable.icon_play_with_friends);
		model.setId(2);
		model.setName(getString(R.string.play_with_friends));
		list.add(model);

		return list;
	}
	
	private View emptyview;
	
	@Override
	protected void beginFloatUI() {

		// Moves the floating strip to the header strip's offset before it appears.
		scrollView.scrollTo(scrollX, 0);
		floadUi.setVisibility(View.VISIBLE);
	}

	@Override
	protected void endFloatUI() {
		// Moves the header strip to the floating strip's offset before the floating strip is
		// hidden.
		if (floadUi != null) {
			if (hor_scroll_view != null) {
				hor_scroll_view.scrollTo(scrollX, 0);
			}
			
			floadUi.setVisibility(View.GONE);
		}
	}
	
	private void getLatestData(int category) {
		switch (category) {
		// "All": drops the empty footer, restores the load-more footer and fetches page
		// mCurrentPage.
		case -1:
			// 全部
			if (emptyview != null) {
				mListView.removeFooterView(emptyview);
			}
			addFootView();
			ActionApi.getAlluserPlays(mCurrentPage, mHandler);
			break;
		case 0:
			// 我的
			if (mFooterView != null) {
				mListView.removeFooterView(mFooterView);
			}
			ActionApi.getMyuserPlays(1, mHandler);

			break;
		default:
			// 分类
			if (emptyview != null) {
				mListView.removeFooterView(emptyview);
			}
			addFootView();
			ActionApi.getCatagoryUserplays(category, mCurrentPage, mHandler);
			break;
		}
	}
	
	private void addFootView() {
		// Added only when the list has no footer at all, so it never stacks on itself or on the
		// empty footer.
		if ((mFooterView != null) && (mListView.getFooterViewsCount() == 0)) {
			mListView.addFooterView(mFooterView);
		}
	}
	
	@Override
	protected void onItemLongClick(int position, final RecruitModel data) {
		// 操作自己发起的action
		if (data.getPlayer1Id() == ActionUserInfoDb.getInstance().getUserId()) {
			// Status 0 offers cancelling the recruit; any other status offers deleting. In both
			// cases the item leaves the adapter before the request is sent.
			if (data.getStatus() == 0) {
				// 招募
				new ActionChooseDialog(getActivity()).setTitle(R.string.operate)
				.addItem(R.string.cancel_recruit, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mAdapter.removeItem(data);
						// 取消招募
						ActionApi.quitCreateSole(data.getPlayId(), mHandler);
					}
				}, true);
			} else {
				new ActionChooseDialog(getActivity()).setTitle(R.string.operate)
				.addItem(R.string.delete_ac, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mAdapter.removeItem(data);
						// 删除作品
						ActionApi.hidemeuserplay(data.getPlayId(), mHandler);
					}
				}, true);
			}
		} 
	}
	
	@Override
	protected void addEmptyFooterForMine() {
		
		// Minimum height = screen height - header_height - 1.5 × height_l; e.g. 1920 - 600 - 150 =
		// 1170 when height_l is 100.
		emptyview = LayoutInflater.from(getActivity()).inflate(R.layout.empty_footer, null);
		int screen_height = ActionCache.getInstance().getScreenHeight();
		int min_height = (int)getResources().getDimension(R.dimen.height_l);
		emptyview.setMinimumHeight(screen_height - header_height - (int)(1.5*min_height));
		// Added only if no footer is present yet.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(emptyview);
		}
	}
	
	/**
	 * Receives callbacks from both category strips: scroll distances in onCallBack and a picked
	 * category in onCallBackData.
	 */
	public class MoveHandler extends AsynHttpHandler{
		private ActionHorizontalScrollView scrollView;
		private ActionHorizontalScrollView hor_scroll_view;
		public MoveHandler(ActionHorizontalScrollView scrollView, ActionHorizontalScrollView hor_scroll_view ) {
			this.scrollView = scrollView;
			this.hor_scroll_view = hor_scroll_view;
		}
		@Override
		public void onSuccess() {

		}

		@Override
		public void onFailure(int statusCode) {

		}

		@Override
		public void onCallBack(Object t) {
			// The value must be an Integer; both strips scroll by the same amount so that they
			// stay aligned.
			int distance = (Integer) t;
			scrollView.smoothScrollBy(distance, 0);
			hor_scroll_view.smoothScrollBy(distance, 0);
		}

		@Override
		public void onCallBackData(Object o) {
			CateGoryModel model = (CateGoryModel)o;
			// Reloads from page 1 and asks the list to return to top for the newly picked
			// category.
			currentCategory = model.getCatagoryid();
			mCurrentPage = 1;
			needToTop = true;
			// Records which strip the pick came from by its visibility: 1 while the floating strip
			// shows, 0 when it is GONE; INVISIBLE leaves the value unchanged.
			if (floadUi.getVisibility() == View.VISIBLE) {
				select_postion = 1;
			} else if (floadUi.getVisibility() == View.GONE){
				select_postion = 0;
			}
			
			getLatestData(currentCategory);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
