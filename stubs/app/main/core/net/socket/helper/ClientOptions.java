// Socket library (missing from the first commit, written here): the settings a client runs with.
package app.main.core.net.socket.helper;

public class ClientOptions {
    private String charsetName = "UTF-8";
    private SocketConfig address;
    private HeartbeatHelper heartbeatHelper;
    private FrameCodec frameCodec;

    public String getCharsetName() {
        return charsetName;
    }

    public ClientOptions setCharsetName(String charsetName) {
        this.charsetName = charsetName;
        return this;
    }

    public SocketConfig getAddress() {
        return address;
    }

    public ClientOptions setAddress(SocketConfig address) {
        this.address = address;
        return this;
    }

    public HeartbeatHelper getHeartbeatHelper() {
        return heartbeatHelper;
    }

    public ClientOptions setHeartbeatHelper(HeartbeatHelper heartbeatHelper) {
        this.heartbeatHelper = heartbeatHelper;
        return this;
    }

    public FrameCodec getFrameCodec() {
        return frameCodec;
    }

    public ClientOptions setFrameCodec(FrameCodec frameCodec) {
        this.frameCodec = frameCodec;
        return this;
    }
}
