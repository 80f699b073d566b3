package com.privevia;

import android.app.Activity;
import android.os.Bundle;

/**
 * The splash screen base. The channel splash comes first; the LeiDian plug-in has none, so it is
 * over as soon as the screen is created and onJHSplashFinish runs.
 */
public abstract class JHSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onJHSplashFinish();
    }

    public abstract void onJHSplashFinish();
}
