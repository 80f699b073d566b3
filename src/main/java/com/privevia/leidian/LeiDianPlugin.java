/*
 * Adapts the Ld SDK to the PluginProtocol calls of the channel SDK, turning SDK callbacks into
 * result codes: 1 success, 2 failure and 3 cancelled payment through ChannelSdkManager, and 7
 * logout through ChannelListenerContainer. initActivity must come first: it stores the activity
 * every later call uses and asks the SDK for user consent, and only after consent does initSDK run
 * and set isInit. login checks isInit, then stores the uid, token and timestamp that getLoginData
 * returns; pay, uploadRole and onExit forward game data to the SDK. Several protocol methods are
 * empty or return fixed values.
 */
package com.privevia.leidian;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VipInfoCallback;
import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.OnChannelCallBack;
import com.shjuhe.sdk.callback.OnSplashFinishListener;
import com.shjuhe.sdk.callback.RealNameCallBack;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeiDianPlugin implements PluginProtocol {
    /**
     * Set by initActivity; login, pay, uploadRole and onExit all pass it to the SDK, so
     * initActivity must have run first.
     */
    private Activity activity;
    /**
     * True only after the SDK's init reports success; login refuses to open the login view until
     * then.
     */
    private boolean isInit;
    /**
     * uid, token and timeStamp stay null until a login succeeds; vip holds the last VIP level from
     * uploadRole as a string, "0" by default.
     */
    private String uid, token, timeStamp, vip = "0";
    /**
     * Listener from the latest onExit; the SDK's exitGame callback confirms through it.
     */
    private ExitListener exitListener;

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void initActivity(Context context) {
        activity = (Activity) context;
        String serverUrl = null;
        try {
            // An empty value or the text "null" counts as unset, so the SDK receives null; a
            // JSONException also leaves serverUrl null.
            serverUrl = Configurationer.getChannelConf().getValue("third_url").toString();
            serverUrl = (TextUtils.isEmpty(serverUrl) || serverUrl.equals("null")) ? null : serverUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Initialization waits on this consent check; a refusal is reported as a failed login
        // (code 2), the SDK is never initialized and isInit stays false.
        LdSdkManger.getInstance().checkUserEmpower(activity, serverUrl, new UserEmpowerCallback() {
            @Override
            public void callback(boolean isEmpower) {
                showLog("isEmpower = " + isEmpower);
                if(isEmpower) {
                    // initSDK runs on the activity's UI thread, whichever thread delivered this
                    // callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initSDK();
                        }
                    });

                }else {
                    ChannelSdkManager.getInstance().onChannelLogined(2,"login failed",null);
                }
            }
        });

    }

    private void initSDK() {
        // The app key comes from the channel configuration; the outcome is forwarded as
        // onChannelInit(true) or onChannelInit(false).
        LdSdkManger.getInstance().init(activity,
                Configurationer.getChannelConf().getAppkey(),
                new InitCallBack() {
                    @Override
                    public void onSuccess() {
                        isInit = true;
                        ChannelSdkManager.getInstance().onChannelInit(true);
                        showLog("init success");
                    }

                    @Override
                    public void onFail(String msg) {
                        isInit = false;
                        ChannelSdkManager.getInstance().onChannelInit(false);
                        showLog("init failed = " + msg);
                    }
                });
    }

    @Override
    public void splashAction(Context context, OnSplashFinishListener onSplashFinishListener) {

    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void login(Context context) {
        // Without a successful init, login fails at once with code 2; otherwise the two-argument
        // overload runs on the UI thread with loginType 0, which that overload does not read.
        if(isInit) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login(context,0);
                }
            });
        }else {
            ChannelSdkManager.getInstance().onChannelLogined(2,"login failed",null);
        }

    }

    @Override
    public void login(Context context, int loginType) {

        LdSdkManger.getInstance().showLoginView(activity, new LoginCallBack() {
            @Override
            public void loginSuccess(String userId, String loginTime, String sign) {
                // The SDK's sign is kept as the token and loginTime as the timestamp; the success
                // callback carries no data, and getLoginData later returns these three values.
                uid = userId;
                token = sign;
                timeStamp = loginTime;

                ChannelSdkManager.getInstance().onChannelLogined(1,"login success",null);
            }

            @Override
            public void loginFail(String msg) {
                showLog("login failed = " + msg);
                ChannelSdkManager.getInstance().onChannelLogined(2,"login failed",null);
            }

            @Override
            public void loginLogout() {
                // A logout from the SDK's own view is reported with code 7, the same code logout()
                // sends.
                ChannelListenerContainer.getInstance().onResult(7,"logout",null);

            }

            @Override
            public void accountCancellation() {

            }

            @Override
            public void exitGame() {
                // No exit listener is stored before the first onExit; the game's screen is then
                // finished directly.
                if (exitListener != null) {
                    exitListener.onConfirm();
                } else {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public boolean isLogined() {
        // Always reports not logged in, whatever uid holds.
        return false;
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void pay(JSONObject jsonObject) throws JSONException {
        LdPayInfo payInfo = new LdPayInfo();
        // Each get throws JSONException when its key is absent, which pay passes on to its caller.
        payInfo.orderId = String.valueOf(jsonObject.get("order"));
        //分为单位
        String amount = jsonObject.getString("amount");
        // amount arrives in yuan and is sent in fen: "6.5" gives 650.0 and then "650"; a float
        // product such as 7.0000005 for "0.07" still formats to "7". A non-numeric amount throws
        // NumberFormatException.
        float fenAmount = Float.parseFloat(amount) * 100;
        payInfo.amount = String.format("%.0f", fenAmount);
        // The product id is fixed at "12" for every order, and the product name also fills the
        // description.
        payInfo.productId = "12";
        payInfo.productDesc = String.valueOf(jsonObject.get("product_name"));
        payInfo.productName = String.valueOf(jsonObject.get("product_name"));
        payInfo.roleId = String.valueOf(jsonObject.get("role_id"));
        payInfo.roleName = String.valueOf(jsonObject.get("role_name"));
        payInfo.serverId = String.valueOf(jsonObject.get("server_id"));
        payInfo.serverName = String.valueOf(jsonObject.get("server_name"));

        // Outcomes map to code 1 for success, 2 for failure and 3 for cancel, with no payload.
        LdSdkManger.getInstance().showChargeView(activity, payInfo, new PayCallback() {
            @Override
            public void paySuccess(String s, String s1, String s2) {
                ChannelSdkManager.getInstance().onChannelPay(1,"pay success",null);
            }

            @Override
            public void payFail(String msg) {
                showLog("pay failed = " + msg);
                ChannelSdkManager.getInstance().onChannelPay(2,"pay failed",null);
            }

            @Override
            public void payCancel() {
                ChannelSdkManager.getInstance().onChannelPay(3,"pay cancel",null);
            }
        });
    }

    @Override
    public void ownLogined(JSONObject jsonObject) {

    }

    @Override
    public void uploadRole(Map map) {
        // vip is stored from every report, including select_server ones, which send nothing to the
        // SDK.
        vip = safelyGet(map,"vip","0");

        String type = safelyGet(map,"type","unknown");
        if(!type.equals("select_server")) {
            String power = safelyGet(map, "power", "0");
            LdGameInfo gameInfo = new LdGameInfo();
            // uid is the value stored at login, so it is null if no login has succeeded.
            gameInfo.uid = uid;
            gameInfo.serverId = safelyGet(map, "server_id", "0");
            gameInfo.serverName = safelyGet(map, "server_name", "无");
            gameInfo.roleId = safelyGet(map, "role_id", "0");
            gameInfo.roleName = safelyGet(map, "role_name", "0");
            gameInfo.roleType = safelyGet(map, "profession", "0");
            gameInfo.level = safelyGet(map, "level", "0");
            gameInfo.money = safelyGet(map, "balancenum", "0");
            gameInfo.partyName = safelyGet(map, "partyname", "0");
            // vip and power must be whole-number strings: "12" parses, while "1.5" throws
            // NumberFormatException out of uploadRole.
            gameInfo.vipLevel = Integer.parseInt(vip);                             //vip等级
            gameInfo.powerNum = Integer.parseInt(power);


            // The SDK's result code from enterGame is not checked.
            LdSdkManger.getInstance().enterGame(activity, gameInfo, new EntryCallback() {
                @Override
                public void callback(int code, String desc) {
                }
            });
        }
    }

    @Override
    public Map<String, Object> getIdentityInfo() {
        return null;
    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

    @Override
    public void logout() {
        ChannelListenerContainer.getInstance().onResult(7,null,null);
    }

    @Override
    public void onDestory(Context context) {

    }

    @Override
    public void onExit(ExitListener exitListener) {
        // The callback below confirms through the parameter, which is the same listener just
        // stored in the field.
        this.exitListener = exitListener;
        LdSdkManger.getInstance().showExitView(activity, new ExitCallBack() {
            @Override
            public void onFinish(int code, String msg) {
                // Only code 0 releases the SDK and confirms the exit; any other code leaves the
                // game running with no callback.
                if(code == 0) {
                    LdSdkManger.getInstance().DoRelease(activity);
                    exitListener.onConfirm();
                }
            }
        });
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // Both ext maps carry only channel_sdk_version; if the config lookup throws JSONException
        // the map comes back empty.
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            String v = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            hashMap.put("channel_sdk_version", v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            String v = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            hashMap.put("channel_sdk_version", v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    @Override
    public JSONObject getLoginData() {
        // On Android, JSONObject.put with a null value removes the key, so before any login this
        // returns an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid",uid);
            jsonObject.put("token",token);
            jsonObject.put("timestamp",timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {

    }

    @Override
    public void loginDataCallback(JSONObject jsonObject) {

    }

    @Override
    public void jumpLeisureSubject() {

    }

    @Override
    public boolean isNeedJump() {
        return false;
    }

    @Override
    public void startCustomService() {

    }

    @Override
    public void passPayInfo(Map map) {

    }

    @Override
    public boolean isSupportLogoutCallback() {
        return false;
    }

    public void channelCallback(OnChannelCallBack onChannelCallBack){
        // Reports the VIP level as {level, channel} with the configured channel: an empty string
        // or "{}" gives level 0, otherwise membershipLevel is read from the SDK's JSON.
        LdSdkManger.getInstance().quickVipInfo(new VipInfoCallback() {
            @Override
            public void callback(String json) {
                JSONObject levelInfo = new JSONObject();
                if (json.equals("") || json.equals("{}")) {
                    try {
                        levelInfo.put("level", 0);
                        levelInfo.put("channel", Configurationer.getInstance().getSdkchannel());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    onChannelCallBack.onResult(Configurationer.getInstance().getSdkchannel(), levelInfo);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing or non-numeric membershipLevel throws JSONException, rethrown
                        // as RuntimeException, so onChannelCallBack is not called.
                        int level = jsonObject.getInt("membershipLevel");
                        levelInfo.put("level", level);
                        levelInfo.put("channel", Configurationer.getInstance().getSdkchannel());
                        onChannelCallBack.onResult(Configurationer.getInstance().getSdkchannel(), levelInfo);
                        Log.d("sdkiiiii", "levelInfo = " + levelInfo.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * Returns defaultValue for a missing key, a null value, an empty string or the text "null",
     * since String.valueOf(null) gives "null"; e.g. {level: 35} gives "35", while {level: ""}
     * gives the default. If info itself is null, get throws and the catch keeps defaultValue.
     */
    private String safelyGet(Map info,String key,String defaultValue){
        String value = defaultValue;
        try{
            value = String.valueOf(info.get(key));
            if(value.equals("") || value.equals("null")){
                value = defaultValue;
            }
        }catch (Exception e){

        }
        return  value;
    }

    private void showLog(String s) {
        // Logs at error level under one fixed tag, whatever the message.
        Log.e("sdkiiiii",s);
    }


}
