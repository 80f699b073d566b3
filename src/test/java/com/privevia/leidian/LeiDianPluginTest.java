/*
 * Exercises LeiDianPlugin through the channel SDK's static entry points rather than by
 * constructing it. Before each test it takes the instance ChannelSdk already holds, starts
 * ChannelSdkContext on a bare activity and records every result code the listener receives, so
 * each test can compare the ordered codes. LdSdkManger supplies the login view, the login data and
 * the VIP query that the plug-in's answers rest on.
 */
package com.privevia.leidian;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.SdkFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in as the channel SDK loads it at the application's start. */
@RunWith(RobolectricTestRunner.class)
public class LeiDianPluginTest {
    /**
     * Result codes in arrival order; the list is fresh for each test because JUnit makes a new
     * instance per test.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Activity activity;
    private LeiDianPlugin plugin;

    @Before
    public void loadedByTheChannelSdk() throws Exception {
        // Reads ChannelSdk's private plugin field by reflection; the cast fails if the loaded
        // plug-in is not a LeiDianPlugin.
        java.lang.reflect.Field field = ChannelSdk.class.getDeclaredField("plugin");
        field.setAccessible(true);
        plugin = (LeiDianPlugin) field.get(ChannelSdk.getInstance());
        activity = Robolectric.setupActivity(Activity.class);
        ChannelSdkContext.init(activity, (code, msg, extes) -> codes.add(code));
    }

    private static Map<String, Object> role(String type, String vip) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("vip", vip);
        map.put("role_name", "hero");
        return map;
    }

    /**
     * Reads the answer right after channelCallback returns, so it is null unless the callback ran
     * synchronously.
     */
    private JSONObject channelData() {
        JSONObject[] answer = new JSONObject[1];
        plugin.channelCallback((channel, data) -> answer[0] = data);
        return answer[0];
    }

    @Test
    public void initThenLogin() throws Exception {
        assertEquals("leidian", SdkFunction.getChannelName());
        SdkFunction.login(activity);
        // Asked before initMainActivity, login records only code 1; initMainActivity then adds 15.
        assertEquals(List.of(1), codes);

        ChannelSdk.getInstance().initMainActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 15), codes);
        SdkFunction.login(activity);
        AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(view).getView()).setText("carol");
        view.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful login adds code 0, and the login data hold the uid, a 32-hex-digit token
        // and a numeric timestamp.
        assertEquals(List.of(1, 15, 0), codes);
        JSONObject data = plugin.getLoginData();
        assertEquals("carol", data.getString("uid"));
        assertTrue(data.getString("token").matches("[0-9a-f]{32}"));
        assertTrue(data.getString("timestamp").matches("\\d+"));

        SdkFunction.logout();
        // Logout adds code 7.
        assertEquals(List.of(1, 15, 0, 7), codes);

        // Exiting from the login view before any exit view has been shown ends the game's screen.
        SdkFunction.login(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasCarryTheChannelSdkVersion() {
        // Both extras carry channel_sdk_version 1.0.0.
        assertEquals("1.0.0", plugin.getLoginExt().get("channel_sdk_version"));
        assertEquals("1.0.0", plugin.getPayExt().get("channel_sdk_version"));
    }

    @Test
    public void channelCallbackGivesTheReportedVip() throws Exception {
        ChannelSdk.getInstance().initMainActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any role report the level is 0.
        assertEquals(0, channelData().getInt("level"));
        assertEquals("leidian", channelData().getString("channel"));

        SdkFunction.uploadRole(role("start", "7"));
        assertEquals(7, channelData().getInt("level"));
        SdkFunction.uploadRole(role("select_server", "9"));
        // A select_server report leaves the level at 7, while an upgrade with an empty vip sets it
        // back to 0.
        assertEquals(7, channelData().getInt("level"));
        SdkFunction.uploadRole(role("upgrade", ""));
        assertEquals(0, channelData().getInt("level"));
    }
}
