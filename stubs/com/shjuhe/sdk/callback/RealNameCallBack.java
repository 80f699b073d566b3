/*
 * Stand-in for the channel SDK's real-name answer (stubs/); nothing here calls it.
 */
package com.shjuhe.sdk.callback;

public interface RealNameCallBack {
}
