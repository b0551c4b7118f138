/*
 * Stand-in for ShareSDK's WechatMoments platform, which no registry here serves: only its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
