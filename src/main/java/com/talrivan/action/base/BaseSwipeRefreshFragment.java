/*
 * Base fragment for a paged, pull-to-refresh list. onCreate builds the adapter and footer, and
 * onViewCreated binds the views, wires the list, then calls requestData and requestCacheData.
 * Replies come back through mHandler, which converts them with getDatas (or getCacheDatas for the
 * plain callback) and feeds loadDataSuccess. That method replaces the rows on page 1 and appends
 * on later pages, marks the list full when a page is shorter than getDataSize, and shows the empty
 * tip when nothing is listed. Scrolling the footer into view raises mCurrentPage and requests the
 * next page, and a failed load-more rolls it back; mState, dataState and mCurrentPage carry this
 * state between the paths.
 */
package com.talrivan.action.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.widget.ActionHorizontalScrollView;
import com.talrivan.action.widget.TipInfoLayout;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class BaseSwipeRefreshFragment<T extends BaseModel> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * 没有Data状态
	 */
	public static final int MESSAGE_STATE_EMPTY = 0;
	/**
	 * 加载全部Data
	 */
	public static final int MESSAGE_STATE_FULL = 2;
	/**
	 * Values for mState and dataState; mState is STATE_LOADING only while a next page is being
	 * requested.
	 */
	static final int STATE_NONE = -1;
	static final int STATE_LOADING = 0;
	static final int STATE_LOADED = 1;
	public static final int LISTVIEW_ACTION_NONE = -1;
	/**
	 * Of these, only LISTVIEW_ACTION_REFRESH is checked, in onViewCreated, to show the spinner
	 * before the first request.
	 */
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;
	/**
	 * When set, the next successful request jumps to select_postion and clears the flag.
	 */
	public boolean needToTop;
	protected SwipeRefreshLayout swiperefreshlayout;
	protected LinearLayout rootView;
	protected ObservableListView mListView;
	protected CommonAdapter<T> mAdapter;
	protected TipInfoLayout mTipInfo;

	protected ActionHorizontalScrollView scrollView;
	protected MovieLayout category_choose;
	protected LinearLayout floadUi;
	protected int header_height;

	private int mState = STATE_NONE;
	private int mListViewAction = LISTVIEW_ACTION_NONE;
	/**
	 * MESSAGE_STATE_FULL once a page came back shorter than getDataSize, otherwise STATE_NONE;
	 * while full, reaching the footer requests nothing.
	 */
	private int dataState = STATE_NONE;
	/**
	 * 1-based; page 1 makes loadDataSuccess clear the adapter before adding, and higher pages
	 * append.
	 */
	protected int mCurrentPage = 1;

	/**
	 * True until the first onSuccess; while true, or while the adapter is empty, onStart shows the
	 * loading tip.
	 */
	private boolean isFirst = true;

	/**
	 * When true, results go to sortData instead of the adapter, and onSuccess skips setOkLoad.
	 */
	protected boolean needSort = false;
	/**
	 * Read in setupListView, so it must be set by then; load-more looks for this footer among the
	 * list's rows.
	 */
	protected boolean needFootView = false;
	protected int select_postion = 0;
	/**
	 * -1 makes an empty result show the full-screen tip; any other value calls
	 * addEmptyFooterForMine instead.
	 */
	protected int currentCategory = -1; //默认为-1
	protected View mFooterView;
	private View mFooterProgressBar;
	private TextView mFooterTextView;

	public BaseSwipeRefreshFragment() {
	}

	@Override
	protected int setContentView() {
		return R.layout.base_swipe_list_fragment;
	}

	/**
	 * Hides the tip, shows the list and stops the spinner; setting STATE_LOADED also lets
	 * load-more fire again.
	 */
	public void setOkLoad() {
		if (mTipInfo != null) {
			mTipInfo.setHiden();
		}
		if (swiperefreshlayout != null) {
			swiperefreshlayout.setVisibility(View.VISIBLE);
		}
		setSwipeRefreshLoadedState();
		mState = STATE_LOADED;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here, before onViewCreated, because setupListView attaches both the adapter and
		// the footer.
		mAdapter = getAdapter();
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		mFooterProgressBar = mFooterView.findViewById(R.id.listview_foot_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.listview_foot_more);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		setupListView();
		if (mListViewAction == LISTVIEW_ACTION_REFRESH) {
			setSwipeRefreshLoadingState();
		}
		requestData();
		requestCacheData();
	}

	protected void requestCacheData() {
	}

	protected void initView(View view) {
		swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
		mListView = (ObservableListView) view.findViewById(R.id.listview);
		swiperefreshlayout.setOnRefreshListener(this);
		swiperefreshlayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
				R.color.swiperefresh_color3, R.color.swiperefresh_color4);

		mTipInfo = (TipInfoLayout) view.findViewById(R.id.tip_info);
		// A retry reuses the current mCurrentPage.
		mTipInfo.setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * 配置ListView的属性. 主要是onScrollListener等
	 */
	protected void setupListView() {
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// Footer and headers are added before setAdapter, since older ListView releases reject
		// them afterwards.
		if (needFootView) {
			mListView.addFooterView(mFooterView);
		}
		addHeaderView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
	}

	// 判断是否具有搜索功能
	protected boolean hasSearch() {
		return false;
	}

	/**
	 * 可重写该方法，添加自定义头部
	 */
	protected void addHeaderView() {
		if (hasSearch()) {
			showSearchView();
		}
	}

	protected int getUserId()
	{
		return 0;
	}

	/**
	 * showSearchView
	 */
	private void showSearchView() {
		final ActionUtils actionUtils = new ActionUtils();
		// The root comes from the activity, not the fragment view, and is handed to
		// enterSearchMode on each tap.
		rootView = (LinearLayout) getActivity().findViewById(R.id.root_view);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, null, false);
		LinearLayout search_bar_layout = (LinearLayout) view.findViewById(R.id.search_bar_layout);
		search_bar_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionUtils.enterSearchMode(rootView, getActivity(), getUserId());
			}
		});
		mListView.addHeaderView(view);
	}

	protected abstract void requestData();

	/**
	 * 拿到Data
	 *
	 * @param object
	 * @return
	 */
	protected abstract List<T> getDatas(Object object);

	protected List<T> getCacheDatas(Object object) {
		return null;
	}

	/**
	 * 正常加载完成之后的一些Refresh
	 */
	protected void refreshUI() {

	}

	protected AsynHttpHandler mHandler = new AsynHttpHandler() {
		@Override
		public void onStart() {
			if (mAdapter != null) {
				// The tip covers only a first load or an empty list, so refreshing a filled list
				// keeps its rows visible.
				if (isFirst || mAdapter.getCount() == 0) {
					if (mTipInfo != null) {
						mTipInfo.setLoading();
					}

				}
			}
		}

		@Override
		public void onCallBackArray(JSONArray object) {
			loadDataSuccess(getDatas(object));
			refreshUI();

		}

		@Override
		public void onCallBackOb(JSONObject object) {
			loadDataSuccess(getDatas(object));
			refreshUI();
		}

		@Override
		public void onCallBackResultList(HashMap<String, Object> mapResult) {
			loadDataSuccess(getDatas(mapResult));
			refreshUI();
		}

		@Override
		public void onCallBack(Object object) {
			// Cached rows fill the list but skip refreshUI.
			loadDataSuccess(getCacheDatas(object));
		}

		@Override
		public void onSuccess() {
			if (needToTop && mListView != null) {
				// The jump runs 100 ms later on the list's queue; the flag is cleared at once, so
				// a request scrolls once.
				mListView.postDelayed(new Runnable() {
					public void run() {
						mListView.setSelection(select_postion);
					}
				}, 100);
				needToTop = false;
			}
			isFirst = false;
			// With needSort, the tip, spinner and mState are left to the subclass through
			// setOkLoad.
			if (!needSort) {
				setOkLoad();
			}
		}

		@Override
		public void onFinish() {
			// isAdded keeps getActivity from being null here; only a DramasDetailsActivity host
			// has its own spinner stopped.
			if (isAdded() && getActivity() instanceof DramasDetailsActivity) {
				DramasDetailsActivity activity = (DramasDetailsActivity) getActivity();
				if (activity.refreshLayout != null) {
					activity.refreshLayout.setRefreshing(false);
				}
			}
		}

		@Override
		public void onFailure(int arg0) {
			// A failed load-more: the next scroll to the footer asks for the same page again.
			if (mState == STATE_LOADING) {
				// Example: page 2 was loaded and a footer scroll set 3 and STATE_LOADING; this
				// restores 2 and STATE_LOADED, so onScrollStateChanged stops returning early.
				mCurrentPage--;
				mState = STATE_LOADED;
				setFooterLoadingState(false);
			}
			setSwipeRefreshLoadedState();
			if (mTipInfo != null) {
				mTipInfo.setLoadError();
			}
		}
	};

	/**
	 * 请求数据成功的回调
	 *
	 * @param resultList
	 */
	public void loadDataSuccess(List<T> resultList) {
		// A null list changes nothing: footer, tip and adapter stay as they were.
		if (resultList != null) {
			int dataCount = 0;
			// 判断是否加载全部
			if (resultList.size() < getDataSize()) {
				dataState = MESSAGE_STATE_FULL;
				setFooterFullState(false);
			} else {
				dataState = STATE_NONE;
				setFooterLoadingState(false);
			}
			// 数据适配
			if (mAdapter != null) {
				if (needSort) {
					sortData(resultList);
					// Sorted replies count only this reply's rows, while the adapter path counts
					// every row held.
					dataCount = resultList.size();
				} else if (mAdapter != null) {
					if (mCurrentPage == 1) {
						mAdapter.clear();
					}
					mAdapter.addItem(resultList);
					dataCount = mAdapter.getCount();
				}
				//Empty
				if (dataCount == 0 && currentCategory == -1) {
					// The whole list is hidden and the tip is filled from getEmptyTip,
					// setTextVisible, getTopMargin and setEmptyImage.
					swiperefreshlayout.setVisibility(View.GONE);
					mTipInfo.setVisibility(View.VISIBLE);
					mTipInfo.setEmptyData(getEmptyTip());
					mTipInfo.setTextVisible(setTextVisible());
					mTipInfo.setEmptyImageLayoutParams(getTopMargin());
					mTipInfo.setEmptyImage(setEmptyImage());
				} else if (dataCount == 0 && currentCategory != -1) {
					addEmptyFooterForMine();
				} else {
					removeEmptyHeader();
				}
			}
		}
	}

	protected void removeEmptyHeader() {

	}

	protected int getTopMargin() {
		return 0;
	}

	protected boolean setTextVisible() {
		return true;
	}

	;

	protected void addEmptyFooterForMine() {

	}

	;

	/**
	 * 每次加载的个数
	 */
	protected int getDataSize() {
		// Page size used to decide whether more pages may exist.
		return 1000;
	}

	protected int setEmptyImage() {
		return 0;
	}

	/**
	 * 停止刷新
	 */
	void setSwipeRefreshLoadedState() {
		if (swiperefreshlayout != null) {
			swiperefreshlayout.setRefreshing(false);
			swiperefreshlayout.setEnabled(true);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Back to page 1, so the reply replaces the rows instead of appending.
		mCurrentPage = 1;
		requestData();
	}

	/**
	 * 下拉刷新
	 */

	void setSwipeRefreshLoadingState() {
		if (swiperefreshlayout != null) {
			// Disabling the layout blocks a second pull while one is running;
			// setSwipeRefreshLoadedState reverses both steps.
			swiperefreshlayout.setRefreshing(true);
			swiperefreshlayout.setEnabled(false);
		}
	}

	/**
	 * 加载全部后的底部状态
	 */

	void setFooterFullState(boolean isEmpty) {
		if (mFooterView != null) {
			mFooterProgressBar.setVisibility(View.GONE);
			// loadDataSuccess passes false, which hides both the progress bar and the text.
			if (isEmpty) {
				mFooterTextView.setVisibility(View.VISIBLE);
				mFooterTextView.setText(R.string.load_full);
			} else {
				mFooterTextView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 加载当中
	 *
	 * @param showState 是否显示
	 */
	void setFooterLoadingState(boolean showState) {
		if (mFooterView != null) {
			if (showState) {
				mFooterProgressBar.setVisibility(View.VISIBLE);
				mFooterTextView.setVisibility(View.VISIBLE);
				mFooterTextView.setText(R.string.load_ing);
			} else {
				// INVISIBLE keeps the footer's height, unlike the GONE used by setFooterFullState.
				mFooterProgressBar.setVisibility(View.INVISIBLE);
				mFooterTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view != mFooterView) {
			@SuppressWarnings("unchecked")
			T data = (T) parent.getAdapter().getItem(position);
			if (data != null) {
				onItemClick(position, data);

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter's scroll flag is on while the list is touched or flinging; idle and touch
		// changes redraw the rows.
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				mAdapter.setScrollState(false);
				mAdapter.notifyDataSetChanged();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setScrollState(true);
				mAdapter.notifyDataSetChanged();
				break;

			case SCROLL_STATE_FLING:
				mAdapter.setScrollState(true);
				break;
		}
		if (mAdapter != null) {
			if (mAdapter.getCount() == 0) {
				return;
			}
			// No load-more on an empty list, when all data is in, or while a page is already
			// loading.
			if (dataState == MESSAGE_STATE_FULL || dataState == MESSAGE_STATE_EMPTY || mState == STATE_LOADING) {
				return;
			}
			boolean loadMore = false;
			try {
				// Fires on any scroll-state change while the footer is the last visible row; a
				// failed lookup counts as not there.
				loadMore = view.getPositionForView(mFooterView) == view.getLastVisiblePosition();
			} catch (Exception ignored) {
			}
			if (loadMore) {
				// Raised before requestData so the request reads the new page number.
				mCurrentPage++;
				mState = STATE_LOADING;
				setFooterLoadingState(true);
				requestData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem counts header views too.
		if (firstVisibleItem >= 1) {
			beginFloatUI();
		} else {
			endFloatUI();
		}
		floatUI(getScrollY());
	}

	public void floatUI(int y) {

	}

	/**
	 * 第一项滚出屏幕时调用
	 */
	protected void beginFloatUI() {

	}

	/**
	 * 第一项可见时调用
	 */
	protected void endFloatUI() {

	}

	public int getScrollY() {
		View c = mListView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int top = c.getTop();
		// Example: first visible row at position 3, 200 px tall, top at -50 gives 50 + 600 = 650
		// px; rows above are taken to share its height.
		return -top + firstVisiblePosition * c.getHeight();
	}

	protected void sortData(List<T> resultList) {

	}

	/**
	 * 处理数据为空时要显示的文字
	 *
	 * @return
	 */
	protected String getEmptyTip() {
		// getString needs an attached activity, so a detached fragment gets the fixed text
		// instead.
		if (getActivity() != null) {
			return getString(R.string.no_data);
		} else {
			return "暂无数据";
		}
	}

	public abstract void onItemClick(int position, T data);

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
		if (view != mFooterView) {
			@SuppressWarnings("unchecked")
			T data = (T) adapterView.getAdapter().getItem(position);
			if (data != null) {
				onItemLongClick(position, data);
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * 重写onItemLongClick
	 *
	 * @param positon list[postion]
	 * @param data    the data
	 */
	protected void onItemLongClick(int positon, T data) {

	}

	public abstract CommonAdapter<T> getAdapter();

	public void onHotDramasItemClick(DramaModel data, int oppUserid) {
		// Logs the click_hotrole analytics event before handing the item on.
		MobclickAgent.onEvent(getActivity(), "click_hotrole");
		onStoryItemClick(data, oppUserid);
	}


	public void handlerPullConfict(HorizontalScrollView hor_scroll) {

		hor_scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN://触摸手机屏幕开始，水平滚动view就禁止上下滚动
					case MotionEvent.ACTION_MOVE://滑动时，水平滚动view就禁止上下滚动并移动
					case MotionEvent.ACTION_SCROLL://滚轮滚动时，水平滚动view就禁止上下滚动
						// Pull-to-refresh is off while a finger drives the horizontal scroller and
						// comes back on when the gesture ends.
						swiperefreshlayout.setEnabled(false);
						break;

					case MotionEvent.ACTION_UP://触摸手机屏幕结束，水平滚动view就由能上下滚动
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						swiperefreshlayout.setEnabled(true);
						break;
				}
				// Returning false leaves the event to the scroll view; the listener only toggles
				// the refresh layout.
				return false;
			}
		});

	}
}
