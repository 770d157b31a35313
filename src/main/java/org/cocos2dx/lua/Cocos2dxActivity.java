/*
 * Hosts the Lua game engine inside a NativeActivity and connects it to the platform SDK and to
 * Android services. onCreate loads the native library, starts MyService, arms a repeating
 * broadcast alarm, takes a screen wake lock, gathers package and telephony data and builds the
 * main-thread Handler. Native code calls the static *JNI methods from other threads. Those that
 * touch the UI or the SDK pack their arguments into a Message for that Handler, while the getters
 * read static fields filled in by onCreate. Every static entry point that uses mMainTreadHandler,
 * sdk, mTm or mUUID therefore needs onCreate to have run first. Lifecycle callbacks are forwarded
 * to the shared PlatformSDK or to the QuickSDK Sdk instance.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.notifier.ExitNotifier;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.Notification.PushAlaram;
import org.cocos2dx.lua.QuickX.PSNetwork;

public class Cocos2dxActivity extends NativeActivity
{
	AlarmManager      alarmManager = null;
	PendingIntent     pendingAlarmIntent = null;
	/**
	 * Static so the static JNI entry points can post to it; it stays null until onCreate assigns
	 * it.
	 */
	static Handler mMainTreadHandler;
	static PackageInfo mPI = null;
	/**
	 * Shared across activity instances: onCreate builds it only while it is null, so a recreated
	 * activity reuses the PlatformSDK built with the first instance.
	 */
	static PlatformSDK sdk = null;
	static TelephonyManager mTm = null;
	
	private PushAlaram myAlaram;
	private PowerManager.WakeLock mWakeLock;
	private static String PkgName="";
	public static UUID mUUID = null;
	public static String mRandom = "";
	/**
	 * onGetApkVersionJNI returns this fixed string as-is; it is not read from mPI.
	 */
	private static String mVersion = "20161208";
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// Loaded before super.onCreate, because that is where NativeActivity starts its native
		// code.
		System.loadLibrary("cocos2dlua");
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// getContext returns this value, so it is set before any other setup step.
		StorageUtil.context = this;
		
		PSNetwork.init(this);
		// Starts MyService, whose timer posts notifications that open this activity.
		startService(new Intent(this, MyService.class));
		// The alarm fires every minute; PushAlaram pushes once the Juhun cooldown has ended.
		myAlaram = new PushAlaram();
		registerReceiver(myAlaram, new IntentFilter("org.cocos2dx.lua.PushAlaram"));
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Request code 0 and flags 0 give the same PendingIntent for this action on each onCreate,
		// so setRepeating replaces the earlier alarm instead of adding a second one. The first
		// broadcast is due at once.
		pendingAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("org.cocos2dx.lua.PushAlaram"), 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingAlarmIntent);
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // onResume re-acquires this lock when it is not held, and onPause releases it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
        mWakeLock.acquire();
		
		try 
		{
			// On NameNotFoundException, mPI keeps its previous value, which is null on first
			// launch.
			mPI = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		// Stored in a static field so onGetImeiJNI can read it without an instance.
		this.mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		Window myWindow  = this.getWindow();
		// FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible, alongside the
		// wake lock.
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (sdk == null )
		{
	    	sdk = new PlatformSDK(this);
		}
		PkgName = this.getPackageName();
		// The back key in dispatchKeyEvent starts the exit flow through Sdk.exit. This notifier
		// handles the result: on success it finishes the activity and then ends the whole process
		// with System.exit.
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			//退出成功时回调
			@Override
			public void onSuccess() {
				//游戏退出逻辑
				Log.e("cocos quick", "退出成功");
				finish();
				System.exit(0);
			}
			
			//退出失败时回调
			@Override
			public void onFailed(String message, String trace) {
				Log.e("cocos quick", "退出失败");
			}
		});

		final String tmDevice, tmSerial, androidId;
		// Concatenating with an empty string turns a null result into the text "null", so the
		// hashCode calls below never meet null.
		tmDevice = "" + this.mTm.getDeviceId();
		tmSerial = "" + this.mTm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits are the androidId hash. The low 64 bits hold the device hash in their
		// upper 32 bits and the serial hash in their lower 32 bits.
		mUUID = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		// Created in onCreate, so it runs on the main thread. JNI calls arrive on other threads
		// and post here. Codes: 1001 pay, 1002 share, 1004 logout, 1005 login, 1100 install. Any
		// other code reaches default and is dropped.
		mMainTreadHandler = new Handler()
		{
		  @Override
		  public void handleMessage(android.os.Message msg) 
		  {
			  if (!Thread.currentThread().isInterrupted()) 
			  {
				  switch (msg.what) 
				  {
				  	  case 1001://PAY
					  {
						  Bundle data = msg.getData();
						  // The keys match the ones onPayJNI writes. The values are reordered to
						  // onPay's order: server, count, url, mode.
						  String url = data.getString("u");
						  String count = data.getString("c");
						  String serverId = data.getString("s");
						  String mode = data.getString("m");
						  Cocos2dxActivity.sdk.onPay(serverId, count, url, mode);
						  break;
					  }
					  case 1002://SHARE
					  {
						  Bundle data = msg.getData();
						  Intent share = new Intent(Intent.ACTION_SEND);
						  share.setType("text/plain");
						  share.putExtra(Intent.EXTRA_SUBJECT, data.getString("Title"));
						  // The body joins the message, target URL and image URL with newlines. A
						  // missing key gives null from getString, which appears as the text
						  // "null" on that line.
						  share.putExtra(Intent.EXTRA_TEXT, data.getString("Msg") + "\n" + data.getString("TargetUrl") + "\n" + data.getString("ImageUrl"));
						  // createChooser always shows the app picker, titled with the same Title
						  // string.
						  Cocos2dxActivity.this.startActivity(Intent.createChooser(share, data.getString("Title")));
						  break;
					  }
					  case 1004:
					  {
						  Cocos2dxActivity.sdk.doLogout();
						  break;
					  }
					  case 1005://QuickSDK的登陆
					  {
						  // arg1 carries the boolean from LoginJNI: 1 for true, 0 for false.
						  Cocos2dxActivity.sdk.doLogin(msg.arg1 == 1);
						  break;
					  }
					  case 1100:
					  {
						  Bundle bun = msg.getData();
						  String filepath = bun.getString("Path");
						  File file = new File(filepath);
						  // The installer opens only when the file exists. Otherwise the message
						  // is dropped with no callback to native code.
						  if (file.exists())
						  {
							  Intent aintent = new Intent();
							  // NEW_TASK lets the package installer start in its own task.
							  aintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							  aintent.setAction(Intent.ACTION_VIEW);
							  String type = "application/vnd.android.package-archive";
							  aintent.setDataAndType(Uri.fromFile(file), type);
							  Cocos2dxActivity.this.startActivity(aintent);
						  }
					  }
					  break;
					  default:
						  break;
				  }
			  }
		  }
		};
	}

	/**
	 * Returns true for every key event, so none reaches the default handling. Work is done only on
	 * ACTION_DOWN of DEL, ENTER and BACK. DEL and ENTER are forwarded to the engine's text field
	 * with codes 2 and 1.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
			if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
				final Activity self = this;
				//delete
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxEditText textField = Cocos2dxEditText.getInstance(self);
						textField.do_something(2, "");
					}});
			}
			
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){

				//enter
				final Activity self = this;
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						Cocos2dxEditText textField = Cocos2dxEditText.getInstance(self);
						textField.do_something(1, "\n");
					}});
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Chooses between the SDK's own exit flow and the game's confirmation dialog. Both
				// paths end in Sdk.exit.
				if (QuickSDK.getInstance().isShowExitDialog()) {
					// 您可以选择调用SDK的退出方法来，或者游戏自身的退出弹框，根据在QuickSDK管理后台进行的配置选择退出方式
					Log.i("quickexit", "isshowexit");
					Sdk.getInstance().exit(this);

				}
				else {
					// 游戏自带退出框的逻辑
					Log.i("quickexit", "dialog");
					// The cancel button gets a null listener, so pressing it only dismisses the
					// dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Sdk.getInstance().exit(Cocos2dxActivity.this);
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		}
		
		return true;
	}

	public static String getStoragePath()
	{
		return StorageUtil.getOptimalFilesDir();
	}

    /**
     * Implemented in the cocos2dlua library loaded in onCreate. Calling them before that load
     * fails with UnsatisfiedLinkError.
     */
    public static native void nativeOnSdkExtra(String status, String msg);
    public static native void nativeReLogin(String uid);
    public static native void nativeSetUserData(String uid, String sessionid, String username, String userlvl, String servername);

    public static void noticeMessage( String mess, long time, int repeatNum)
    {
    	// Only the time is written to standard output.
    	System.out.println("alpaca.passFromJni()"  + time );
    }
    
    
    //QuickSDK的登陆
    public static void LoginJNI(boolean isenforce)
    {
    	 // Called off the main thread, so it posts message 1005 with the flag in arg1 instead of
    	 // calling the SDK directly. Message.obtain reuses pooled messages.
    	 Message msg = Message.obtain();
         msg.what=1005;
         msg.arg1 = isenforce ? 1 : 0;
         mMainTreadHandler.sendMessage(msg);
    }
    
    //QuickSDK切换账号
    public static void ChangePlayerJNI()
    {
    	// Posts the same code, 1004, as onLoginOutJNI, so switching accounts and logging out both
    	// run sdk.doLogout.
    	mMainTreadHandler.sendEmptyMessage(1004);
    }
    //支付 QuickSDK
    public static void onPayJNI(String urlparam,int serverid,int count,int mode)
    {
		String c = String.valueOf(count);
		String s =  String.valueOf(serverid);
		// Mode 1 maps to "test"; 2 and any other value give "release". Example: onPayJNI(u, 5, 60,
		// 1) posts s="5", c="60", m="test".
		String radioUrl = "release";
	    if(mode ==  1)
	    {
	    	radioUrl = "test";
	    }
	    else if( mode == 2)
	    {
	    	radioUrl = "release";
	    }
		Bundle bun = new Bundle();
		bun.putString("s",s);
		bun.putString("c",c);
		bun.putString("u",urlparam);
		bun.putString("m",radioUrl);
		Message msg = Message.obtain();
		msg.what=1001;
		msg.setData(bun);
		mMainTreadHandler.sendMessage(msg);
    }
    public static void onSetJunhunTimeJNI(int cdtime)
    {
    	// The multiplication happens in long. Example: 60 gives 60000 ms.
		PushAlaram.mNextJuhunTime = System.currentTimeMillis() + cdtime * 1000L;
    }
    public static void onShareJNI (String title,String targetUrl, String msg,String imageUrl )
    {
    	Bundle bun = new Bundle();
		bun.putString("Title",title);
		bun.putString("TargetUrl",targetUrl);
		bun.putString("Msg",msg);
		bun.putString("ImageUrl",imageUrl);
		Message message = Message.obtain();
		message.what = 1002;
		message.setData(bun);
		mMainTreadHandler.sendMessage(message);
    	
    }
    public static void onSendWeiboJNI()
    {
    	
    }
    public static void onLoginOutJNI()
    {
    	mMainTreadHandler.sendEmptyMessage(1004);
    }
    public static Context getContext()
    {
    	return StorageUtil.context;
    }
    public static void onInstallApkJNI(String path)
    {
    	// Only hands the path to the Handler; case 1100 does the existence check and starts the
    	// installer.
    	Bundle bun = new Bundle();
		bun.putString("Path",path);
		Message msg = Message.obtain();
		msg.what=1100;
		msg.setData(bun);
		mMainTreadHandler.sendMessage(msg);
    	
    }
    
    public static String onGetApkVersionJNI()
    {
    	
    	return mVersion;
    }
    public static String onGetPackageNameJNI()
    {
    	// Holds "" until onCreate stores the package name.
    	return PkgName;
    }
    public static String onGetSdcardPathJNI()
    {
    	File file = Environment.getExternalStorageDirectory();
    	 return file.getPath();
    }
    public static String onGetImeiJNI()
    {
    	// Needs onCreate to have stored mTm.
    	return mTm.getDeviceId();
    }
    public static String onGetMacJNI()
    {
    	return getMac();
    }
    /**
     * Runs cat on the wlan0 address file in sysfs and returns its first line, trimmed. Returns
     * null if the command prints nothing or an IOException occurs.
     */
    static String getMac()
    {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Stops at the first non-null line or at the end of the stream.
			for (; null != str;) 
			{
				str = input.readLine();
				if (str != null) 
				{
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} 
		catch (IOException ex) 
		{
		}
		return macSerial;
    }
    public static String getUUID() 
    {
    	// Needs onCreate to have built mUUID. The value is derived from device IDs, so it repeats
    	// across launches as long as those IDs stay the same.
    	String uuid = mUUID.toString();
    	Log.d("debug","uuid="+uuid);
        return uuid;
    }
    public static void setUUID(String uuid)
    {
    }
    public static String getSid() 
    {
    	return sdk.getSid();
    }
    public static void setSid(String sid)
    {
    	sdk.setSid(sid);
    }
    public static String getRandomID()
    {
    	return mRandom;
    }
    public static String getNetInfo()
    {
    	return "";
    }
    public static void onSetRoleInfoJNI(String roleid,
    									String rolename,
    									String rolelevel,
    									String serverid,
    									String servername)
    {

    	sdk.setRoleInfo(roleid,rolename,rolelevel, serverid, servername);

    }
    
    public static void callSDKExtra(String Command, String Param)
    {
    	sdk.callSDKExtra(Command,Param);
    }
    @Override  
    protected void onStart() 
    {  
        super.onStart();  
		// onCreate always runs before onStart and sets sdk, so these lifecycle forwards reach a
		// built PlatformSDK.
		sdk.onStart();
    }  
      
    @Override  
    protected void onRestart() {  
        super.onRestart();
        // onRestart, onNewIntent and onActivityResult go straight to the QuickSDK Sdk singleton.
        // The other lifecycle calls go through PlatformSDK.
        Sdk.getInstance().onRestart(this);
    }  
  
    @Override  
    protected void onStop() {  
        super.onStop();
        sdk.onStop();
    }  
	
  	@Override  
  	protected void onResume() {  
      super.onResume();
	  sdk.onResume();
	  // onCreate already took the lock, so on the first resume isHeld is true and nothing is
	  // added. After onPause has released it, this takes it again.
	  if (!mWakeLock.isHeld()) mWakeLock.acquire();

  	}  
    
  	@Override  
  	protected void onPause() {  
      super.onPause();
	  sdk.onPause();
	  // Releases the lock taken in onCreate or onResume. A resume always comes between two pauses,
	  // which keeps acquire and release paired.
	  mWakeLock.release();
  	}
  	
  	@Override  
  	protected void onDestroy() { 
  		super.onDestroy();
		sdk.onDestroy();
  	}

    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this,requestCode, resultCode, data);
    }  
    
    public static void onExtraCall(String command,String param)
    {

    	sdk.onExtraCall(command,param);
    }

    public static String getUID()
    {
    	return sdk.getUID();
    }
    public static String getSID()
    {
    	return sdk.getSID();
    }
    public static void setUID(String uid)
    {
    	sdk.setUID(uid);
    }
    
    //得到本机IP地址
    private static String intToIp(int i) 
    {       
    
        // Reads the int with the lowest byte as the first octet. Example: 0x0100A8C0 gives
        // 192.168.0.1.
        return (i & 0xFF ) + "." +       
        ((i >> 8 ) & 0xFF) + "." +       
        ((i >> 16 ) & 0xFF) + "." +       
        ( i >> 24 & 0xFF) ;  
    }
    
    /**
     * Scans interfaces and their addresses in enumeration order and returns the first one that is
     * neither loopback nor link-local; it may be IPv4 or IPv6. Returns "" when none qualifies or
     * the interfaces can't be listed.
     */
    public static String getIP() 
    {
        try 
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) 
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) 
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) 
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } 
        catch (SocketException ex) 
        {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return "";
    }
}
