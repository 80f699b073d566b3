/*
 * Stand-in for a LeiDian SDK callback (stubs/).
 */
package com.ld.sdk.account.api;

public interface UserEmpowerCallback {
    void callback(boolean isEmpower);
}
