/*
 * Stand-in for the channel SDK's splash answer (stubs/); nothing here calls it.
 */
package com.shjuhe.sdk.callback;

public interface OnSplashFinishListener {
}
