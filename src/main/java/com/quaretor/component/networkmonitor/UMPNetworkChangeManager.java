/*
 * Exposes one shared NetworkChangeReceiver through a lazily created singleton. init registers that
 * receiver with the application for connectivity broadcasts, and the register methods hand
 * subscriber objects straight to it. Subscribers added before init stay in its map, but they get
 * no callbacks until a broadcast arrives after init has run.
 */
package com.quaretor.component.networkmonitor;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quaretor.component.networkmonitor.receiver.NetworkChangeReceiver;

public class UMPNetworkChangeManager {
    private Application application;

    private static volatile UMPNetworkChangeManager mPsbcNetworkChangeManager;

    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static UMPNetworkChangeManager getInstance() {
        if (mPsbcNetworkChangeManager == null) {
            synchronized (UMPNetworkChangeManager.class) {
                if (mPsbcNetworkChangeManager == null) {
                    mPsbcNetworkChangeManager = new UMPNetworkChangeManager();
                }
            }
        }
        return mPsbcNetworkChangeManager;
    }

    public void init(Application application){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(networkChangeReceiver,intentFilter);
    }


    public void registerNetworkChange(Object o) {
        networkChangeReceiver.registerNetworkChange(o);
    }

    public void unRegisterNetworkChange(Object o) {
        networkChangeReceiver.unRegisterNetworkChange(o);
    }

    public void unRegisterAllNetworkChange() {
        networkChangeReceiver.unRegisterAllNetworkChange();
    }
}
