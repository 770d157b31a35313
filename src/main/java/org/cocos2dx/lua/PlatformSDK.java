/*
 * Connects the Cocos2d-x Lua game to the channel SDK. The constructor registers the SDK callback
 * listeners and initializes the SDK; later calls then drive login, payment and role reporting. The
 * login and account-switch callbacks build the game account id into the static muid. The logout
 * and switch callbacks pass muid to native code on the GL thread, and payment and role reports
 * send it as the role id. Role name, server name and level are cached statically by onExtraCall
 * and reused by onPay and setUserInfo, so a payment made before any extra call sends their
 * defaults.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PlatformSDK {

	/**
	 * Activity handed to every SDK call; set once by the constructor and never replaced.
	 */
	private Activity ctx;
	/**
	 * Static, so it is shared by every instance; it is "" after doLogout until a login or switch
	 * callback sets it again.
	 */
	private static String muid = "";//游戏帐号
	private String msid = "";
	private static int mMoney = 0;
	private static String mRoleName = "";
	private static String mServerName = "";
	private static String mRoleLv = "1";
       private static String mOrderID = "";

	private String TAG = "cocos app";

	
	public PlatformSDK(Activity cx) {
		ctx=cx;
		initSDK();
		initPaySdk();
	}

	/**
	 * Called by initSDK before Sdk init, so all six listeners are registered before the SDK is
	 * initialized.
	 */
	private  void initQkNotifiers()
	{
		// 设置快速联运的回调监听
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

			@Override
			public void onSuccess() {
				Log.e(TAG, "quick SDK 初始化 onSuccess");
				//初始化成功
			}

			@Override
			public void onFailed(String code, String msg) {
				Log.e(TAG, "quick SDK 初始化 onFailed" + code + " : " + msg);
				//初始化失败
			}
		}).setLoginNotifier(new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo userInfo) {
				//登陆成功，参数userInfo（包括用户ID、用户名、Token）
				String userID = "";
				// Stays -1 only when userInfo is null, and in that case muid is left unchanged.
				int channelType = -1;
				if (userInfo != null) {
					channelType = Extend.getInstance().getChannelType();
					Log.e(TAG, "登陆成功 channelType : " + channelType);

					userID = userInfo.getUID();
					Log.e(TAG, "UserID :" + userID);
					Log.e(TAG, "UserName :" + userInfo.getUserName());
					Log.e(TAG, "Token received");
					// 游戏帐号 = 前缀 + 渠道类型 + 渠道用户ID的前30位
					int len = Math.min(30,userID.length());			
					// Keeps at most the first 30 UID characters: with channel type 12, UID "abc"
					// gives "vendor_12abc", and a 40-character UID is cut to 30.
					muid = "vendor_" + channelType +userID.substring(0, len);
				}
			}

			@Override
			public void onCancel() {
				Log.e(TAG, "取消登陆");
			}

			@Override
			public void onFailed(String code, String msg) {

				Log.e(TAG, "登陆失败:" + code);
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {//用户注销成功后回调
				Log.e(TAG, "注销成功");
				// The native relogin is posted to the GL thread rather than run here, and it
				// receives muid as it stands when the runnable runs.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxActivity.nativeReLogin(muid);
		    		}
	    		});
			}

			@Override
			public void onFailed(String code, String msg) {
				//注销失败，只记录日志
				Log.e(TAG, "注销失败:" + code);
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {

			@Override
			public void onSuccess(UserInfo userInfo) {
				if (userInfo != null) {
					String userID = "";
					int channelType = -1;
					Log.e(TAG, "切换账号成功\n\r" + "UserID:  " + userInfo.getUID() + "\n\r" + "UserName:  " + userInfo.getUserName());
					
					//切换成功后使用最新的userInfo更新游戏帐号
					channelType = Extend.getInstance().getChannelType();
					Log.e(TAG, "切换账号成功 channelType : " + channelType);
					userID = userInfo.getUID();
					Log.e(TAG, "UserID :" + userID);
					Log.e(TAG, "UserName :" + userInfo.getUserName());
					Log.e(TAG, "Token received");
					int len = Math.min(30,userID.length());			
					muid = "vendor_" + channelType +userID.substring(0, len);
				}
				// Runs even when userInfo is null, in which case native code receives the previous
				// muid.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxActivity.nativeReLogin(muid);
		    		}
	    		});
			}

			@Override
			public void onFailed(String code, String msg) {

				Log.e(TAG, "切换账号失败:" + code);
			}

			@Override
			public void onCancel() {
				Log.e(TAG, "取消切换账号");
			}
		}).setPayNotifier(new PayNotifier() {

			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {

				/** 支付成功
				 * @param sdkOrderID 快速联运服务器的订单ID
				 * @param cpOrderID 开发者应用服务器的订单ID
				 * @param extrasParams 订单附带信息
				 * */
				Log.e(TAG, "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
				
			}

			@Override
			public void onCancel(String cpOrderID) {

				// 支付取消,用户中止了支付行为
				Log.e(TAG, "支付取消，cpOrderID:" + cpOrderID);

			}

			@Override
			public void onFailed(String cpOrderID, String code, String msg) {

				// 支付失败
				Log.e(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + code);
				
			}

		}).setExitNotifier(new ExitNotifier() {

			@Override
			public void onSuccess() {
				// 退出成功，杀死进程
				Log.e(TAG, "退出 onSuccess");
				// Ends the app after a successful exit; System.exit follows the process kill.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.e(TAG, "退出失败：" + message);
			}

		});
	}

	private void initSDK()
	{
		Log.e(TAG, "quick SDK 初始化");
		//快速联运设置是否支持横屏
		QuickSDK.getInstance().setIsLandScape(true);

		initQkNotifiers();
		//初始化quickSDK
		Sdk.getInstance().init(ctx, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
		Sdk.getInstance().onCreate(ctx);
	}

	public void initPaySdk()
	{
	}

	/**
	 * With isEnforce true, doLogout clears the stored ids and calls back here with false, so both
	 * paths end in a single SDK login.
	 */
	public void doLogin(boolean isEnforce)
	{
		if(isEnforce)
			doLogout();
		else
			//登陆
			User.getInstance().login(ctx);
	}

	/**
	 * Clears only the local ids; no SDK logout call is made, so the logout notifier does not fire
	 * from here.
	 */
	public void doLogout()
	{
	    //注销
	    msid = "";
	    muid = "";
	    doLogin(false);
	}

	public String getUUID()
	{
	    return null;
	}

	public String getSid()
	{
	    return "110";
	}

	public void setSid(String sid)
	{
	}

	
	public void onPay(String serverID,String count,String paramurl,String mode)
	{
	       // count must be a decimal integer, or parseInt throws NumberFormatException.
	       int yuanbao_number = Integer.parseInt(count);
	        // Integer division drops the remainder, so 65 gives an amount of 6 and any count below
	        // 10 gives 0.
	        int rmb = yuanbao_number / 10;

		GameRoleInfo roleInfo = new GameRoleInfo();
	       	roleInfo.setServerID(serverID);//服务器ID
	       	roleInfo.setServerName(mServerName);//服务器名称
	       	roleInfo.setGameRoleName(mRoleName);//角色名字
	       	roleInfo.setGameRoleID(muid);//角色ID
	       	roleInfo.setGameUserLevel(mRoleLv);//角色等级
	       	roleInfo.setVipLevel("0");//vip等级
	       	roleInfo.setGameBalance("0");//游戏币余额
	       	roleInfo.setPartyName("无");//帮会名称

		OrderInfo orderInfo = new OrderInfo();
	       	// Each call gets a fresh 32-hex-character order id, so retrying a payment creates a
	       	// new order.
	       	orderInfo.setCpOrderID(UUID.randomUUID().toString().replace("-", ""));//订单号
	       	orderInfo.setGoodsName("元宝");
	       	orderInfo.setCount(yuanbao_number);
	       	orderInfo.setAmount(rmb);
	       	orderInfo.setGoodsID(count);
	       	// Passes server and account through the order, for example "3#vendor_12abc" for server
	       	// 3.
	       	orderInfo.setExtrasParams(serverID +"#"+muid);//透传参数
		Payment.getInstance().pay(ctx,orderInfo,roleInfo);
	}

	public void setRoleInfo(String roleid,String rolename,String rolelevel,String serverid,String servername)
	{
	}
	
	public void callSDKExtra(String bussCode,String dataMap)
	{
	    //SDK扩展内容
	    Cocos2dxActivity.nativeOnSdkExtra(bussCode,dataMap);
	}

	public void onStart() {	
		Log.e(TAG, "platform --------------onStart()");
		Sdk.getInstance().onStart(ctx);
	}


	public void onStop() {
		Log.e(TAG, "platform -----------------------onStop()");
		Sdk.getInstance().onStop(ctx);
	}

	public void onResume()
	{
		Log.e(TAG, "platform ---------------onResume()");
		Sdk.getInstance().onResume(ctx);
	}

	public void onPause()
	{
		Log.e(TAG, "platform ----------------onPause()");
		Sdk.getInstance().onPause(ctx);
	}

	public void onDestroy()
	{
		Log.e(TAG, "platform --------------onDestroy()");
		Sdk.getInstance().onDestroy(ctx);
	}

	public String getUID()//获取账户名称
	{
		return muid == null ? "" : muid;
	}
	public String getSID()//获取平台 id
	{
		return msid;
	}
	public void setUID(String uid)
	{
		muid = uid;
	}

	/**
	 * Expects dataMap to hold at least five "&"-separated fields and a first field (seed) of 14 or
	 * more characters; shorter input throws an index or substring exception before any field is
	 * cached.
	 */
	public void onExtraCall(String bussCode,String dataMap)
	{
	       Log.e(TAG, bussCode + ":" + dataMap);
	       
	       // dataMap: seed&角色名&服务器ID&服务器名称&角色等级，创建时间取自seed
	       String[] tbl = dataMap.split("&");
		String seed = tbl[0];
		// Takes the 10 characters that end 4 before the end of the seed, so a 20-character seed
		// yields indices 6 through 15.
		String createTime = seed.substring(seed.length() - 14,seed.length() -4);
		mRoleName = tbl[1];
		String serverID = tbl[2];
		mServerName = tbl[3];
		mRoleLv = tbl[4];
	       Log.e(TAG, bussCode + ":" + mRoleName +"," +serverID+","+mServerName+","+mRoleLv+ " createtime:" + createTime);

		// All three events report the role; only onCreateRole reports it as new. Any other
		// bussCode only updates the cached role fields.
		if (bussCode.equals("onEnter"))
		{
			setUserInfo(serverID,createTime,false);
		}else if (bussCode.equals("onCreateRole"))
		{
			setUserInfo(serverID,createTime,true);
		}else if (bussCode.equals("onLevelUp"))
		{
			setUserInfo(serverID,createTime,false);
		}
       }

	/**
	 * Reports the role using the cached name, server name and level plus muid; every other field
	 * is a fixed value. isCreate is true only when called for onCreateRole.
	 */
	public void setUserInfo(String serverID, String createTime, boolean isCreate) 
	{
		GameRoleInfo roleInfo = new GameRoleInfo();
	       	roleInfo.setServerID(serverID);//服务器ID
	       	roleInfo.setServerName(mServerName);//服务器名称
	       	roleInfo.setGameRoleName(mRoleName);//角色名字
	       	roleInfo.setGameRoleID(muid);//角色ID
	       	roleInfo.setGameUserLevel(mRoleLv);//角色等级
	       	roleInfo.setVipLevel("0");//vip等级
	       	roleInfo.setGameBalance("0");//游戏币余额
		roleInfo.setGameUserLevel(mRoleLv);//等级
		roleInfo.setPartyName("无");//帮会名称
		roleInfo.setRoleCreateTime(createTime);//创建角色时间，10位时间戳
		roleInfo.setPartyId("1100");//帮派ID
		roleInfo.setGameRoleGender("男");//性别
		roleInfo.setGameRolePower("38");//角色战力
		roleInfo.setPartyRoleId("11");//角色在帮派的Id
		roleInfo.setPartyRoleName("帮主");//角色在帮派的职位名称
		roleInfo.setProfessionId("38");//职业ID
		roleInfo.setProfession("法师");//职业名称
		roleInfo.setFriendlist("无");//游戏好友关系列表

		// isCreate: 是否为新创建的角色（供渠道统计使用）
		User.getInstance().setGameRoleInfo(ctx, roleInfo, isCreate);
	}	
	
}
