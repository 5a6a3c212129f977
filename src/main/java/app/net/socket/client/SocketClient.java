/*
 * Adopts an already open socket as a SocketClientBase. The config takes the socket's local address
 * and port, the options supply charset, heartbeat helper and frame codec, and handleConnected runs
 * at once, so no connect step follows.
 */
package app.net.socket.client;

import android.support.annotation.NonNull;

import app.main.core.net.socket.SocketClientBase;
import app.main.core.net.socket.helper.ClientOptions;
import app.main.core.net.socket.helper.SocketConfig;

import java.net.Socket;

/**
 * A client that wraps an already connected socket.
 */
public class SocketClient extends SocketClientBase {
    public final SocketClient self = this;

    public SocketClient(@NonNull Socket socket, ClientOptions options) {
        super(new SocketConfig(
                socket.getLocalAddress().toString().substring(1),
                socket.getLocalPort() + ""));
        self.setSocket(socket);
        getOptions().setCharsetName(options.getCharsetName())
                .setAddress(getAddress())
                .setHeartbeatHelper(options.getHeartbeatHelper())
                .setFrameCodec(options.getFrameCodec());
        handleConnected();
    }

}
