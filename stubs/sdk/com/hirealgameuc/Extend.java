/*
 * Stand-in for the channel SDK's channel information.
 */
package com.hirealgameuc;

public class Extend {

	/** This stand-in's channel type, listed in assets/channel.json. */
	public static final int CHANNEL_TYPE = 9;

	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return CHANNEL_TYPE;
	}
}
