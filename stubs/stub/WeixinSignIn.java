package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for WeChat's sign-in service, which no run here may call; KeFuServer serves it
 * under sns/. sns/oauth2/access_token issues an access token, a refresh token and an openid for
 * any non-empty code (an error JSON without them otherwise); sns/userinfo gives the profile from
 * the data file's weixinUser for a token it issued.
 */
class WeixinSignIn implements HttpHandler {

    private final JsonObject user;
    private final Map<String, String> openidByToken = new HashMap<>();

    WeixinSignIn(JsonObject user) {
        this.user = user;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = KeFuServer.query(exchange);
        String path = exchange.getRequestURI().getPath();
        JsonObject reply = new JsonObject();
        if (path.endsWith("/oauth2/access_token") && !q.getOrDefault("code", "").isEmpty()
                && "authorization_code".equals(q.get("grant_type"))) {
            String token = UUID.randomUUID().toString();
            String openid = "o" + Integer.toHexString(q.get("code").hashCode());
            openidByToken.put(token, openid);
            reply.addProperty("access_token", token);
            reply.addProperty("expires_in", 7200);
            reply.addProperty("refresh_token", UUID.randomUUID().toString());
            reply.addProperty("openid", openid);
            reply.addProperty("scope", "snsapi_userinfo");
        } else if (path.endsWith("/userinfo") && q.get("openid") != null
                && q.get("openid").equals(openidByToken.get(q.get("access_token")))) {
            reply.addProperty("openid", q.get("openid"));
            reply.addProperty("nickname", user.get("nickname").getAsString());
            reply.addProperty("sex", user.get("sex").getAsInt());
            reply.addProperty("headimgurl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar.png");
            reply.addProperty("unionid", "u" + q.get("openid"));
        } else {
            reply.addProperty("errcode", 40029);
            reply.addProperty("errmsg", "invalid code or token");
        }
        KeFuServer.send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
