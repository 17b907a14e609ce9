/*
 * Handles the callback that the WeChat SDK delivers to this app after a login authorization
 * request. onCreate passes the incoming intent to the SDK, which then calls onResp or onReq. A
 * successful auth response carries a code, which a background thread exchanges for an access token
 * and openid. getUserInfo then uses these in a second background request for the user's profile.
 * The outcome is reported through WxLogin.loginSuccess or WxLogin.loginFail.
 */
package com.obvalio.englishapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.aoad.common.tools.PubUtils;
import com.aoad.common.tools.XLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wxlogin.WxLogin;
import com.wxlogin.WxUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Static, and replaced by a new instance each time onCreate runs.
	 */
	private static IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		try { 
			// The SDK routes the intent to onReq or onResp on this handler; if it throws, the
			// trace is printed and the activity stays open.
			api.handleIntent(getIntent(), this); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			
		} 
	}

	@Override
	public void onResp(BaseResp resp) {
		XLog.v("resp.getType().."+resp.getType());
		// Only auth responses are processed; any other response type just closes the activity.
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp newResp = (SendAuth.Resp) resp;
				// 获取微信传回的code
				if (newResp.errCode == BaseResp.ErrCode.ERR_OK) {// 授权成功
					// Form-encoded POST body that trades the code from this response for a token.
					final StringBuffer sb = new StringBuffer();
					sb.append("appid=" + "YOUR_WEIXIN_APP_ID");
					sb.append("&secret=" + "YOUR_WEIXIN_APP_SECRET");
					sb.append("&code=" + newResp.code);// 根据code获取access_token
					sb.append("&grant_type=authorization_code");
					// 网络请求在子线程中执行
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 获取access_token
							String token_postResult = PubUtils.sendPost("https://api.weixin.qq.com/sns/oauth2/access_token",sb.toString());
							XLog.v("token_postResult received");
							// Only a null or empty body counts as a request failure here; any
							// other body goes to getUserInfo, where a missing access_token field
							// ends in loginFail.
							if (token_postResult != null
									&& !token_postResult.isEmpty()) {

								getUserInfo(token_postResult);
							} else {
								WxLogin.loginFail("发送 POST 请求出现异常！");
								WXEntryActivity.this.finish();
							}
						}
					}).start();
				}else{
					WxLogin.loginFail("微信登录授权失败！");
					finish();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		XLog.v("onReq=="+req.getType());
		finish();
	}
	
	/**
	 * Parses the token response, then fetches the profile on a new thread using the access_token
	 * and openid.
	 */
	private void getUserInfo(String result){
		
		try {
			JSONObject json = new JSONObject(result);
			String access_token = json.getString("access_token");
			String open_id = json.getString("openid");
			final StringBuffer sb = new StringBuffer();
			sb.append("access_token=" + access_token);
			sb.append("&openid=" + open_id);
			// 网络请求在子线程中执行
			new Thread(new Runnable() {
				@Override
				public void run() {
					String user_postResult = PubUtils.sendPost(
							"https://api.weixin.qq.com/sns/userinfo", sb.toString());
					if (null != user_postResult
							&& !user_postResult.isEmpty()) {
						XLog.v("user_postResult===" + user_postResult);
						String openId = "";
						String nickName = "";
						String headimgUrl = "";
						// openid is parsed first, so if it is absent the fields stay empty and the
						// openId check below reports failure.
						try {
							JSONObject json2 = new JSONObject(
									user_postResult);
							openId = json2.getString("openid");
							nickName = json2.getString("nickname");
							headimgUrl = json2.getString("headimgurl");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (openId == null || openId.isEmpty()) {
							WxLogin.loginFail("微信用户信息获取失败！");
							WXEntryActivity.this.finish();
							return;
						}
						// 解析失败时以已取得的字段回调
						WxUserInfo user = new WxUserInfo(openId, nickName, headimgUrl);
						// Runs on the background thread, not the UI thread.
						WxLogin.loginSuccess(user);

					} else {
						WxLogin.loginFail("发送 POST 请求出现异常！");
						WXEntryActivity.this.finish();
					}
				}
			}).start();
		} catch (Exception e) {WxLogin.loginFail("微信登录授权失败！");}
		// Runs as soon as the thread starts, without waiting for the profile request.
		finish();
	}
}
