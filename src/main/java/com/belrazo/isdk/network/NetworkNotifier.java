package com.belrazo.isdk.network;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.LogFacade;

import java.util.Observable;

/**
 * Notifies observers when the type of network connection changes
 */
public class NetworkNotifier extends Observable {

    // NetworkNotifier is singleton class, should only have one single instance
    private static final NetworkNotifier INSTANCE = new NetworkNotifier();

    /**
     * Starts as NONE, so a first report of NONE reaches no observer.
     */
    private BelrazoSdk.NetworkType networkType = BelrazoSdk.NetworkType.NONE;

    /**
     * No one is allowed to create a new instance directly
     */
    private NetworkNotifier()
    {
        super();
    }

    /**
     * Created eagerly in the static field, so every caller shares one instance.
     */
    public static NetworkNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Set current network type,
     * call this method manually when you detect that the current network changes
     * @param type NetworkType
     */
    public void setNetworkType(BelrazoSdk.NetworkType type) {
        LogFacade.debug("NetworkNotifier", "setNetworkType(), old type=" + this.networkType + ", new type=" + type);
        // Observers hear only real changes, though every call is logged.
        if (this.networkType != type)
        {
            this.networkType = type;

            // notify all the observers
            setChanged();
            // setChanged must come first, or Observable.notifyObservers returns without calling
            // anyone.
            super.notifyObservers(type);
        }
    }
}
