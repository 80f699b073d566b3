/*
 * Stand-in for the channel SDK's result manager (stubs/): turns the plug-in's statuses (1 success,
 * 2 failure, 3 cancel) into the codes the game reads: init 15/16, login 0/1, pay 3/4/5.
 */
package com.shjuhe.sdk.manager;

import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;

public class ChannelSdkManager {
    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public void onChannelInit(boolean success) {
        ChannelListenerContainer.getInstance().onResult(success ? 15 : 16, success ? "init success" : "init failed", null);
    }

    public void onChannelLogined(int status, String msg, HashMap<String, Object> map) {
        ChannelListenerContainer.getInstance().onResult(status == 1 ? 0 : 1, msg, map);
    }

    public void onChannelPay(int status, String msg, HashMap<String, Object> map) {
        ChannelListenerContainer.getInstance().onResult(status + 2, msg, map);
    }
}
