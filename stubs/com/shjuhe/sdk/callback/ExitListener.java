/*
 * Stand-in for the channel SDK's exit answer (stubs/).
 */
package com.shjuhe.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
