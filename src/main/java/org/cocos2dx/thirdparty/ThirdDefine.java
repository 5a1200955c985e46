package org.cocos2dx.thirdparty;

/**
 * The game's third-party settings. The WeChat app id and secret are placeholders that the game
 * fills in with its own. WeixinApiBase is where WXEntryActivity asks for the token and the user;
 * runs here point it at the stand-in on this machine.
 */
public class ThirdDefine {
    public static final String WeixinAppID = "wx_app_id";
    public static final String WeixinAppSecret = "wx_app_secret";
    public static String WeixinApiBase = "https://api.weixin.qq.com/";
}
