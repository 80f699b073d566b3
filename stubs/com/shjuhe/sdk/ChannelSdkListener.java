/*
 * Stand-in for the channel SDK's result listener (stubs/): the game receives every SDK result code
 * through it.
 */
package com.shjuhe.sdk;

import java.util.HashMap;

public interface ChannelSdkListener {
    void onResult(int code, String msg, HashMap<String, Object> extes);
}
