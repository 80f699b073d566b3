/*
 * Stand-in for the channel SDK's game-facing calls (stubs/): each is handed on to the loaded
 * plug-in. openCancellation and startChatWeb stand in for the channel's account and chat services.
 */
package com.shjuhe.sdk;

import android.app.Activity;
import android.util.Log;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkFunction {
    private static final String TAG = "SdkFunction";

    private static PluginProtocol plugin() {
        return ChannelSdk.getInstance().plugin;
    }

    public static void login(Activity activity) {
        plugin().login(activity);
    }

    public static void logout() {
        plugin().logout();
    }

    public static void accountSwitch() {
        plugin().accountSwitch(ChannelSdk.getInstance().activity);
    }

    public static void uploadRole(Map<String, Object> map) {
        Log.d(TAG, "uploadRole " + new JSONObject(map));
        plugin().uploadRole(map);
    }

    public static void exit(ExitListener listener) {
        plugin().onExit(listener);
    }

    public static void pay(HashMap<String, Object> map) {
        try {
            plugin().pay(new JSONObject(map));
        } catch (JSONException e) {
            ChannelSdkManager.getInstance().onChannelPay(2, e.getMessage(), null);
        }
    }

    public static HashMap<String, Object> getLoginData() {
        HashMap<String, Object> data = new HashMap<>();
        JSONObject json = plugin().getLoginData();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.opt(key));
        }
        return data;
    }

    public static String getChannelName() {
        return Configurationer.getInstance().getSdkchannel();
    }

    public static boolean isChannelExit() {
        return plugin() != null;
    }

    public static void openCancellation(Activity activity, JSONObject json) {
        Log.d(TAG, "openCancellation " + json);
        ChannelListenerContainer.getInstance().onResult(997, json.toString(), null);
    }

    public static void startChatWeb(Activity activity, String json, String uid, String roleName) {
        Log.d(TAG, "startChatWeb json=" + json + " uid=" + uid + " roleName=" + roleName);
    }
}
