// Socket library (missing from the first commit, written here): what to send as a heartbeat, how often, and what a
// heartbeat reply looks like.
package app.main.core.net.socket.helper;

public class HeartbeatHelper {
    private byte[] sendData;
    private byte[] receiveData;
    private long interval;
    private boolean sendEnabled;

    public byte[] getSendData() {
        return sendData;
    }

    public HeartbeatHelper setSendData(byte[] sendData) {
        this.sendData = sendData;
        return this;
    }

    public byte[] getReceiveData() {
        return receiveData;
    }

    public HeartbeatHelper setReceiveData(byte[] receiveData) {
        this.receiveData = receiveData;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public HeartbeatHelper setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public boolean isSendEnabled() {
        return sendEnabled && sendData != null && interval > 0;
    }

    public HeartbeatHelper setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
        return this;
    }
}
