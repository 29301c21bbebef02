/*
 * Callback that reports connection state changes as an int state plus reason text.
 */
package com.landevik.rudder.app;

public interface IConnectionStatusCallback {
    public void connectionStatusChanged(int connectedState, String reason);
}
