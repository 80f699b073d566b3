/*
 * Stand-in for a LeiDian SDK callback (stubs/).
 */
package com.ld.sdk.account.api;

public interface ExitCallBack {
    void onFinish(int code, String msg);
}
