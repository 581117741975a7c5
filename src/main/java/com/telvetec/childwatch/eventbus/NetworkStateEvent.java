package com.telvetec.childwatch.eventbus;

/**
 * Posted when the connectivity changes; true when the network is gone.
 */
public class NetworkStateEvent {

    private boolean isDisconnected;

    /**
     * Note the inverted sense: false means the network is connected.
     */
    public NetworkStateEvent(boolean isDisconnected) {
        this.isDisconnected = isDisconnected;
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }
}
