// Socket library (missing from the first commit, written here): one outgoing frame body.
package app.main.core.net.socket.helper;

public class SocketPacket {
    private final byte[] data;
    private final boolean heartBeat;

    public SocketPacket(byte[] data, boolean heartBeat) {
        this.data = data;
        this.heartBeat = heartBeat;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isHeartBeat() {
        return heartBeat;
    }
}
