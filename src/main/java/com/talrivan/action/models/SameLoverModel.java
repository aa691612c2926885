/*
 * Parses like MineModel but treats two instances with the same user id as equal, and defers to
 * MineModel's equals otherwise.
 */
package com.talrivan.action.models;

import org.json.JSONObject;

public class SameLoverModel extends MineModel {
	@Override
	public void initWithJsonObject(JSONObject jo) {
		super.initWithJsonObject(jo);
	}

	@Override
	public boolean equals(Object o) {
		SameLoverModel sameLoverModel = (SameLoverModel) o;
		if (this.getUserId() == sameLoverModel.getUserId()) {
			return true;
		}
		return super.equals(o);
	}
}
