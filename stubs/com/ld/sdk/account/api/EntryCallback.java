/*
 * Stand-in for a LeiDian SDK callback (stubs/).
 */
package com.ld.sdk.account.api;

public interface EntryCallback {
    void callback(int code, String desc);
}
