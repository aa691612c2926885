/*
 * Builds the mixed home page list from one response map. It adds a hot-dramas row, a hot-actors
 * row, one row per recommended category in sorted order, then banner rows at positions derived
 * from each banner's index. DramaNewAdapter renders these MainPageModel rows by type and is given
 * this fragment. Its inner adapters are reset each time new data is parsed.
 */
package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.DramaNewAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.BannerModel;
import com.talrivan.action.models.DramaCataGoryModel;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.models.MainPageModel;
import com.talrivan.action.utils.ActionSortByIndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DramasNewFragment extends
		BaseSwipeRefreshFragment<MainPageModel> {

	@Override
	protected List<MainPageModel> getDatas(Object object) {
		List<MainPageModel> models = new ArrayList<MainPageModel>();

		// The object must map the four response keys read below to JSON arrays.
		@SuppressWarnings("unchecked")
		HashMap<String, JSONArray> hashMap = (HashMap<String, JSONArray>) object;
		// 热门剧本
		JSONArray dramas = hashMap.get("recommendactions");
		List<ActionChooseModel> actionChooseModels = parseList(dramas, new ActionChooseModel());
		MainPageModel mainPageModel = new MainPageModel();
		mainPageModel.setType(MainPageModel.Type.HOT_DRAMAS);
		mainPageModel.setHot_dramas(actionChooseModels);
		models.add(mainPageModel);

		// 热门演出者
		JSONArray actors = hashMap.get("recommendroleplays");
		List<DramaModel> dramaModels = parseList(actors, new DramaModel());
		MainPageModel mainPageModel2 = new MainPageModel();
		mainPageModel2.setType(MainPageModel.Type.HOT_ACTORS);
		mainPageModel2.setHot_actors(dramaModels);
		models.add(mainPageModel2);
		
		// 推荐栏目
		JSONArray categories = hashMap.get("recommendcatagories");
		List<DramaCataGoryModel> dramaCataGoryModels = parseList(categories, new DramaCataGoryModel());
		ActionSortByIndexUtil comparator = new ActionSortByIndexUtil();
		try{
			// Sets the JVM-wide property that makes array sorting use the legacy merge sort for
			// this and later sorts in the process, then sorts by ActionSortByIndexUtil. An
			// exception is printed, and the loop below still runs over the list.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
			Collections.sort(dramaCataGoryModels, comparator);
		}catch(Exception e){
			e.printStackTrace();
		}
		for (DramaCataGoryModel dramaCataGoryModel : dramaCataGoryModels) {
			MainPageModel mainPageModel3 = new MainPageModel();
			mainPageModel3.setType(MainPageModel.Type.RECOMMEND_CATAGORY);
			mainPageModel3.setDramaCataGoryModel(dramaCataGoryModel);
			models.add(mainPageModel3);
		}
		
		// banner
		JSONArray banners = hashMap.get("homebanners"); 
		List<BannerModel> bannerModels = parseList(banners, new BannerModel());
		for (int i = 0; i < bannerModels.size(); i++) {
			BannerModel bannerModel = bannerModels.get(i);
			MainPageModel mainPageModel4 = new MainPageModel();
			mainPageModel4.setType(MainPageModel.Type.BANNER);
			mainPageModel4.setBannerModel(bannerModel);
			// The rules are checked in order. An index at or past the current size appends, 0 goes
			// first, and 1 always goes to position 3. For example, [dramas, actors, cat1, cat2]
			// becomes [dramas, actors, cat1, banner, cat2], but after an index-0 banner it lands
			// before cat1.
			if(bannerModel.getBanner_index() >= models.size()){
				models.add(models.size(), mainPageModel4);
			}else if(bannerModel.getBanner_index() == 0){
				models.add(bannerModel.getBanner_index(), mainPageModel4);
			}else if(bannerModel.getBanner_index() == 1){
				models.add(3, mainPageModel4);
			}else{
				// Other indexes are shifted by i + 1 for earlier banners. For example, index 4 as
				// the third banner (i = 2) lands at position 7; a position past the end appends.
				models.add(Math.min(bannerModel.getBanner_index() + i + 1, models.size()), mainPageModel4);
			}
		}
		// The reset is skipped while no adapter is set.
		if(mAdapter != null){
			DramaNewAdapter adapter = (DramaNewAdapter) mAdapter;
			adapter.resetAllAadapters();
		}
		return models;
	}

	@Override
	public CommonAdapter<MainPageModel> getAdapter() {
		return new DramaNewAdapter(getActivity(), R.layout.dramas_item,this);
	}

	@Override
	protected void requestData() {
		ActionApi.getMainPageDatas(mHandler);
	}

	@Override
	public void onItemClick(int position, MainPageModel data) {
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void setupListView() {
		super.setupListView();
		mListView.setVerticalScrollBarEnabled(false);
	}
	
	@Override
	protected boolean hasSearch() {
		return true;
	}
}
