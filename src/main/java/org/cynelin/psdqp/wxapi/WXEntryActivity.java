/*
 * Receives WeChat SDK callbacks and, after a successful authorization, completes login with two
 * chained HTTP requests. onCreate and onNewIntent hand the intent to the SDK, which calls onResp,
 * and an ERR_OK auth response passes its code to getTokenAndOpenid. Each OkHttp callback posts to
 * mhandler: what 0 carries the token reply, 1 the user-info reply and 2 a transport failure. Case
 * 0 parses the token and starts getUserData, and case 1 builds profile JSON for AppActivity's
 * login listener.
 */
package org.cynelin.psdqp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.thirdparty.ThirdDefine;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Log tag, used only by the trace in onResp.
     */
    private static final String TAG = "yy";
    /**
     * Set in onCreate, and onNewIntent depends on it already being set there.
     */
    private IWXAPI api;

    //接收OKhttp Post的message,并读取其中的数据
    Handler mhandler = new Handler() {
        // The what 0 message stores this so the later what 1 message can add it to the profile,
        // which works because getUserData starts only after the token reply is parsed.
        String refreshtoken;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://处理收到有关access_token返回的信息

                    // The HTTP status is never checked, so an error reply also lands here, and a
                    // reply without refresh_token, access_token or openid throws JSONException and
                    // reports failure.
                    String data = (String) msg.obj;
                    try {
                        JSONObject userinfojson = new JSONObject(data);
                        refreshtoken = userinfojson.getString("refresh_token");
                        String access_token = userinfojson.getString("access_token");
                        String openid = userinfojson.getString("openid");

                        // Starts the second request, whose result comes back later as a what 1
                        // message even though finish() below still runs for this message.
                        getUserData(access_token, openid);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        AppActivity.getLoginListener().onLoginFail("登陆失败");
                    }
                    break;

                case 1://处理收到有关Userdata返回的信息

                    String user = (String) msg.obj;
                    // Renames WeChat fields for the listener: headimgurl becomes
                    // profile_image_url, sex becomes gender and nickname becomes screen_name, and
                    // the refresh token from case 0 is added.
                    JSONObject userInfo = new JSONObject();
                    try {
                        JSONObject info = new JSONObject(user);
                        userInfo.put("profile_image_url", info.getString("headimgurl"));
                        userInfo.put("gender", info.getString("sex"));
                        userInfo.put("screen_name", info.getString("nickname"));
                        userInfo.put("unionid", info.getString("unionid"));
                        userInfo.put("refresh_token", refreshtoken);
                        userInfo.put("openid", info.getString("openid"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Null marks the failure, so the success branch below is skipped and the
                        // listener gets only onLoginFail.
                        userInfo = null;

                        AppActivity.getLoginListener().onLoginFail("登陆失败");
                    }
                    if (userInfo != null) {

                        String infoData = userInfo.toString();
                        AppActivity.getLoginListener().onLoginSuccess(infoData);

                        WXEntryActivity.this.finish();
                    }
                    break;

                // Sent by onFailure in either request, so a failure at the token step or the
                // user-info step reports the same text.
                case 2://请求失败
                    AppActivity.getLoginListener().onLoginFail("登陆失败");
                    break;
            }
            // Runs for every what value, including 0, so the activity is already finishing while
            // the user-info request is still pending, and the handler still takes its reply.
            WXEntryActivity.this.finish();
        }
    };


    //根据授权返回的code值,使用OKhttp请求access_token和openid
    private void getTokenAndOpenid(String code) {
        // Exchanges the authorization code for tokens by joining ThirdDefine's base URL, app id
        // and secret with the code from onResp.
        String     url = ThirdDefine.WeixinApiBase + "sns/oauth2/access_token?appid=" + ThirdDefine.WeixinAppID + "&secret=" +
                ThirdDefine.WeixinAppSecret + "&code=" + code + "&grant_type=authorization_code";


        final OkHttpClient okHttpClient = new OkHttpClient();
        Request            request      = new Request.Builder().url(url).build();
        Call               call         = okHttpClient.newCall(request);


        // enqueue returns at once and runs the callbacks on an OkHttp background thread, which is
        // why results go through mhandler instead of reaching the listener directly.
        call.enqueue(new Callback() {
            //请求失败的调用
            @Override
            public void onFailure(Call call, IOException e) {
                mhandler.sendEmptyMessage(2);
            }

            //请求成功调用的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String  body    = response.body().string();//获取返回的信息
                // Message.obtain takes a pooled Message, and what 0 sends the body to the
                // token-parsing case.
                Message message = Message.obtain();
                message.obj = body;
                message.what = 0;
                mhandler.sendMessage(message);//发送给handler做进一步处理

            }
        });

    }

    //根据access_token和openid去获取用户的详细信息
    private void getUserData(String accesstoken, String openid) {
        // The second request uses the access token and openid parsed in case 0, and its body comes
        // back as what 1.
        String dataurl = ThirdDefine.WeixinApiBase + "sns/userinfo?access_token=" + accesstoken + "&openid=" + openid;


        final OkHttpClient okHttpClient = new OkHttpClient();
        Request            request      = new Request.Builder().url(dataurl).build();
        Call               call         = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            //请求失败的调用
            @Override
            public void onFailure(Call call, IOException e) {
                mhandler.sendEmptyMessage(2);
            }

            //请求成功调用的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String  body    = response.body().string();
                Message message = Message.obtain();
                message.obj = body;
                message.what = 1;
                mhandler.sendMessage(message);
            }
        });
    }

    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> mActivty;

        public MyHandler(WXEntryActivity activity) {
            mActivty = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WXEntryActivity activity = mActivty.get();
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, ThirdDefine.WeixinAppID, true);
        try {
            // If this throws, the exception is only printed and neither onReq nor onResp runs, so
            // nothing in this class finishes the activity on that path.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, and the api created in
        // onCreate then dispatches it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type is ignored, and unlike onResp this path does not finish the activity.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    //微信的响应结果回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp...");

        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:

                // The instanceof check guards the cast, and an auth response of any other class
                // skips the listener but still reaches finish() below.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp  = (SendAuth.Resp) resp;
                    int           errCode  = newResp.errCode;
                    String        code     = newResp.code;


                    switch (errCode) {
                        //授权成功
                        case BaseResp.ErrCode.ERR_OK:
                            // Only ERR_OK continues the login. The denied, cancelled and other
                            // codes each send their own failure text to the listener.
                            getTokenAndOpenid(code);
                            break;

                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            AppActivity.getLoginListener().onLoginFail("拒绝授权");
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            AppActivity.getLoginListener().onLoginFail("取消授权");

                            break;

                        default:
                            AppActivity.getLoginListener().onLoginFail("登陆失败");
                            break;
                    }
                }
                break;

            // A share result closes the activity without notifying the login listener, and return
            // skips the finish() at the end of the method.
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                //分享回调
                finish();

                return;
            default:
                // Any other response type shows a short toast and then falls through to finish().
                Toast.makeText(this, "未处理类型", Toast.LENGTH_SHORT).show();
                break;
        }

        // Also runs right after getTokenAndOpenid queues its request, so the activity closes
        // before the token arrives, and later replies are delivered only through mhandler.
        finish();
    }
}
