package com.veltalio.mobile.push;

/**
 * May be called after getToken has returned, once registration completes.
 */
public interface ITokenReceiveListener {

    /** The channel's token, with its vendor prefix. */
    void onTokenReceive(String token);
}
