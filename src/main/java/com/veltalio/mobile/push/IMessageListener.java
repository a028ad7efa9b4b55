package com.veltalio.mobile.push;

/**
 * Registered through IMessageManager.addMessageListener.
 */
public interface IMessageListener {

    /** A pass-through message, decrypted. */
    void onMessageReceive(String message);
}
