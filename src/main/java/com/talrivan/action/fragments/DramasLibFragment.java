/*
 * Builds the category tabs of the drama library. requestData loads all categories, getDatas parses
 * them and puts a synthetic "recommend" category with id 0 first, and getFragmentArray makes one
 * DramasLibraryFragment per category carrying its id. An id of 0 makes the page fragment load all
 * actions instead of one category. When the host DramaLibraryActivity names a category, the
 * matching tab is checked and its index stored in currenIndex.
 */
package com.talrivan.action.fragments;

import android.support.v4.app.Fragment;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseViewpagerSwipeRefreshFragment;
import com.talrivan.action.models.CateGoryModel;

import java.util.List;

import org.json.JSONArray;

public class DramasLibFragment extends
		BaseViewpagerSwipeRefreshFragment<CateGoryModel> {

	@Override
	protected Fragment[] getFragmentArray(List<CateGoryModel> name_list) {
		DramasLibraryFragment[] list = new DramasLibraryFragment[name_list.size()];
		for (int i = 0; i < name_list.size(); i++) {
			CateGoryModel model = name_list.get(i);
			DramasLibraryFragment fragment = new DramasLibraryFragment();
			fragment.cateGoryId = model.getCatagoryid();
			list[i] = fragment;
		}
		return list;
	}

	@Override
	protected boolean hasSearch() {
		return true;
	}
	
	@Override
	protected List<CateGoryModel> getDatas(Object object) {
		JSONArray array = (JSONArray) object;
		List<CateGoryModel> models = parseList(array, new CateGoryModel());
		CateGoryModel cateGoryModel = new CateGoryModel();
		cateGoryModel.setChecked(true);
		cateGoryModel.setCatagoryid(0);
		// The label is set only while attached; otherwise the recommend tab has no name.
		if(isAdded()){
			cateGoryModel.setName(getString(R.string.recommend));
		}
		models.add(0, cateGoryModel);
		DramaLibraryActivity activity = (DramaLibraryActivity) getActivity();
		if(activity != null){
			// With category_id 0 the recommend tab stays checked. Otherwise every tab's checked
			// state is rewritten: tabs [0, 5, 9] with category_id 9 check only the last and set
			// currenIndex to 2. With no match, no tab is checked and currenIndex keeps its value.
			if(activity.category_id != 0){
				for (int i = 0; i < models.size(); i++) {
					CateGoryModel goryModel = models.get(i);
					if(activity.category_id == goryModel.getCatagoryid()){
						currenIndex = i;
						goryModel.setChecked(true);
					}else{
						goryModel.setChecked(false);
					}
				}
			}
		}
		return models;
	}

	@Override
	protected int getUserId() {
		// Falls back to the base user id while detached.
		if(isAdded()){
			DramaLibraryActivity activity = (DramaLibraryActivity) getActivity();
			return activity.userid;
		}
		return super.getUserId();
	}
	
	@Override
	protected void requestData() {
		ActionApi.getAllCategories(mHandler);
	}
	

}
