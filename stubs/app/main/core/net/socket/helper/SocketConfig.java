// Socket library (missing from the first commit, written here): the remote address and connect timeout of a client.
package app.main.core.net.socket.helper;

public class SocketConfig {
    private String host;
    private String port;
    private int connectTimeout = 15000;

    public SocketConfig() {
    }

    public SocketConfig(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public SocketConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getPort() {
        return port;
    }

    public SocketConfig setPort(String port) {
        this.port = port;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public SocketConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }
}
