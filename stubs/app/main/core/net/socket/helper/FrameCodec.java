// Socket library (missing from the first commit, written here): frame layout on the wire, a header of headerLength bytes
// giving the body length (big-endian unless a LengthReader/LengthWriter says otherwise), then the body.
package app.main.core.net.socket.helper;

public class FrameCodec {
    public enum ReadMode { AutoReadByLength }

    public interface LengthReader {
        int readLength(FrameCodec codec, byte[] header);
    }

    public interface LengthWriter {
        byte[] writeLength(FrameCodec codec, int length);
    }

    private ReadMode readMode = ReadMode.AutoReadByLength;
    private int headerLength = 2;
    private LengthReader lengthReader;
    private LengthWriter lengthWriter;
    private long sendTimeout;
    private boolean sendTimeoutEnabled;

    public ReadMode getReadMode() {
        return readMode;
    }

    public FrameCodec setReadMode(ReadMode readMode) {
        this.readMode = readMode;
        return this;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public FrameCodec setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
        return this;
    }

    public FrameCodec setLengthReader(LengthReader lengthReader) {
        this.lengthReader = lengthReader;
        return this;
    }

    public FrameCodec setLengthWriter(LengthWriter lengthWriter) {
        this.lengthWriter = lengthWriter;
        return this;
    }

    public long getSendTimeout() {
        return sendTimeout;
    }

    public FrameCodec setSendTimeout(long sendTimeout) {
        this.sendTimeout = sendTimeout;
        return this;
    }

    public boolean isSendTimeoutEnabled() {
        return sendTimeoutEnabled;
    }

    public FrameCodec setSendTimeoutEnabled(boolean sendTimeoutEnabled) {
        this.sendTimeoutEnabled = sendTimeoutEnabled;
        return this;
    }

    public int readLength(byte[] header) {
        if (lengthReader != null) return lengthReader.readLength(this, header);
        int length = 0;
        for (byte b : header) length = length << 8 | (b & 0xff);
        return length;
    }

    public byte[] writeLength(int length) {
        if (lengthWriter != null) return lengthWriter.writeLength(this, length);
        byte[] header = new byte[headerLength];
        for (int i = headerLength - 1; i >= 0; i--, length >>>= 8) header[i] = (byte) length;
        return header;
    }
}
