/*
 * Overrides jumpMain to open MySplashActivity, then finishes this screen so it leaves the back
 * stack.
 */
package com.belvoro.cq;

import android.content.Intent;
import android.util.Log;

import com.shjuhe.xieyi.FirstActivityBase;

public class FirstActivity extends FirstActivityBase {
    @Override
    public void jumpMain() {
        Log.d("agent_log","jumpMain");
        Intent intent = new Intent(this, MySplashActivity.class);
        startActivity(intent);
        this.finish();
    }
}
