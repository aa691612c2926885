/*
 * Base fragment for a list screen that loads without paging. Once the view exists it binds the
 * root layout and list, lets a subclass add a header, then asks the subclass to request data. The
 * shared handler turns each JSON object or array reply into model data through the matching
 * getDatas overload and passes it to the matching refreshUi overload. When a request finishes, the
 * handler stops the refresh spinner. Pulling to refresh repeats requestData. The defaults of
 * getDatas return null and refreshUi does nothing, so subclasses supply both halves.
 */
package com.talrivan.action.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.api.AsynHttpHandler;

import java.util.List;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class BaseNotListSwipeFragment<T extends BaseModel> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {


	/**
	 * initView here does not assign it, and setSwipeRefreshLoadedState does nothing while it is
	 * null.
	 */
	protected SwipeRefreshLayout refreshLayout;
	protected ObservableListView listview;
	protected LinearLayout rootView;


	public BaseNotListSwipeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are bound before the header and the request, because both of those steps work on
		// listview.
		initView(view);
		addHeaderView();
		requestData();
	}

	protected void initView(View view) {
		rootView = (LinearLayout) view.findViewById(R.id.rootView);
		listview = (ObservableListView) view.findViewById(R.id.listview);
	}

	public void addHeaderView() {

	}

	protected abstract void requestData();

	@Override
	public void onRefresh() {
		requestData();
	}


	protected AsynHttpHandler mHandler = new AsynHttpHandler() {
		@Override
		public void onStart() {
		}

		@Override
		public void onCallBackOb(JSONObject object) {
			// Object replies go to the single-item overloads; with the defaults, null reaches a
			// refreshUi that ignores it.
			refreshUi(getDatas(object));
		}

		@Override
		public void onCallBackArray(JSONArray object) {
			refreshUi(getDatas(object));
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onFinish() {
			// This is the only reaction to the end of a request here; onFailure and onSuccess
			// leave the UI alone.
			setSwipeRefreshLoadedState();
		}

		@Override
		public void onFailure(int arg0) {
		}


	};

	protected void refreshUi(T datas) {

	}

	protected void refreshUi(List<T> datas) {

	}

	protected T getDatas(JSONObject object) {
		return null;
	}

	protected List<T> getDatas(JSONArray object) {
		return null;
	}

	/**
	 * 停止刷新
	 */
	void setSwipeRefreshLoadedState() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
		}
	}
}
