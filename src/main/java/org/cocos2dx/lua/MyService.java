/*
 * A started Service that posts a repeating notification which opens Cocos2dxActivity. onCreate
 * builds one Notification, gets the NotificationManager and calls startTimer. startTimer schedules
 * a TimerTask that calls sendNotify from 12:00 today, every 30 minutes, but only if the service is
 * created before noon; otherwise nothing is scheduled for that instance. sendNotify reuses the
 * same Notification under one ID and records the post time in StorageUtil.lastNotify. onDestroy
 * cancels the timer.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.selneren.byry.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {

	
	/**
	 * onBind returns this binder, so a bound client can reach this service instance through
	 * getService.
	 */
	public class MyBinder extends Binder{
		MyService getService() {
			return MyService.this;
		}
	}
	
	// 弹出通知
	private static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private static final String TAG = "cocos2d-x PushNotify";
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private MyBinder mBinder = new MyBinder();
	public static final String SERVICE_ACTION = "org.cocos2dx.lua.MyService";
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "start IBinder~~~");
		return mBinder;
	}
	public MyService()
	{
	}
	// 实现一个OnCreate方法，在服务创建的时候调用
		@Override
		public void onCreate() {
			Log.e(TAG, "start onCreate~~~");
			super.onCreate();
			
			mNotification = new Notification(R.drawable.icon, "\u74a7\u3087\u5024\u9411\u3087\u4f00\u5bee\ufffd\u6fee\u5b2a\u6692", System.currentTimeMillis());
			// With DEFAULT_SOUND, each notify plays the default sound.
			mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);	
			
			startTimer();
		}
		
		// 实现一个OnStart方法，在服务开始的时候调用
		@Override
		public void onStart(Intent intent, int startId) {
			Log.e(TAG, "start onStart~~~");
			super.onStart(intent, startId);
		}
		
		
		//定时器  到点通知
		
		private static int delay = 1000;  // 延迟一秒之后
		/**
		 * 30 minutes in milliseconds: 1000 * 60 * 30 = 1,800,000, well within int range.
		 */
		private static int period = 1000 * 60 * 30; //循环间隔
		
		private void startTimer() {
			// The timer and the task are each created only if null, so a second call reuses them.
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTimerTask == null) {
				mTimerTask = new TimerTask(){
					@Override
					public void run() {
						Log.e(TAG, "timer run");
						sendNotify();
					}
				};
			}
			Calendar time = Calendar.getInstance();//获取Calendar实例
			time.set(Calendar.HOUR_OF_DAY, 12);//将小时至为12
			time.set(Calendar.MINUTE, 0);//将分钟至为0
			time.set(Calendar.SECOND,0); //将秒至为0；
			
			// Example: created at 09:30, the first run is at 12:00 today, then 12:30, 13:00 and so
			// on. Created at 12:05, no task is scheduled.
			if((System.currentTimeMillis() > time.getTimeInMillis()))
			{
				Log.e(TAG, "\u5bb8\u832c\u7ca1\u6769\u56e6\u7c21\u7481\u60e7\u757e\u9428\u52ec\u6902\u95c2\u7fe0\u7c21" );
			}
			else
			{
				Date timeDate = time.getTime();
				if (null != mTimer && null != mTimerTask){
					mTimer.schedule(mTimerTask, timeDate, period);	
					Log.e(TAG, " \u7481\u5267\u7586\u95ab\u6c31\u7161\u93c3\u5815\u68ff\u6d93\ufffd  "+ timeDate) ;
				}
			}
		}
		
		
		public void sendNotify() {
			Intent mIntent = new Intent(this, Cocos2dxActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and flags 0 return the same PendingIntent for this intent on every
			// call.
			PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);	
			// 这里，指定mContentIntent作为PendingIntent的参数
			mNotification.setLatestEventInfo(this, "\u74a7\u3087\u5024", "\u9411\u3087\u4f00\u5bee\ufffd\u6fee\u5b29\u7c21",
							mContentIntent);
			// The ID is the same each time, so one status-bar entry is updated instead of a new
			// one being added.
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);	
			StorageUtil.lastNotify = System.currentTimeMillis();
			Log.e(TAG,"lastNotify time " + StorageUtil.lastNotify);
		}
		
		public String getSystemTime() {
			Time t = new Time();
			t.setToNow();
			return t.toString();
		}
		// 实现一个OnDestroy方法，在销毁服务的时候调用
		@Override
		public void onDestroy() {	
			
			Log.e(TAG, "start onDestroy~~~");
			// Cancelling discards the scheduled task, so sendNotify is not called again after the
			// service is destroyed.
			mTimer.cancel();
			 super.onDestroy();
		}
		@Override
		public boolean onUnbind(Intent intent) {
			Log.e(TAG, "start onUnbind~~~");
			return super.onUnbind(intent);
		}
}
