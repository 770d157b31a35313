/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk.entity;

/** An order that the game hands to Payment.pay; it holds what its setters are given. */
public class OrderInfo {
	private String cpOrderID, goodsName, goodsID, extrasParams;
	private int count, amount;

	public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public void setCount(int count) { this.count = count; }
	public void setAmount(int amount) { this.amount = amount; }
	public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
	public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }

	public String getCpOrderID() { return cpOrderID; }
	public int getCount() { return count; }
	public int getAmount() { return amount; }
	public String getGoodsID() { return goodsID; }
	public String getExtrasParams() { return extrasParams; }
}
