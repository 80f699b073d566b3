/*
 * Stand-in for the channel SDK's entry point (stubs/): reads assets/channel_config.json, loads the
 * plug-in class that it names and hands that plug-in the application and the main activity.
 */
package com.shjuhe.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.plugin.PluginProtocol;

public class ChannelSdk {
    private static final ChannelSdk INSTANCE = new ChannelSdk();
    PluginProtocol plugin;
    Activity activity;

    public static ChannelSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        try {
            Configurationer.getInstance().load(application);
            String pluginClass = Configurationer.getChannelConf().getValue("plugin").toString();
            plugin = (PluginProtocol) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
            plugin.initApplication(application);
        } catch (Exception e) {
            plugin = null;
            Log.e("ChannelSdk", "no channel plug-in", e);
        }
    }

    public void initMainActivity(Activity activity) {
        this.activity = activity;
        if (plugin != null) {
            plugin.initActivity(activity);
        }
    }
}
