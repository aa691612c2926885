/*
 * Splash screen that decides where the app goes after a two-second pause. It starts push
 * initialization, then opens the guide page, or MainActivity when an IM user name is cached.
 * Otherwise it logs in with a device id and opens MainActivity on success or FillActorInfoActivity
 * on failure.
 */
package com.talrivan.action.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class AppStartActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is not at the root of its task, other activities already sit below
		// it, so it closes instead of repeating startup.
		if(!isTaskRoot()){
			finish();
		}else{
			PushManager.getInstance().initialize(this.getApplicationContext());
			setContentView(R.layout.activity_app_start);
			gotoNextPage();
		}
	}
	private void gotoNextPage(){
		// The 2000 ms delay keeps the splash visible; the Handler is created in onCreate, so the
		// runnable runs on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 跳过引导页
				ActionCache.getInstance().setFirstOpenApp(false);
				if (ActionCache.getInstance().isFirstOpenApp()) {
					Intent intent = new Intent(AppStartActivity.this, ActionGuidePageActivity.class);
					startActivity(intent);
					finish();
				} else {
					// A non-empty cached IM user name skips both the device id lookup and the
					// login request.
					if (!TextUtils.isEmpty(ActionCache.getInstance().getIMUserName())) {
						Intent intent = new Intent(AppStartActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// The device id falls back in order: telephony device id, then Wi-Fi MAC,
						// then serial plus ANDROID_ID. Any exception, such as a refused phone
						// permission, goes straight to serial plus ANDROID_ID, since such a platform
						// gives every device the same placeholder MAC.
						try {
							TelephonyManager tm = (TelephonyManager) AppStartActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
							String divid = tm.getDeviceId();
							if (divid == null || divid.isEmpty()) {
								MobclickAgent.onEvent(AppStartActivity.this, "cannot_access_imei");
								WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								WifiInfo info = wifi.getConnectionInfo();
								divid = info.getMacAddress();
							}
							if (divid == null || divid.isEmpty()) {
								String SerialNumber = Build.SERIAL;
								String ANDROID_ID = Settings.System.getString(AppStartActivity.this.getContentResolver(), Settings.System.ANDROID_ID);
								divid = SerialNumber + ANDROID_ID;
							}
							login(divid);
						} catch (Exception e) {
							MobclickAgent.onEvent(AppStartActivity.this, "cannot_access_imei");
							login(Build.SERIAL + Settings.Secure.getString(AppStartActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));

						}
					}
				}
			}
		},2000);
	}
	
	/**
	 * Exchanges the device id for IM credentials. They arrive in onCallBackOb, which stores them
	 * before MainActivity opens, while onSuccess does nothing.
	 */
	private void login(String divid) {
		ActionApi.openLogin(divid, new AsynHttpHandler() {
			
			@Override
			public void onSuccess() {}
			
			@Override
			public void onCallBackOb(JSONObject object) {
				ActionCache.getInstance().saveIMUandP(object);
				Intent intent = new Intent(AppStartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int code) {
				HashMap<String,String> map=new HashMap<String, String>();
				// The failure code is sent as a string in the event map (code 500 becomes "500")
				// before the profile form opens.
				map.put("code", "" + code);
				MobclickAgent.onEvent(AppStartActivity.this, "app_start_error_code", map);
				Intent intent = new Intent(AppStartActivity.this, FillActorInfoActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Back presses are ignored, so the splash cannot be left before the delayed navigation runs.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
