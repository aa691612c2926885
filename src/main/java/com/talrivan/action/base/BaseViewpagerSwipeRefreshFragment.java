/*
 * Base fragment for a screen of category pages in a ViewPager, with a horizontal tab strip above
 * it. onViewCreated binds the views, optionally inserts a search bar, then calls the subclass's
 * requestData. Results come back through mHandler, which converts each payload with getDatas or
 * getCacheDatas and hands the list to loadDataSuccess. That method rebuilds the page and tab
 * adapters and restores currenIndex. A page listener keeps currenIndex, the strip's scroll
 * position and the checked tab in step, and onRefresh simply requests the data again.
 */
package com.talrivan.action.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CateGoryTextItemAdapter;
import com.talrivan.action.adapters.CategoryFragmentPagerAdapter;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上下拉刷新
 */
public abstract class BaseViewpagerSwipeRefreshFragment<T extends BaseModel>
		extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	protected LinearLayout scrollview_root;
	protected MovieLayout cateGory_tab;
	protected HorizontalScrollView horizontalScrollView;

	protected ViewPager viewPager;

	public static final int LISTVIEW_ACTION_NONE = -1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;

	/**
	 * Only onViewCreated reads this: when it equals LISTVIEW_ACTION_REFRESH, the loading state is
	 * set before the request goes out.
	 */
	private int mListViewAction = LISTVIEW_ACTION_NONE;
	
	protected CategoryFragmentPagerAdapter pagerAdapter ;
	protected CateGoryTextItemAdapter cateGoryTextItemAdapter ;
	/**
	 * Selected page and tab index. It survives reloads, so each rebuilt adapter reopens the same
	 * page; onPageSelected overwrites it.
	 */
	protected int currenIndex = 0;

	/**
	 * onStart, onFinish and onFailure do nothing, so a failed request leaves the previously built
	 * pages in place.
	 */
	protected AsynHttpHandler mHandler = new AsynHttpHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFailure(int statusCode) {
		}
		
		@Override
		public void onCallBack(Object object) {
			// Cached lists arrive here rather than through getDatas, so a subclass that serves
			// cached data must override getCacheDatas.
			loadDataSuccess(getCacheDatas(object));
		}

		@Override
		public void onCallBackOb(JSONObject object) {
			loadDataSuccess(getDatas(object));
		}

		@Override
		public void onCallBackArray(JSONArray object) {
			loadDataSuccess(getDatas(object));
		}
		
		@Override
		public void onCallBackResultList( HashMap<String , Object> mapResult ){
			loadDataSuccess(getDatas(mapResult));
		}
		
		@Override
		public void onSuccess() {
			setSwipeRefreshLoadedState();
		}
	};
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	protected List<T> getCacheDatas(Object object) {
		return null;
	};

	/**
	 * Override to return true to have addHeaderView insert the search bar above the tabs.
	 */
	protected boolean hasSearch() {
		return false;
	}

	@Override
	protected int setContentView() {
		return R.layout.base_viewpager_fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Views must be bound before setupListView, because the search bar is added to
	 * scrollview_root. requestData comes last so the views exist when results arrive.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		setupListView();

		if (mListViewAction == LISTVIEW_ACTION_REFRESH) {
			setSwipeRefreshLoadingState();
		}
		requestData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子 FragmentManager，避免分离后继续复用
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// A missing field or denied access becomes a RuntimeException thrown from onDetach.
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	void setSwipeRefreshLoadingState() {

	}

	void setSwipeRefreshLoadedState() {

	}

	/**
	 * These IDs must exist in the layout returned by setContentView.
	 */
	protected void initView(View view) {
		scrollview_root = (LinearLayout) view.findViewById(R.id.scrollview_root);
		viewPager = (ViewPager) view.findViewById(R.id.category_viewpager);
		cateGory_tab = (MovieLayout) view.findViewById(R.id.category_choose);
		horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hor_scroll_view);
	}

	protected void setupListView() {
		addHeaderView();
	}

	protected abstract void requestData();
	
	protected abstract List<T> getDatas(Object object);
	
	protected abstract Fragment[] getFragmentArray( List<T> list );

	protected int getUserId() {
		return 0;
	}

	protected void addHeaderView() {
		if (hasSearch()) {
			showSearchView();
		}
	}

	/**
	 * The bar is added at index 0 of scrollview_root, so it sits above the tab strip. A click
	 * opens search mode on the activity's root_view, using getUserId (0 unless overridden).
	 */
	private void showSearchView() {
		final ActionUtils actionUtils = new ActionUtils();
		final LinearLayout rootView = (LinearLayout) getActivity()
				.findViewById(R.id.root_view);
		View search_bar = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_bar, null, false);
		LinearLayout search_bar_layout = (LinearLayout) search_bar
				.findViewById(R.id.search_bar_layout);
		search_bar_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionUtils.enterSearchMode(rootView, getActivity(),
						getUserId());
			}
		});

		scrollview_root.addView(search_bar, 0);
	}

	/**
	 * @desc load data success.
	 */
	public void loadDataSuccess(List<T> list) {
		// Results can arrive after the fragment has detached; skipping them then avoids using the
		// child fragment manager and views.
		if (getActivity() != null) {
			pagerAdapter = new CategoryFragmentPagerAdapter(getChildFragmentManager(), getFragmentArray(list) );
			viewPager.setAdapter(pagerAdapter);
			
			cateGoryTextItemAdapter = new CateGoryTextItemAdapter(getActivity(), R.layout.item_category_text);
			// Every element of the list must be a CateGoryModel, because the tab adapter takes the
			// same list as the pages.
			cateGoryTextItemAdapter.addItem((List<CateGoryModel>) list);
			
			cateGory_tab.setCateGoryAdapter(cateGoryTextItemAdapter, viewPager, null, currenIndex, null);
			viewPager.setCurrentItem(currenIndex);
			// Posted so that tab widths are measured first. For example, with currenIndex 4, the
			// strip scrolls right by the width of tab 4.
			if (currenIndex>=3) {
				horizontalScrollView.post(new Runnable() {
					@Override
					public void run() {
						horizontalScrollView.smoothScrollBy(cateGory_tab.getChildAt(currenIndex).getWidth(), 0);
					}
				});
			}
			// The previous load's listener goes, so each page change runs once.
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) {
					// currenIndex still holds the old page here. Moving forward from 3 to 4
					// scrolls right by tab 3's width, and moving back from 2 to 1 scrolls left by
					// tab 2's width. Moves forward from below 3 do not scroll, and neither do
					// moves back from above 3.
					if ( currenIndex <= position) {
						if (currenIndex>=3) {
							horizontalScrollView.smoothScrollBy(cateGory_tab.getChildAt(currenIndex).getWidth(), 0);
						}
					} else {
						if (currenIndex<=3) {
							horizontalScrollView.smoothScrollBy(-cateGory_tab.getChildAt(currenIndex).getWidth(), 0);
						}
					}
					currenIndex = position;
					updateCateText(position);
				}
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Stops enclosing views from intercepting the touch while the pager is being
					// swiped.
					viewPager.getParent().requestDisallowInterceptTouchEvent(true);
				}
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}
	
	/**
	 * Only the tab at position is marked checked. The adapter is then set again so the strip
	 * redraws; currenIndex already equals position at this point.
	 */
	private void updateCateText( int position ){
		List<CateGoryModel> cateGoryModels = cateGoryTextItemAdapter.getDatas();
		for (int j = 0; j < cateGoryModels.size(); j++) {
			CateGoryModel goryModel = cateGoryModels.get(j);
			if (j == position ) {
				goryModel.setChecked(true);
			} else {
				goryModel.setChecked(false);
			}
		}
		cateGory_tab.setCateGoryAdapter(cateGoryTextItemAdapter, viewPager, null, currenIndex, null);
	}

	@Override
	public void onRefresh() {
		requestData();
	}
}
