package com.talrivan.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every delivered intent is dropped; onReceive has no side effects.
 */
public class ActionAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms are received but not handled.
	}
}
