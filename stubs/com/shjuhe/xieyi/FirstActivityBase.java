/*
 * Stand-in for the channel SDK's agreement screen (stubs/): asks for the privacy agreement once,
 * remembers the answer, and goes on to jumpMain.
 */
package com.shjuhe.xieyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class FirstActivityBase extends Activity {
    private static final String AGREED = "agreed";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xieyi", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (prefs(this).getBoolean(AGREED, false)) {
            jumpMain();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意用户协议与隐私政策后进入游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    prefs(this).edit().putBoolean(AGREED, true).apply();
                    jumpMain();
                })
                .setNegativeButton("不同意", (dialog, which) -> finish())
                .show();
    }

    public abstract void jumpMain();

    public static void cancelPrivacy(Activity activity) {
        prefs(activity).edit().remove(AGREED).apply();
    }
}
