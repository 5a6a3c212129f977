// Socket library (missing from the first commit, written here): a TCP client that connects on a background thread, writes
// queued packets as length-prefixed frames, sends heartbeats when idle, reads frames in a loop, and reports to its
// listeners on the main thread.
package app.main.core.net.socket;

import android.os.Handler;
import android.os.Looper;

import app.main.core.net.socket.helper.ClientEventListener;
import app.main.core.net.socket.helper.ClientOptions;
import app.main.core.net.socket.helper.Frame;
import app.main.core.net.socket.helper.FrameCodec;
import app.main.core.net.socket.helper.HeartbeatHelper;
import app.main.core.net.socket.helper.SocketConfig;
import app.main.core.net.socket.helper.SocketEventListener;
import app.main.core.net.socket.helper.SocketPacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketClientBase {
    private enum State { Disconnected, Connecting, Connected }

    private final ClientOptions options = new ClientOptions();
    private final List<SocketEventListener> socketEventListeners = new CopyOnWriteArrayList<>();
    private final List<ClientEventListener> clientEventListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile State state = State.Disconnected;
    private volatile Socket socket;
    private LinkedBlockingQueue<SocketPacket> sendQueue = new LinkedBlockingQueue<>();
    private Thread writer;

    public SocketClientBase() {
        this(new SocketConfig());
    }

    public SocketClientBase(SocketConfig address) {
        options.setAddress(address).setHeartbeatHelper(new HeartbeatHelper()).setFrameCodec(new FrameCodec());
    }

    public ClientOptions getOptions() {
        return options;
    }

    public SocketConfig getAddress() {
        return options.getAddress();
    }

    public HeartbeatHelper getHeartbeatHelper() {
        return options.getHeartbeatHelper();
    }

    public FrameCodec getFrameCodec() {
        return options.getFrameCodec();
    }

    public void setCharsetName(String charsetName) {
        options.setCharsetName(charsetName);
    }

    /** Uses an already connected socket; call handleConnected() to start. */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void addSocketEventListener(SocketEventListener listener) {
        socketEventListeners.add(listener);
    }

    public void addClientEventListener(ClientEventListener listener) {
        clientEventListeners.add(listener);
    }

    public boolean isConnected() {
        return state == State.Connected;
    }

    public boolean isConnecting() {
        return state == State.Connecting;
    }

    public synchronized void connect() {
        if (state != State.Disconnected) return;
        state = State.Connecting;
        final SocketConfig address = getAddress();
        new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(address.getHost(), Integer.parseInt(address.getPort())), address.getConnectTimeout());
                socket = s;
                handleConnected();
            } catch (IOException | RuntimeException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                disconnect();
            }
        }, "socket-connect").start();
    }

    /** Starts reading, writing and heartbeats on the connected socket and reports onConnected. */
    public synchronized void handleConnected() {
        state = State.Connected;
        sendQueue = new LinkedBlockingQueue<>();
        final Socket s = socket;
        final LinkedBlockingQueue<SocketPacket> queue = sendQueue;
        Thread reader = new Thread(() -> readLoop(s), "socket-read");
        writer = new Thread(() -> writeLoop(s, queue), "socket-write");
        for (SocketEventListener l : socketEventListeners) main.post(() -> l.onConnected(this));
        reader.start();
        writer.start();
    }

    public synchronized void disconnect() {
        if (state == State.Disconnected) return;
        state = State.Disconnected;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (writer != null) writer.interrupt();
        for (SocketPacket packet : sendQueue) {
            for (ClientEventListener l : clientEventListeners) main.post(() -> l.onSendCancel(this, packet));
        }
        sendQueue.clear();
        for (SocketEventListener l : socketEventListeners) main.post(() -> l.onDisconnected(this));
    }

    /** Queues the string, encoded with the client's charset, as one frame; null when not connected. */
    public SocketPacket sendString(String message) {
        if (!isConnected() || message == null) return null;
        SocketPacket packet = new SocketPacket(message.getBytes(Charset.forName(options.getCharsetName())), false);
        sendQueue.add(packet);
        return packet;
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (isConnected() && s == socket) {
                FrameCodec codec = getFrameCodec();
                byte[] header = new byte[codec.getHeaderLength()];
                in.readFully(header);
                byte[] body = new byte[codec.readLength(header)];
                in.readFully(body);
                HeartbeatHelper heartbeat = getHeartbeatHelper();
                boolean isHeartBeat = heartbeat != null && Arrays.equals(heartbeat.getReceiveData(), body);
                Frame frame = new Frame(new String(body, Charset.forName(options.getCharsetName())), isHeartBeat);
                for (SocketEventListener l : socketEventListeners) main.post(() -> l.onResponse(this, frame));
            }
        } catch (IOException e) {
            if (s == socket) disconnect();
        }
    }

    private void writeLoop(Socket s, LinkedBlockingQueue<SocketPacket> queue) {
        long lastSend = System.currentTimeMillis();
        try {
            OutputStream out = s.getOutputStream();
            while (isConnected() && s == socket) {
                HeartbeatHelper heartbeat = getHeartbeatHelper();
                boolean beat = heartbeat != null && heartbeat.isSendEnabled();
                long wait = beat ? Math.max(0, lastSend + heartbeat.getInterval() - System.currentTimeMillis()) : 1000;
                SocketPacket packet = queue.poll(wait, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    if (!beat || System.currentTimeMillis() - lastSend < heartbeat.getInterval()) continue;
                    packet = new SocketPacket(heartbeat.getSendData(), true);
                }
                final SocketPacket sending = packet;
                for (ClientEventListener l : clientEventListeners) main.post(() -> l.onSendBegin(this, sending));
                FrameCodec codec = getFrameCodec();
                long start = System.currentTimeMillis();
                out.write(codec.writeLength(packet.getData().length));
                out.write(packet.getData());
                out.flush();
                lastSend = System.currentTimeMillis();
                for (ClientEventListener l : clientEventListeners) {
                    main.post(() -> l.onSendProgress(this, sending, 1f, sending.getData().length));
                    main.post(() -> l.onSendEnd(this, sending));
                }
                if (codec.isSendTimeoutEnabled() && lastSend - start > codec.getSendTimeout()) disconnect();
            }
        } catch (IOException e) {
            if (s == socket) disconnect();
        } catch (InterruptedException ignored) {
        }
    }
}
