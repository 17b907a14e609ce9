/*
 * Robolectric tests that deliver WeChat SDK messages to WXEntryActivity and check what reaches
 * WxLogin's listener. setUp starts a local WxServer and points pubutils.base at it, so
 * PubUtils.sendPost reaches that server. The test registers itself as the listener, and onSuccess
 * and onFail queue users or messages into got for each test to poll.
 */
package com.obvalio.englishapp.wxapi;

import static org.junit.Assert.*;

import android.os.Bundle;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.*;
import com.wxlogin.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import weixin.WxServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest implements WxLogin.Listener {
	BlockingQueue<Object> got = new LinkedBlockingQueue<>();
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = WxServer.start();
		System.setProperty("pubutils.base", "http://127.0.0.1:" + server.getAddress().getPort());
		WxLogin.setListener(this);
	}

	public void onSuccess(WxUserInfo user) {
		got.add(user);
	}

	public void onFail(String msg) {
		got.add(msg);
	}

	// WeChat's part
	WXEntryActivity send(Consumer<Bundle> message) {
		var app = RuntimeEnvironment.getApplication();
		var args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		message.accept(args.bundle = new Bundle());
		args.content = "weixin://";
		MMessageActV2.send(app, args);
		// Takes the intent that MMessageActV2.send started, adds the wx_token_key extra and
		// creates the activity from it.
		return Robolectric.buildActivity(WXEntryActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token")).create().get();
	}

	@Test
	public void signIn() throws Exception {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "c1";
		send(resp::toBundle);
		// The stub server turns code c1 into openid oc1, then prefixes n and h to give the
		// nickname and avatar.
		WxUserInfo user = (WxUserInfo) got.poll(9, TimeUnit.SECONDS);
		assertEquals("oc1", user.openId);
		assertEquals("noc1", user.nickName);
		assertEquals("hoc1", user.headimgUrl);
	}

	@Test
	public void signInErrors() throws Exception {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "";
		resp.errCode = -4;
		send(resp::toBundle);
		// The poll has no timeout, so the failure for errCode -4 must already be queued when send
		// returns.
		assertEquals("微信登录授权失败！", got.poll());
		resp.errCode = 0;
		send(resp::toBundle);
		// An empty code with errCode 0 reaches the server, whose error reply yields the same
		// message.
		assertEquals("微信登录授权失败！", got.poll(9, TimeUnit.SECONDS));
		server.stop(0);
		send(resp::toBundle);
		// With the server stopped, sendPost returns null.
		assertEquals("发送 POST 请求出现异常！", got.poll(9, TimeUnit.SECONDS));
	}

	@Test
	public void otherMessages() {
		assertTrue(send(new LaunchFromWX.Req()::toBundle).isFinishing());
		assertTrue(send(new SendMessageToWX.Resp()::toBundle).isFinishing());
		assertTrue(got.isEmpty());
	}
}
