package com.privevia;

import android.app.Application;

/**
 * The base Application of the game shell; GameApplication starts the channel SDK on top of it.
 */
public class SHSdkApplication extends Application {
}
