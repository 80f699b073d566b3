/*
 * Stand-in for the LeiDian SDK (stubs/), a sign-in and billing service that is not rebuilt: the
 * login view takes any account name and signs it with the time (or logs out, or exits the game),
 * the charge view always answers unpaid, and role reports are kept for the VIP query.
 */
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VipInfoCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LdSdkManger {
    private static final String TAG = "LdSdk";
    private static final LdSdkManger INSTANCE = new LdSdkManger();
    private LdGameInfo gameInfo;

    public static LdSdkManger getInstance() {
        return INSTANCE;
    }

    public void checkUserEmpower(Activity activity, String serverUrl, UserEmpowerCallback callback) {
        callback.callback(true);
    }

    public void init(Activity activity, String appkey, InitCallBack callback) {
        gameInfo = null;
        if (appkey == null || appkey.isEmpty()) {
            callback.onFail("empty appkey");
        } else {
            callback.onSuccess();
        }
    }

    public void showLoginView(Activity activity, LoginCallBack callback) {
        EditText account = new EditText(activity);
        account.setHint("雷电账号");
        new AlertDialog.Builder(activity)
                .setTitle("雷电账号登录")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    String userId = account.getText().toString().trim();
                    if (userId.isEmpty()) {
                        callback.loginFail("empty account");
                        return;
                    }
                    String loginTime = String.valueOf(System.currentTimeMillis());
                    callback.loginSuccess(userId, loginTime, sign(userId + ":" + loginTime));
                })
                .setNeutralButton("退出登录", (dialog, which) -> callback.loginLogout())
                .setNegativeButton("退出游戏", (dialog, which) -> callback.exitGame())
                .show();
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showChargeView(Activity activity, LdPayInfo payInfo, PayCallback callback) {
        callback.payFail("unpaid: order " + payInfo.orderId + ", amount " + payInfo.amount + " fen");
    }

    public void enterGame(Activity activity, LdGameInfo info, EntryCallback callback) {
        gameInfo = info;
        Log.d(TAG, "enterGame role=" + info.roleName + " server=" + info.serverName + " vip=" + info.vipLevel);
        callback.callback(0, "ok");
    }

    public void quickVipInfo(VipInfoCallback callback) {
        callback.callback(gameInfo == null ? "{}" : "{\"membershipLevel\":" + gameInfo.vipLevel + "}");
    }

    public void showExitView(Activity activity, ExitCallBack callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onFinish(0, "exit"))
                .setNegativeButton("取消", (dialog, which) -> callback.onFinish(1, "cancel"))
                .show();
    }

    public void DoRelease(Activity activity) {
    }
}
