/*
 * Stand-in for a LeiDian SDK callback (stubs/).
 */
package com.ld.sdk.account.api;

public interface LoginCallBack {
    void loginSuccess(String userId, String loginTime, String sign);

    void loginFail(String msg);

    void loginLogout();

    void accountCancellation();

    void exitGame();
}
