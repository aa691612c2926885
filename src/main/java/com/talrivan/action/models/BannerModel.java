/*
 * Parses one banner entry from JSON: its image URL, the link, action and numeric parameter used on
 * a tap, its index and its description. Each field is read from the JSON key of the same name, and
 * each is passed to setJO2Prop with its current value. Nothing here sorts or checks the entries,
 * so any ordering by banner_index happens elsewhere. No field gets a default of its own beyond
 * what setJO2Prop returns.
 */
package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

public class BannerModel extends BaseModel {
    private String param_url;//点击后要跳转的链接
    private String banner_img;//图片的url地址
    private int param_id;//跳转的参数
    private String banner_action;
    /**
     * Read from banner_index as given; this class does not use it.
     */
    private int banner_index;
    private String banner_desc;

    @Override
    public void initWithJsonObject(JSONObject jo) {
        param_url = setJO2Prop(jo, param_url, "param_url");
        banner_img = setJO2Prop(jo, banner_img, "banner_img");
        param_id = setJO2Prop(jo, param_id, "param_id");
        banner_action = setJO2Prop(jo, banner_action, "banner_action");
        banner_index = setJO2Prop(jo, banner_index, "banner_index");
        banner_desc = setJO2Prop(jo, banner_desc, "banner_desc");

    }

    public String getParam_url() {
        return param_url;
    }

    public void setParam_url(String param_url) {
        this.param_url = param_url;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public void setBanner_img(String banner_img) {
        this.banner_img = banner_img;
    }

    public int getParam_id() {
        return param_id;
    }

    public void setParam_id(int param_id) {
        this.param_id = param_id;
    }

    public String getBanner_action() {
        return banner_action;
    }

    public void setBanner_action(String banner_action) {
        this.banner_action = banner_action;
    }

    public int getBanner_index() {
        return banner_index;
    }

    public void setBanner_index(int banner_index) {
        this.banner_index = banner_index;
    }

    public String getBanner_desc() {
        return banner_desc;
    }

    public void setBanner_desc(String banner_desc) {
        this.banner_desc = banner_desc;
    }
}
