/*
 * Application singleton that keeps app-wide state and startup setup. onCreate stores the instance,
 * configures the image loader and analytics, runs the init manager and registers for chat
 * messages. allActivity holds every live BaseActivity, added and removed by that class and emptied
 * by finishAllActivity. Each incoming message goes to MainActivity when one exists and to a system
 * notification otherwise.
 */
package com.talrivan.action.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.message.core.AMessageNotifier;
import com.talrivan.message.core.OnEvent;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashSet;

public class BaseApplication extends Application implements OnEvent{

	/**
	 * A set, so each activity appears once; BaseActivity adds and removes its own entries.
	 */
	public HashSet<Activity> allActivity = new HashSet<Activity>();

	/**
	 * Mark:全局的Context */
	public Context context;
	/**
	 * Assigned in onCreate, so getInstannce returns null before the application has been created.
	 */
	public static BaseApplication instance = null;
	public static final File CACHE_ROOT_DIR = new File(Environment.getExternalStorageDirectory() + "/com.talrivan.action", "image-cache");

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageloader();
		context = getApplicationContext();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	
		ActionInitManger.getInstance().initData(this);
		AMChatManager.getInstance().registerEventListener(this);
	}


	public static BaseApplication getInstannce(){
		return instance;
	}

	/**
	 * @Title: initImageloader 
	 * @Description: 初始化 imageloader
	 */
	private void initImageloader() {
		// Images are cached on disk but not in memory by default, decoded as RGB_565 and faded in
		// over 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Three loader threads run at NORM_PRIORITY - 2. LIFO order means the most recently
		// requested image loads first. The disk cache is capped at 100*1024*1024 = 104,857,600
		// bytes with MD5 file names.
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).defaultDisplayImageOptions(options)
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
				.memoryCache(new WeakMemoryCache()).memoryCacheSizePercentage(5)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 100, null)
				.discCache(new TotalSizeLimitedDiscCache(CACHE_ROOT_DIR, 100 * 1024 * 1024)).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Runs before the init manager and chat listener in onCreate, so the loader is ready
		// before any other setup step runs.
		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}

	private Toast mToast;
	
	/**
	 * 显示吐丝
	 */
	public void showToast(String msg) {
		
		if (TextUtils.isEmpty(msg))
			return;

		// One Toast is reused, so a new message replaces the visible one instead of queueing.
		if (mToast == null) {

			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}


	/**
	 * OnEvent call back of new message
	 * @param message
	 */
	@Override
	public void onEvent(ActionMessage message) {
		// With MainActivity alive the message is handed to it. Otherwise a notification is posted
		// with vibration and a tone.
		if (MainActivity.mainActivity != null)
			MainActivity.mainActivity.onEvent(message);
		else {
			AMessageNotifier.getInstance().createNotification(message);
			AMessageNotifier.getInstance().viberateAndPlayTone();
		}
	}
}
