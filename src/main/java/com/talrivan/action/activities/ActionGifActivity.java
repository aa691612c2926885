/*
 * Shows only the activity_gif_test layout under the base activity.
 */
package com.talrivan.action.activities;

import android.os.Bundle;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;

/**
 * 说　明:G页面播放
 */
public class ActionGifActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_test);

	}
}
