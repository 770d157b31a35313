/*
 * Posts a single notification that opens Cocos2dxActivity in a new task, once the wall-clock time
 * in the static mNextJuhunTime has been reached. That field is the only state: other code writes a
 * millisecond time into it and each broadcast reads it, doing nothing while it is 0 or still ahead
 * of now.
 */
package org.cocos2dx.lua.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selneren.byry.R;

import org.cocos2dx.lua.Cocos2dxActivity;

/**
 * Fired by the repeating alarm that Cocos2dxActivity sets: once the Juhun cooldown has ended, it
 * pushes one notification and clears the time.
 */
public class PushAlaram extends BroadcastReceiver {

	// 军魂冷却结束的时间（毫秒），0 表示没有
	public static long mNextJuhunTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mNextJuhunTime == 0 || System.currentTimeMillis() < mNextJuhunTime) {
			return;
		}
		// Cleared before posting, so any later broadcast returns early until a new time is set,
		// and each cooldown is announced once.
		mNextJuhunTime = 0;
		Intent mIntent = new Intent(context, Cocos2dxActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
		String title = context.getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, title, "军魂已冷却完毕", mContentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(2, notification);
	}
}
