/*
 * Pager adapter for the first-run guide: each page shows a drawable resource id taken from the
 * list, and only the last page shows a button that starts login. login sends the device id to
 * ActionApi.openLogin while the host BaseActivity shows progress. A JSON reply is saved to
 * ActionCache and opens MainActivity, while a 404 opens FillActorInfoActivity; both paths clear
 * the first-open flag and finish the activity.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talrivan.action.R;
import com.talrivan.action.activities.FillActorInfoActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.base.BasicPagerAdapter;
import com.talrivan.action.cache.ActionCache;

import java.util.List;

import org.json.JSONObject;

public class GuidePageAdapter extends BasicPagerAdapter{
	public GuidePageAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.guide_item_image, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.guide_item_image);
		Button btn = (Button) view.findViewById(R.id.guide_item_btn);
		// Only the last index shows the button; with 3 images, that is page 2.
		if (position == list.size() - 1) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		// List elements must be Integer resource ids, or this cast fails.
		imageView.setImageResource((Integer) list.get(position));
		container.addView(view);
		return view;
	}

	private void login(){
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String divid = tm.getDeviceId();
		// mContext must be a BaseActivity, since the callbacks show and hide its progress and
		// finish it.
		final BaseActivity activity = (BaseActivity) mContext;
		ActionApi.openLogin(divid, new AsynHttpHandler() {
			@Override
			public void onStart() {
				activity.showProgress();
			}
			@Override
			public void onSuccess() {

			}

			@Override
			public void onCallBackOb(JSONObject jsonObject) {
				activity.hideProgress();
				ActionCache.getInstance().saveIMUandP(jsonObject);
				ActionCache.getInstance().setFirstOpenApp(false);
				Intent intent = new Intent(mContext,MainActivity.class);
				mContext.startActivity(intent);
				activity.finish();
			}

			@Override
			public void onFinish() {
				activity.hideProgress();
			}

			// Errors other than 404 leave the guide open.
			@Override
			public void onFailure(int errorCode) {
				// 404: no account for this device yet
				if (errorCode == 404) {
					Intent intent = new Intent(mContext, FillActorInfoActivity.class);
					mContext.startActivity(intent);
					activity.finish();
					ActionCache.getInstance().setFirstOpenApp(false);
				}
			}
		});
	}
}
