/*
 * Callbacks for packet receipt and sending and for a SocketClient connecting or disconnecting,
 * each passed the SocketSession involved. Adapter implements all four with empty bodies, so a
 * subclass overrides only the ones it needs.
 */
package app.net.socket.client;

public interface SocketListener {

    public void onPacketReceiving(SocketSession session, int what);

    public void onPacketSent(SocketSession session, int what);

    public void onConnected(SocketSession session, SocketClient client);

    public void onDisconnected(SocketSession session, SocketClient client);

    public static class Adapter implements SocketListener {

        @Override
        public void onPacketReceiving(SocketSession session, int what) {

        }

        @Override
        public void onPacketSent(SocketSession session, int what) {

        }

        @Override
        public void onConnected(SocketSession session, SocketClient client) {

        }

        @Override
        public void onDisconnected(SocketSession session, SocketClient client) {

        }
    }
}
