/*
 * Stand-in for the channel SDK's listener holder (stubs/): hands each result to the listener that
 * the game registered through ChannelSdkContext.init.
 */
package com.shjuhe.sdk.wrapper;

import android.util.Log;

import com.shjuhe.sdk.ChannelSdkListener;

import java.util.HashMap;

public class ChannelListenerContainer {
    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();
    private ChannelSdkListener listener;

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void setListener(ChannelSdkListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg, HashMap<String, Object> map) {
        Log.d("ChannelSdk", "result " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg, map);
        }
    }
}
