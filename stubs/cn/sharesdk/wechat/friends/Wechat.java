/*
 * Stand-in for ShareSDK's Wechat platform, which no registry here serves: only its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
