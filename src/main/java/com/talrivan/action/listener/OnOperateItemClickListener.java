/*
 * Starts one of three ways to set up a script from a menu list, logging an analytics event through
 * MobclickAgent before opening each screen. Position 0 opens the drama library with "post" set to
 * true, 1 opens random actor matching and 2 opens friend sharing; any other position does nothing.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talrivan.action.activities.ActionShareActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.MatchActorActivity;
import com.umeng.analytics.MobclickAgent;

public class OnOperateItemClickListener implements AdapterView.OnItemClickListener{

	private Context context;
	
	public OnOperateItemClickListener(Context context){
		   this.context = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id){
		switch(position){
		case 0://招募演员
			//友盟事件统计
			MobclickAgent.onEvent(context, "click_build_recruit");
			Intent intent = new Intent(context,DramaLibraryActivity.class);
			intent.putExtra("post",true);
			context.startActivity(intent);
			break;
		case 1://随机匹配
            MobclickAgent.onEvent(context, "click_build_random");
			intent = new Intent(context,MatchActorActivity.class);
			context.startActivity(intent);
			break;
		case 2://邀请好友
		    MobclickAgent.onEvent(context, "click_build_friend");
			intent = new Intent(context,ActionShareActivity.class);
			context.startActivity(intent);
			break;
		}
		
	}
}
