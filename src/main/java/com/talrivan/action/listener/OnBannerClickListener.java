/*
 * Opens a screen chosen by a banner's action when the banner is tapped. "h5" opens the web view
 * with the banner's URL and its description as the title, "action" opens the script choose screen
 * for the banner's id, and any other action does nothing.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.ActionWebViewActivity;
import com.talrivan.action.models.BannerModel;

public class OnBannerClickListener implements View.OnClickListener{

    /**
     * The model is fixed at construction, so a view rebound to another banner needs a new
     * listener.
     */
    private BannerModel model;
    private Context context;

    public OnBannerClickListener(Context context,BannerModel model){
           this.model = model;
           this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (model.getBanner_action()){
            case "h5" :
                //网页链接跳转
                Intent intent = null;
                intent = new Intent(context,ActionWebViewActivity.class);
                intent.putExtra("url",model.getParam_url());
                intent.putExtra("title",model.getBanner_desc());
                context.startActivity(intent);
                break;
            case "action":
                //剧本个体链接
                intent = new Intent(context,ActionChooseActivity.class);
                intent.putExtra("actionId",model.getParam_id());
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
