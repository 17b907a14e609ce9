// Stand-in for WeChat's sign-in server, on 127.0.0.1.
package weixin;

import com.sun.net.httpserver.HttpServer;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Properties;

public class WxServer {
	public static HttpServer start() throws Exception {
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sns/", x -> {
			Properties form = new Properties();
			form.load(new StringReader(new String(x.getRequestBody().readAllBytes()).replace('&', '\n')));
			String code = form.getProperty("code"), openid = form.getProperty("openid");
			// This stub ignores appid, secret and access token, which WeChat checks, and builds
			// its replies from code or openid alone.
			byte[] out = (x.getRequestURI().getPath().endsWith("userinfo")
					? "{\"openid\":\"" + openid + "\",\"nickname\":\"n" + openid + "\",\"headimgurl\":\"h" + openid + "\"}"
					: code.isEmpty() ? "{\"errcode\":40029}"
					: "{\"access_token\":\"t" + code + "\",\"openid\":\"o" + code + "\"}").getBytes();
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		return server;
	}
}
