/* Stand-in for the QuickSDK channel SDK, which no registry serves: see README.md. */
package com.quicksdk;

/** Facts of the channel that the app runs in. */
public class Extend {
	private static final Extend instance = new Extend();

	private int channelType;

	public static Extend getInstance() { return instance; }

	public void setChannelType(int channelType) { this.channelType = channelType; }

	public int getChannelType() { return channelType; }
}
