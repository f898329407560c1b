/*
 * Stand-in for the in-house ad client's ad view callback (com.ixneren.generalize.views.AdViewCallback).
 */
package com.ixneren.generalize.views;

public interface AdViewCallback {
    void onShow();

    void onDismiss();

    boolean canDismiss();

    void onEvent(String event, boolean isClicked, int position);

    void onHide();

    void onStateChanged(int stateCode);
}
