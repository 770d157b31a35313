/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** Billing: there is none here, so every order answers unpaid. */
public class Payment {
	private static final Payment instance = new Payment();

	private OrderInfo order;
	private GameRoleInfo roleInfo;

	public static Payment getInstance() { return instance; }

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		order = orderInfo;
		this.roleInfo = roleInfo;
		QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "unpaid", "no billing here");
	}

	public OrderInfo getOrder() { return order; }
	public GameRoleInfo getRoleInfo() { return roleInfo; }
}
