/*
 * Callback that receives a status code and message through showPosition.
 */
package com.landevik.rudder.app;

public interface IMessageReceivedCallback {
    public void showPosition(int status, String msg);
}
