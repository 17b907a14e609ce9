/*
 * Immutable sign-in profile handed to WxLogin listeners: open id, nickname and avatar URL.
 */
package com.wxlogin;

public class WxUserInfo {
	public final String openId, nickName, headimgUrl;

	public WxUserInfo(String openId, String nickName, String headimgUrl) {
		this.openId = openId;
		this.nickName = nickName;
		this.headimgUrl = headimgUrl;
	}
}
