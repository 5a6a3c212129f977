// Socket library (missing from the first commit, written here): send events, on the main thread.
package app.main.core.net.socket.helper;

import app.main.core.net.socket.SocketClientBase;

public interface ClientEventListener {
    void onSendBegin(SocketClientBase client, SocketPacket packet);

    void onSendEnd(SocketClientBase client, SocketPacket packet);

    void onSendCancel(SocketClientBase client, SocketPacket packet);

    void onSendProgress(SocketClientBase client, SocketPacket packet, float progress, int sent);
}
