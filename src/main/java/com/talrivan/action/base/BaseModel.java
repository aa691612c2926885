/*
 * Base for JSON-backed models: subclasses implement initWithJsonObject and read each field through
 * a setJO2Prop overload. Each overload keeps the default passed in when the key is missing or
 * cannot be converted. setJO2List fills a list by cloning a prototype per array element, and
 * setJO2JO returns a nested object or an empty one.
 */
package com.talrivan.action.base;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel extends BaseRootModel {
	
	/**
	 * A fixed id keeps serialized instances readable while the class stays compatible.
	 */
	private static final long serialVersionUID = -4209308983102146377L;
	
	@Override
	public abstract void initWithJsonObject(JSONObject obj);
	
	
	/**
	 * set properties
	 * 
	 * @param jo
	 * @param property
	 * @param jsonKey
	 * @return property
	 */
	protected String setJO2Prop(JSONObject jo, String property, String jsonKey) {
		try {
			if (jo.has(jsonKey)) {
				// Literal backslash-n pairs become real newlines; for example, the five characters
				// a\nb become a, newline, b. The result is never null, because null becomes "".
				property = jo.getString(jsonKey).replace("\\n", "\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (property == null) {
			property = "";
		}
		return property;
	}
	/**
	 * set properties
	 * 
	 * @param jo
	 * @param property
	 * @param jsonKey
	 * @return property
	 */
	protected int setJO2Prop(JSONObject jo, int property, String jsonKey) {
		try {
			if (jo.has(jsonKey)) {
				// A key that is missing or cannot be converted keeps the passed default.
				property = jo.getInt(jsonKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return property;
	}
	/**
	 * set properties
	 * 
	 * @param jo
	 * @param property
	 * @param jsonKey
	 * @return property
	 */
	protected long setJO2Prop(JSONObject jo, long property, String jsonKey) {
		try {
			if (jo.has(jsonKey)) {
				property = jo.getLong(jsonKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return property;
	}
	/**
	 * set properties
	 * 
	 * @param jo
	 * @param property
	 * @param jsonKey
	 * @return property
	 */
	protected float setJO2Prop(JSONObject jo, float property, String jsonKey) {
		try {
			if (jo.has(jsonKey)) {
				// The double is narrowed to float, so precision beyond float range is lost.
				property = (float) jo.getDouble(jsonKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return property;
	}
	/**
	 * set properties
	 * 
	 * @param jo
	 * @param property
	 * @param jsonKey
	 * @return property
	 */
	protected boolean setJO2Prop(JSONObject jo, boolean property,
			String jsonKey) {
		try {
			if (jo.has(jsonKey)) {
				property = jo.getBoolean(jsonKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return property;
	}
	
	protected ArrayList setJO2List(JSONObject jo, ArrayList list,BaseModel object,
			String jsonKey) {
		// The passed list is cleared and refilled in place. An element is added only if no equal
		// element is already in the list. A failure stops the loop and leaves the elements parsed
		// so far.
		list.clear();
		try {
			if (jo.has(jsonKey)) {
				JSONArray ja = jo.getJSONArray(jsonKey);
				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						BaseModel bm = (BaseModel) object.clone();
						bm.initWithJsonObject(ja.getJSONObject(i));
						if(!list.contains(bm)){
						    list.add(bm);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	protected JSONObject setJO2JO(JSONObject jo, String jsonKey) {
		// Returns an empty object, never null, when the key is missing or is not an object.
		JSONObject obj = new JSONObject();
		try {
			if (jo.has(jsonKey)) {
				obj = jo.getJSONObject(jsonKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj == null) {
			obj = new JSONObject();
		}
		return obj;
	}
}
