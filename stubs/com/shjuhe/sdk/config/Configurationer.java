/*
 * Stand-in for the channel SDK's configuration (stubs/): the keys of assets/channel_config.json.
 */
package com.shjuhe.sdk.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {
    private static final Configurationer INSTANCE = new Configurationer();
    private JSONObject conf = new JSONObject();

    public static Configurationer getInstance() {
        return INSTANCE;
    }

    public static Configurationer getChannelConf() {
        return INSTANCE;
    }

    public void load(Context context) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open("channel_config.json")) {
            conf = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public String getSdkchannel() {
        return conf.optString("channel");
    }

    public String getAppkey() {
        return conf.optString("appkey");
    }

    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }
}
