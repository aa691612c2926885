/*
 * Singleton over the application's default SharedPreferences that stores screen metrics, keyboard
 * height, a token, IM credentials, first-open flags, preference booleans and a server time offset.
 * Setters that use commit write synchronously and return whether the write succeeded; those that
 * use apply write asynchronously and return nothing. Getters fall back to fixed defaults when a
 * key is absent. Two loaders read lists from databases on new threads and pass them through
 * processData and the Handler, which calls the AsynHttpHandler the caller supplied.
 */
package com.talrivan.action.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.models.AcplayModel;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.message.db.ActionChatDb;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCache {
	/**
	 * Created lazily by getInstance.
	 */
	private static ActionCache instance = null;

	/**
	 * Taken from the application when the instance is built; every method reads and writes the
	 * default preferences of this context.
	 */
	private Context context = BaseApplication.getInstannce().context;
	 
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that first called
	 * getInstance, and callbacks run on that thread. Only what 0 is handled.
	 */
	Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                	// Slot 0 holds the list and slot 1 the handler, in the order processData packs
                	// them.
                	List list	= (List) ((Object[]) msg.obj)[0];
                	// Goes to the handler passed to the load call that read this list.
                	AsynHttpHandler mHandler = (AsynHttpHandler) ((Object[]) msg.obj)[1];
                	// onCallBack runs before onSuccess. In BaseViewpagerSwipeRefreshFragment this
                	// means the pages are rebuilt first, then setSwipeRefreshLoadedState runs.
                	mHandler.onCallBack(list);
                	mHandler.onSuccess();
                	break;
                	
               default:break;
            }
        }
    };

	/**
	 * 获取单例实例
	 * 
	 * @return
	 */
	public static ActionCache getInstance() {
		// The second null check inside the lock means that if two threads pass the first check,
		// only one of them creates the instance.
		if (instance == null) {
			synchronized (ActionCache.class) {
				if (instance == null) {
					instance = new ActionCache();
					return instance;
				}
			}
		}
		return instance;
	}

	public boolean saveScreenWidth(int screen_width) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putInt("screen_width", screen_width).commit();
	}

	public int getScreenWidth() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// 0 means no width has been stored yet; saveScreenSize relies on this.
		return settings.getInt("screen_width", 0);
	}

	public boolean saveScreenHeight(int screen_height) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putInt("screen_height", screen_height).commit();
	}

	public int getScreenHeight() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("screen_height", 0);
	}

	public boolean saveScreenDm(float screen_dm) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putFloat("screen_dm", screen_dm).commit();
	}

	public float getScreenDm() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getFloat("screen_dm", 0f);
	}

	public void saveScreenSize(Activity activity) {
		// Metrics are captured only while the stored width is 0. After a first call on a 1080x1920
		// screen, later calls keep 1080 and 1920 even after rotation, until clear runs.
		if (getScreenWidth() == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			saveScreenWidth(dm.widthPixels);
			saveScreenHeight(dm.heightPixels);
			saveScreenDm(dm.density);
		}
	}

	/**
	 * 保存键盘的高度
	 * 
	 * @param heightDifference
	 * @return
	 */
	public boolean saveKeyboardHeight(int heightDifference) {
		// The first non-zero height is kept. With 600 stored, saveKeyboardHeight(650) returns true
		// and 600 remains.
		if (getKeyboardHeight() != 0) {
			return true;
		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putInt("keyboard_height", heightDifference)
				.commit();
	}

	/**
	 * 得到键盘的高度
	 * 
	 * @return
	 */
	public int getKeyboardHeight() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("keyboard_height", 0);
	}

	public boolean saveToken(String token) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putString("action_token", token).commit();
	}

	public String getToken() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns an empty string when no token has been saved.
		return settings.getString("action_token", "");
	}

	public boolean saveIMUserName(String imUserName) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putString("im_username", imUserName).commit();
	}

	public String getIMUserName() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("im_username", "");
	}

	public boolean saveIMPassWord(String password) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putString("im_password", password).commit();
	}

	public String getIMPassWord() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("im_password", "");
	}

	/**
	 * 保存IM账号和密码
	 * 
	 */
	public void saveIMUandP(JSONObject object) {
		// Both keys are read before anything is written. If either "u" or "p" is missing, the
		// JSONException is logged and neither value is saved.
		try {
			String imUserName = object.getString("u");
			String imPassWord = object.getString("p");
			
			saveIMUserName(imUserName);
			saveIMPassWord(imPassWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否是第一次登陆
	 * 
	 * @return
	 */
	public boolean isFirstOpenApp() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stays true until setFirstOpenApp(false) is called.
		return settings.getBoolean("firstLogin", true);
	}

	/**
	 * 设置app是否第一次打开
	 * 
	 * @param isFirst
	 * @return
	 */
	public boolean setFirstOpenApp(boolean isFirst) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit().putBoolean("firstLogin", isFirst).commit();
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in the default preferences, including screen sizes, the token, IM
		// credentials and diff_time. The write is asynchronous.
		editor.clear();
		editor.apply();
	}

	/**
	 * 读取是否有关注标记
	 * 
	 * @return
	 */
	public boolean isHaveFocus() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("action_have_focus", false);
	}

	/**
	 * 保存是否有关注标记
	 * 
	 * @param hasFocus
	 */
	public void haveFocus(boolean hasFocus) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putBoolean("action_have_focus", hasFocus).apply();
	}

	public boolean isNewFeedBack() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("action_have_feedback", false);
	}

	public void haveNewFeedBack(boolean hasFeedBack) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putBoolean("action_have_feedback", hasFeedBack).apply();
	}

	/**
	 * 将读取到的数据发送到主线程
	 * @param list
	 */
	@SuppressWarnings("unchecked")
	private void processData(List list, AsynHttpHandler mHandler) {
        // A null list is dropped, so the caller's handler gets no callback at all, not even
        // onSuccess.
        if (list != null) {
            Message message = Message.obtain();
            message.what 	= 0;
            message.obj 	= new Object[]{list, mHandler};
            handler.sendMessage(message);
        }
	}

	public void loadMyUserPlays(final AsynHttpHandler mHandler) {
        // Each call starts its own thread, so the database read never blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	
            	List<AcplayModel> list 	= ActionDetailDb.getInstance().loadAcPlays();
            	
            	processData( list, mHandler );
            }
        }).start();
	}
	
	public void loadAcModels(final AsynHttpHandler mHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	
            	List<RecruitModel> list 	= ActionChatDb.getInstance().loadRecruitModels();
            	
            	processData( list, mHandler );
            }
        }).start();
	}

	/**
	 * 判断页面是否初次进入
	 * @param activity
	 * @return
	 */
	public boolean isFirstOpenActivity(Activity activity) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The key includes the activity's class name, so each activity class has its own flag,
		// defaulting to true.
		return settings.getBoolean("firstOpen_" + activity.getClass().getName(),
				true);
	}
	
	/**
	 * 设置页面不是初次进入
	 * @param activity
	 * @return
	 */
	public boolean setActivityNotFirstOpen(Activity activity) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit()
				.putBoolean("firstOpen_" + activity.getClass().getName(), false)
				.commit();
	}
	
	/**
	 * 判断页面在当前版本是否初次进入
	 * @param activity
	 * @return
	 */
	public boolean isFirstOpenActivityForCurVers(Activity activity) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The "_1_2" suffix makes this key separate from the plain first-open key, so each flag
		// can be set and read independently.
		return settings.getBoolean("firstOpen_" + activity.getClass().getName() + "_1_2",
				true);
	}
	
	/**
	 * 设置页面在当前版本不是初次进入
	 * @param activity
	 * @return
	 */
	public boolean setActivityNotFirstOpenForCurVers(Activity activity) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.edit()
				.putBoolean("firstOpen_" + activity.getClass().getName() + "_1_2", false)
				.commit();
	}

	/**
	 * 存入普通模式偏好
	 * @param normal
	 */
	public void saveMatchPrefrenceOfNormal(boolean normal){

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putBoolean("normal_preference",normal).apply();

	}

	/**
	 * 读取偏好,是否为普通模式
	 * @return true则表示为普通模式
	 */
	public boolean getMatchPrefrenceOfNormal(){
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The normal and professional flags use separate keys with defaults true and false;
		// nothing here keeps them mutually exclusive.
		return settings.getBoolean("normal_preference",true);
	}

	/**
	 * 存入专业模式偏好
	 * @param professional
	 */
	public void saveMatchPrefrenceOfProfessional(boolean professional){

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putBoolean("professional_preference",professional).apply();

	}

	/**
	 * 读取偏好,是否为专业模式
	 * @return true则表示为专业模式
	 */
	public boolean getMatchPrefrenceOfProfessional(){
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("professional_preference",false);
	}



	/**
	 * 记录用户已设置过偏好
	 */
	public void saveMatchPrefrence(){

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		settings.edit().putBoolean("preference_set",true).apply();

	}

	/**
	 * 读取是否设置过偏好
	 * @return
	 */
	public boolean getMatchPrefrence(){
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("preference_set",false);
	}

	/**
	 * 获取时差
	 * @return
	 */
	public long getDiffTime(){
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The offset is in milliseconds, local time minus server time; it is 0 if none has been
		// stored.
		return settings.getLong("diff_time",0);
	}

	/**
	 * 与服务器时间相差超过1000秒时保存时间差
	 * @param timestamp 服务器时间（秒）
	 */
	public void saveServerTime(Long timestamp){
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		long currentTime = System.currentTimeMillis();
		// Local milliseconds are divided to seconds before comparing with the server's seconds,
		// and timestamp must be non-null because it is unboxed. With local 5,000,000 ms and server
		// 3000 s, the gap is 2000 s, so 2,000,000 ms is stored. A gap of 1000 s or less writes
		// nothing and leaves any earlier offset unchanged.
		if (Math.abs(currentTime / 1000 - timestamp) > 1000L) {
			settings.edit().putLong("diff_time", currentTime - (timestamp*1000)).apply();
		}
	}

	/**
	 * 保存是否有提交结果
	 * 
	 * @param haveCommitResult
	 */
	public void haveCommitResult(boolean haveCommitResult) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Written with apply, so no success result is returned.
		settings.edit().putBoolean("action_have_commit_result", haveCommitResult).apply();
	}
	
	/**
	 * 读取是否有提交结果
	 * 
	 * @return
	 */
	public boolean isHaveCommitResult() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("action_have_commit_result", false);
	}

}
