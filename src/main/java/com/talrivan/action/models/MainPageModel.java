/*
 * Carries one section of the main page, marked by a Type value, together with the data that
 * section needs: a banner, a hot drama list, a hot actor list or a recommended category.
 * initWithJsonObject is empty, so every field is set only through the setters. Fields that a
 * section does not use stay null.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import java.util.List;

import org.json.JSONObject;

public class MainPageModel extends BaseModel{
	public enum Type {
		BANNER,
		HOT_DRAMAS,
		HOT_ACTORS,
		RECOMMEND_CATAGORY
	}

	// Type
	private Type type;

	// Drama Hot Actors
	private List<DramaModel> hot_actors;

	// Drama Hot Dramas
	private List<ActionChooseModel> hot_dramas;

	// Drama Banner
	private BannerModel bannerModel;

	// Recommend Category
	private DramaCataGoryModel dramaCataGoryModel;

	@Override
	public void initWithJsonObject(JSONObject jo) {
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public List<DramaModel> getHot_actors() {
		return hot_actors;
	}

	public void setHot_actors(List<DramaModel> hot_actors) {
		this.hot_actors = hot_actors;
	}

	public List<ActionChooseModel> getHot_dramas() {
		return hot_dramas;
	}

	public void setHot_dramas(List<ActionChooseModel> hot_dramas) {
		this.hot_dramas = hot_dramas;
	}

	public BannerModel getBannerModel() {
		return bannerModel;
	}

	public void setBannerModel(BannerModel bannerModel) {
		this.bannerModel = bannerModel;
	}

	public DramaCataGoryModel getDramaCataGoryModel() {
		return dramaCataGoryModel;
	}

	public void setDramaCataGoryModel(DramaCataGoryModel dramaCataGoryModel) {
		this.dramaCataGoryModel = dramaCataGoryModel;
	}

}
