/*
 * Wraps one lazily built socket client to the chat server, which is created and configured on the
 * first call to connect, isConnected, isConnecting or sendMessage. The configuration sets the
 * address, UTF-8 charset, a 15-second heartbeat and 2-byte big-endian length-prefixed framing, and
 * attaches event listeners. Incoming non-heartbeat frames are parsed as JsonResponse and posted to
 * the handler. On close, state leaves through AppConfig.socketConnected and the application's
 * onSocketDisconnected; on connect it goes to the optional ConnectionListener.
 */
package app.chat.tcp;

import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.base.JsonResponse;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.main.core.net.socket.SocketClientBase;
import app.main.core.net.socket.helper.ClientEventListener;
import app.main.core.net.socket.helper.Frame;
import app.main.core.net.socket.helper.FrameCodec;
import app.main.core.net.socket.helper.SocketEventListener;
import app.main.core.net.socket.helper.SocketPacket;
import app.net.socket.util.ByteStrings;
import app.util.LogUtil;

import com.fenlatix.livechat.application.BaseApplication;

/**
 * TCP connection to the chat server.
 */
public class TcpClient {
    private Context context;
    private String tag = "TcpClient";
    private ConnectionListener listener;
    private String ip = "";
    private int port;
    private final int flags = 0;
    private SocketClientBase socketClient;

    /**
     * Used both as the heartbeat to send and as the expected heartbeat reply in configureOptions,
     * so both directions use these same UTF-8 bytes.
     */
    private String heartbeatJson = "{\"cmdId\":2,\"content\":{\"type\":2.0}}"; // 心跳的数据

    public TcpClient(Context context, String ip, int port) {
        this.context = context;
        this.ip = ip;
        this.port = port;
    }

    /**
     * Retrieves the socket with the default configuration.
     */
    private SocketClientBase getSocketClient() {
        // Created on first use and reused afterwards, so the configuration below, including the
        // address taken from ip and port, is applied exactly once.
        if (socketClient == null) {
            socketClient = new SocketClientBase();
            configureAddress(socketClient);
            configureCharset(socketClient);
            configureOptions(socketClient);
            configureReader(socketClient);
            configureWriter(socketClient);
            socketClient.addSocketEventListener(new SocketEventListener() {
                        //连接关闭
                        @Override
                        public void onDisconnected(SocketClientBase client) {
                            LogUtil.logError(tag, "onDisconnected: SocketClient: onDisconnected");
                            // Only this callback touches the flag here, and nothing in this class
                            // sets it back to true.
                            AppConfig.socketConnected = false;
                            ((BaseApplication) context.getApplicationContext()).onSocketDisconnected();
                        }

                        //收到数据
                        @Override
                        public void onResponse(SocketClientBase client, @NonNull Frame frame) {
                            JsonResponse response = JsonResponse.fromJson(frame.getMessage());
                            // Any frame, heartbeat or not, resets the shared no-response counter.
                            AppConfig.noResponseCount = 0;
                            if (frame.isHeartBeat()) {
                                LogUtil.logError(tag, "receive hearbeat: " + response.toJson());
                            } else {
                                LogUtil.logError(tag, "receive msg: " + response.toJson());
                                // Only non-heartbeat frames reach the handler, as message what 0
                                // with the parsed JsonResponse as obj.
                                handler.sendMessage(handler.obtainMessage(0, response));
                            }
                        }

                        //连接成功
                        @Override
                        public void onConnected(SocketClientBase client) {
                            LogUtil.logError(tag, "onConnected: SocketClient: onConnected " + client.getFrameCodec().getReadMode());

                            // The listener is read at callback time, so it must be set before the
                            // connection completes for this notification to arrive.
                            if (listener != null) {
                                listener.onConnected();
                            }
                        }
                    });
            socketClient.addClientEventListener(new ClientEventListener() {

                        @Override
                        public void onSendCancel(SocketClientBase client, SocketPacket packet) {

                        }

                        @Override
                        public void onSendBegin(SocketClientBase client, SocketPacket packet) {
                            if (packet.isHeartBeat()) {
                                //发送心跳

                            } else {
                                //发送普通消息
                            }
                        }

                        @Override
                        public void onSendProgress(SocketClientBase client, SocketPacket packet, float total, int sent) {

                        }

                        @Override
                        public void onSendEnd(SocketClientBase client, SocketPacket packet) {
                        }
                    });
        }

        return socketClient;
    }

    /**
     * Configures the remote address settings of the client.
     */
    private void configureAddress(SocketClientBase socketClient) {
        socketClient.getAddress().setHost(ip);
        // The port is passed as its decimal string; for example, 8080 becomes "8080".
        socketClient.getAddress().setPort(port + "");
        socketClient.getAddress().setConnectTimeout(15000);
    }

    /**
     * Configures the heartbeat settings.
     */
    private void configureOptions(SocketClientBase socketClient) {
        //设置心跳参数
        socketClient.getHeartbeatHelper().setSendData(ByteStrings.encode(heartbeatJson, ByteStrings.CHARSET_UTF8));
        socketClient.getHeartbeatHelper().setReceiveData(ByteStrings.encode(heartbeatJson, ByteStrings.CHARSET_UTF8));
        socketClient.getHeartbeatHelper().setInterval(15000);// 心跳频率(毫秒)
        socketClient.getHeartbeatHelper().setSendEnabled(true);
    }

    /**
     * Configures the charset between the server and client.
     */
    private void configureCharset(SocketClientBase socketClient) {
        socketClient.setCharsetName(ByteStrings.CHARSET_UTF8);// 客户端与服务器数据交换使用的字符集
    }

    /**
     * Configures the data reader.
     */
    private void configureReader(SocketClientBase socketClient) {
        // Each frame is read as a 2-byte length header followed by that many body bytes, with the
        // length coming from the reader below.
        socketClient.getFrameCodec().setReadMode(FrameCodec.ReadMode.AutoReadByLength);// 读取模式

        socketClient.getFrameCodec().setHeaderLength(2);//包头长度(字节)

        socketClient.getFrameCodec().setLengthReader(new FrameCodec.LengthReader() {
            // 根据包头固定长度,返回包数据的长度
            @Override
            public int readLength(FrameCodec codec, byte[] buf) {
                // Big-endian unsigned 16-bit length: header bytes 0x01 0x2C give (1 << 8) | 44 =
                // 300. Masking with 0xff stops negative bytes from sign-extending, so the range is
                // 0 to 65535.
                return ((buf[0] & 0xff) << 8 | (buf[1] & 0xff));
            }
        });
    }

    /**
     * Configures the data writer.
     */
    private void configureWriter(SocketClientBase socketClient) {
        socketClient.getFrameCodec().setLengthWriter(new FrameCodec.LengthWriter() {

            // 根据发送数据内容，返回转换为固定包头长度的数据字节
            @Override
            public byte[] writeLength(FrameCodec codec, int length) {
                // Only the low 16 bits survive the cast, so the header mirrors readLength for
                // lengths 0 to 65535.
                short value = (short) length;
                byte[] buf = new byte[2];
                // High byte first: i = 0 shifts by 8 and i = 1 by 0, so length 300 (0x012C)
                // becomes {0x01, 0x2C}. The & 0xFF drops the sign bits that widening a negative
                // short carries into >>>.
                for (int i = 0; i < buf.length; i++) {
                    int offset = (buf.length - 1 - i) * 8;
                    buf[i] = (byte) ((value >>> offset) & 0xFF);
                }
                return buf;
            }
        });
        // Sends are bounded by a 30000 ms timeout, which is switched on by the next line.
        socketClient.getFrameCodec().setSendTimeout(30000);
        socketClient.getFrameCodec().setSendTimeoutEnabled(true);
    }

    /**
     * Disconnects from the remote host.
     */
    public void disconnect() {
        // Does nothing if no client was ever created, so calling disconnect before connect does
        // not build one.
        if (socketClient != null && (socketClient.isConnected() || socketClient.isConnecting())) {
            socketClient.disconnect();
        }
    }

    /**
     * Connects to the remote host.
     */
    public void connect() {
        LogUtil.logError(tag, "connect: ip=" + ip + " , port=" + port);
        // getSocketClient builds and configures the client on first use before connecting.
        getSocketClient().connect();
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        // Unlike disconnect, this creates and configures the client if none exists yet.
        return getSocketClient().isConnected();
    }

    /**
     * 是否正在连接
     */
    public boolean isConnecting() {
        return getSocketClient().isConnecting();
    }

    /**
     * Sends a message to the remote host.
     *
     * @param response The message to send.
     */
    public boolean sendMessage(JsonResponse response) {
        LogUtil.logError(tag, "send msg: " + response.toJson());
        // With no client yet, connect() creates it and starts connecting. The check below then
        // sends only if isConnected already reports true; otherwise the message is not sent and
        // false is returned.
        if (socketClient == null) {
            connect();
        }
        if (socketClient != null && socketClient.isConnected()) {
            getSocketClient().sendString(response.toJson());
            return true;
        }

        LogUtil.logError(tag, "send msg error:消息发送失败,连接尚未建立!");
        return false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs TcpClient, so
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    };

    /**
     * 设置状态的监听器
     */
    public void setListener(ConnectionListener listener) {
        // Only onConnected is reported through this listener; disconnection goes to the
        // application through onSocketDisconnected.
        this.listener = listener;
    }

    /**
     * The status listener interface.
     */
    public interface ConnectionListener {
        void onConnected();
    }
}
