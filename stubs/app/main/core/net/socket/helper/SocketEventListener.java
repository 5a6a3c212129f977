// Socket library (missing from the first commit, written here): connection and receive events, on the main thread.
package app.main.core.net.socket.helper;

import app.main.core.net.socket.SocketClientBase;

public interface SocketEventListener {
    void onConnected(SocketClientBase client);

    void onDisconnected(SocketClientBase client);

    void onResponse(SocketClientBase client, Frame frame);
}
