/*
 * Stand-in for a LeiDian SDK callback (stubs/).
 */
package com.ld.sdk.account.api;

public interface InitCallBack {
    void onSuccess();

    void onFail(String msg);
}
