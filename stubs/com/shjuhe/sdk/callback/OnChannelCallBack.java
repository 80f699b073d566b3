/*
 * Stand-in for the channel SDK's channel-data answer (stubs/).
 */
package com.shjuhe.sdk.callback;

import org.json.JSONObject;

public interface OnChannelCallBack {
    void onResult(String channel, JSONObject data);
}
