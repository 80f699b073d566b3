/*
 * Stand-in for the channel SDK's plug-in contract (stubs/): what a channel plug-in implements.
 */
package com.shjuhe.sdk.plugin;

import android.content.Context;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.OnSplashFinishListener;
import com.shjuhe.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface PluginProtocol {
    void initApplication(Context context);

    void initActivity(Context context);

    void splashAction(Context context, OnSplashFinishListener onSplashFinishListener);

    void splashAction(Context context);

    void login(Context context);

    void login(Context context, int loginType);

    boolean isLogined();

    void accountSwitch(Context context);

    void pay(JSONObject jsonObject) throws JSONException;

    void ownLogined(JSONObject jsonObject);

    void uploadRole(Map map);

    Map<String, Object> getIdentityInfo();

    boolean isSupportLogout();

    void logout();

    void onDestory(Context context);

    void onExit(ExitListener exitListener);

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    JSONObject getLoginData();

    JSONObject getPayData();

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> geyPayResult();

    void verifyRealName(RealNameCallBack realNameCallBack);

    void loginDataCallback(JSONObject jsonObject);

    void jumpLeisureSubject();

    boolean isNeedJump();

    void startCustomService();

    void passPayInfo(Map map);

    boolean isSupportLogoutCallback();
}
