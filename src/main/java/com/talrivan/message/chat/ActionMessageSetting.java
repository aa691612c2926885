/*
 * Lazily created singleton that stores three chat notification switches as booleans in the app's
 * default SharedPreferences: sound ("voice_notify"), vibration ("shock_notify") and new messages
 * ("new_notify"). Each switch reads true until it has been set.
 */
package com.talrivan.message.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrivan.action.base.BaseApplication;

/***
 * @description : 聊天消息设置的SharedPreferences
 */
public class ActionMessageSetting {
	private static ActionMessageSetting instance = null;
	/**
	 * Read once when the instance is built, so the BaseApplication context must exist before the
	 * first getInstance call.
	 */
	private Context context = BaseApplication.getInstannce().context;
	
	public static ActionMessageSetting getInstance(){
		
		// The unlocked check skips locking once the instance exists; the second check inside the
		// lock keeps two threads from both creating one.
		if (instance == null) {
			synchronized (ActionMessageSetting.class) {
				if (instance == null) {
					instance = new ActionMessageSetting();
				}
			}
		}
		return instance;
		
	}
	
	/***
	 * @description : 设置声音
	 */
	public void setVoiceNotify(boolean enable){
		SharedPreferences defaultSharePrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		// apply writes to disk in the background, but the new value is visible to the getters at
		// once.
		defaultSharePrefrences.edit().putBoolean("voice_notify", enable).apply();
	}
	
	public boolean isVoiceNotifyOpen(){
		SharedPreferences defaultSharePrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so sound is on until turned off.
		return defaultSharePrefrences.getBoolean("voice_notify", true);
	}
	
	/***
	 * @description : 设置震动
	 */
	public void setShockNotify(boolean enable){
		SharedPreferences defaultSharePrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharePrefrences.edit().putBoolean("shock_notify", enable).apply();
	}
	
	public boolean isShockNotifyOpen(){
		SharedPreferences defaultSharePrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharePrefrences.getBoolean("shock_notify", true);
	}
	
	/***
	 * @description : 新消息通知
	 */
	public void setNewMessageNotify(boolean enable){
		SharedPreferences defaultSharePrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharePrefrences.edit().putBoolean("new_notify", enable).apply();
	}
	
	public boolean isNewMessageNotifyOpen(){
		SharedPreferences defaultSharePrefrences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultSharePrefrences.getBoolean("new_notify", true);
	}
	
}
