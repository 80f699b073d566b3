/*
 * Stand-in for a LeiDian SDK callback (stubs/).
 */
package com.ld.sdk.account.api;

public interface PayCallback {
    void paySuccess(String orderId, String amount, String sign);

    void payFail(String msg);

    void payCancel();
}
