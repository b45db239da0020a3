/*
 * Callback pair for a login outcome, each given a code and message.
 */
package com.game.framework;

public interface ILoginCallback {
    public void onSuccessed(int ret, String msg);
    public void onFailed(int ret, String msg);
}
