package org.cocos2dx.lua;

import android.util.Log;

/**
 * Stand-in for the game that hosts this module (its cocos2d-x activity is not part of this
 * project). It only hands out the game's login listener, which logs what it is given under the tag
 * "AppActivity" so that a run can read the result of a WeChat sign-in.
 */
public class AppActivity {

    public interface LoginListener {
        void onLoginSuccess(String info);

        void onLoginFail(String reason);
    }

    private static final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginSuccess(String info) {
            Log.i("AppActivity", "onLoginSuccess " + info);
        }

        @Override
        public void onLoginFail(String reason) {
            Log.i("AppActivity", "onLoginFail " + reason);
        }
    };

    public static LoginListener getLoginListener() {
        return loginListener;
    }
}
