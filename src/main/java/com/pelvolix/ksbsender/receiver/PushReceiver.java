/*
 * Ignores every action except a received notification, then rebroadcasts that notification's
 * fields under MainActivity's action and keys.
 */
package com.pelvolix.ksbsender.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.pelvolix.ksbsender.activity.MainActivity;

/**
 * 接收极光推送的通知,把标题、内容、附加字段和通知ID转给主界面
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "---------->TAG";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		Log.i(TAG, "收到推送通知");
		Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		// setPackage limits the rebroadcast to components of this app.
		msgIntent.setPackage(context.getPackageName());
		msgIntent.putExtra(MainActivity.KEY_TITLE,
				bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		msgIntent.putExtra(MainActivity.KEY_MESSAGE,
				bundle.getString(JPushInterface.EXTRA_ALERT));
		msgIntent.putExtra(MainActivity.KEY_EXTRAS,
				bundle.getString(JPushInterface.EXTRA_EXTRA));
		// getInt yields 0 when the notification id is missing, and each of the three strings is
		// null when absent.
		msgIntent.putExtra(MainActivity.KEY_ID,
				bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
		// The broadcast is delivered asynchronously, so this receiver returns before MainActivity
		// handles it.
		context.sendBroadcast(msgIntent);
	}
}
