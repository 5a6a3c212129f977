/*
 * Event holding one connectivity flag, set by constructor or setter.
 */
package app.model;

/**
 * Whether a network is connected now; the no-arg constructor leaves it false.
 */
public class NetworkStateEvent {
    /**
     * Public, so it can be read directly as well as through isConnected.
     */
    public boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }


    public NetworkStateEvent() {
    }


    /**
     * NetworkChangeReceiver uses this form.
     */
    public NetworkStateEvent(boolean connected) {
        setConnected(connected);
    }
}
