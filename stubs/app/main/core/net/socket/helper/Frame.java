// Socket library (missing from the first commit, written here): one received frame body, decoded with the client's charset.
package app.main.core.net.socket.helper;

public class Frame {
    private final String message;
    private final boolean heartBeat;

    public Frame(String message, boolean heartBeat) {
        this.message = message;
        this.heartBeat = heartBeat;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHeartBeat() {
        return heartBeat;
    }
}
