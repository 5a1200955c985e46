/*
 * Robolectric tests of WXEntryActivity.onResp, the receiver of WeChat's replies. A sign-in reply
 * leads to HTTP calls against ThirdDefine.WeixinApiBase, and the outcome reaches the game's login
 * listener. Here that listener logs "onLoginSuccess <json>" or "onLoginFail <reason>" under the
 * tag AppActivity, and login() reads those entries back. The tests cover four cases: the success
 * JSON, the reasons for denied, cancelled and empty codes, a single failure for each broken token
 * or user reply, and what share and unknown replies do.
 */
package org.cynelin.psdqp.wxapi;

import static org.cocos2dx.feedback.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.feedback.Host;
import org.cocos2dx.thirdparty.ThirdDefine;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * A fresh activity is built before each test. Tests that need a second reply after this one
     * has finished build their own.
     */
    private WXEntryActivity entry;

    @Before
    public void openedByWeChat() {
        // WeixinApiBase is a static field, so it survives between tests. It is reset here because
        // aFailedTokenOrUserRequestFailsTheLoginOnce points it elsewhere.
        ThirdDefine.WeixinApiBase = Host.server().baseUrl();
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    /** What the game's login listener was given. */
    private static List<String> login() {
        // Robolectric clears ShadowLog between tests, so the list holds only this test's listener
        // calls, in logging order.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * A SendAuth.Resp carries the sign-in type. That sets it apart from the share reply and from
     * the type-99 reply of the last test.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void anAcceptedCodeHandsTheGameTheWeChatUser() throws JSONException {
        entry.onResp(auth(BaseResp.ErrCode.ERR_OK, "code-from-wechat"));
        // The result is logged asynchronously, so the test polls until the listener has been
        // called.
        waitUntil(() -> !login().isEmpty());

        // Exactly one entry means success was reported once, with no failure beside it.
        assertEquals(1, login().size());
        String success = login().get(0);
        assertTrue(success, success.startsWith("onLoginSuccess "));
        JSONObject user = new JSONObject(success.substring("onLoginSuccess ".length()));
        // The expected openid is derived the same way the sign-in server behind Host.server()
        // derives it: "o" plus the hex of the code's String.hashCode.
        String openid = "o" + Integer.toHexString("code-from-wechat".hashCode());
        assertEquals(openid, user.getString("openid"));
        assertEquals("u" + openid, user.getString("unionid"));
        // The WeChat fields come out renamed. nickname becomes screen_name, the int sex becomes
        // the string gender, and headimgurl becomes profile_image_url.
        assertEquals("雀友小明", user.getString("screen_name"));
        assertEquals("1", user.getString("gender"));
        assertEquals(Host.server().baseUrl() + "avatar.png", user.getString("profile_image_url"));
        // The refresh token is a random UUID, so only that it is non-empty can be checked.
        assertFalse(user.getString("refresh_token").isEmpty());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void deniedCancelledAndRefusedCodesFailTheLogin() {
        // All three replies go to one activity. An ERR_OK reply with an empty code must still
        // fail, with 登陆失败.
        entry.onResp(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        entry.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        entry.onResp(auth(BaseResp.ErrCode.ERR_OK, ""));
        waitUntil(() -> login().size() == 3);
        // The list must hold one failure per reply, in the order the replies were sent.
        assertEquals(List.of("onLoginFail 拒绝授权", "onLoginFail 取消授权", "onLoginFail 登陆失败"), login());
        assertTrue(entry.isFinishing());
    }

    /** A WeChat that answers the token and the user request with these replies; null drops the connection. */
    private static String weChat(String token, String user) throws IOException {
        // Port 0 takes a free port, so several of these servers can run side by side.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/", exchange -> {
            // A path ending in /access_token gets the token reply, and every other /sns/ path gets
            // the user reply.
            String reply = exchange.getRequestURI().getPath().endsWith("/access_token") ? token : user;
            if (reply != null) {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                // The length sent is that of the UTF-8 bytes, not of the characters, so non-ASCII
                // replies are not cut short.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // When reply is null, the exchange is closed without any response headers, and the
            // client sees a dropped connection.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void aFailedTokenOrUserRequestFailsTheLoginOnce() throws IOException {
        String token = "{\"access_token\":\"t\",\"refresh_token\":\"r\",\"openid\":\"o\"}";
        // The three bases are: the token request dropped, the token granted but the user request
        // dropped, and the user request answered with a WeChat error JSON.
        String[] bases = {weChat(null, null), weChat(token, null), weChat(token, "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}")};
        for (int i = 0; i < bases.length; i++) {
            ThirdDefine.WeixinApiBase = bases[i];
            // Each case needs a new activity. The base is set before the activity is built and its
            // reply handled.
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(auth(BaseResp.ErrCode.ERR_OK, "code"));
            // The counter is copied into an effectively final local so the lambda can use it.
            // Waiting for i + 1 entries makes sure each failure is logged before the base changes.
            int done = i + 1;
            waitUntil(() -> login().size() >= done);
        }
        // Exactly three entries prove that each broken case failed once and was not reported
        // twice.
        assertEquals(List.of("onLoginFail 登陆失败", "onLoginFail 登陆失败", "onLoginFail 登陆失败"), login());
    }

    @Test
    public void aShareResponseClosesAndAnotherTypeToasts() {
        entry.onResp(new SendMessageToWX.Resp());
        // A share reply finishes the activity at once, without waiting, and never calls the login
        // listener.
        assertTrue(entry.isFinishing());
        assertTrue(login().isEmpty());

        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // BaseResp is abstract, so both getType and checkArgs are given. Type 99 matches neither
        // the sign-in nor the share reply.
        other.onResp(new BaseResp() {
            @Override
            public int getType() {
                return 99;
            }

            @Override
            public boolean checkArgs() {
                return true;
            }
        });
        // The toast is read straight after onResp, so it must be shown synchronously.
        assertEquals("未处理类型", ShadowToast.getTextOfLatestToast());
        assertTrue(login().isEmpty());
    }
}
