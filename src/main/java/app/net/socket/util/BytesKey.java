package app.net.socket.util;

import java.util.Arrays;

/**
 * Wrapper class for byte[] so that it can be used as a key in a HashMap/HashSet.
 */
public class BytesKey {
    public final BytesKey self = this;

    /**
     * The array is kept, not copied; changing its contents after use as a map key changes its
     * hash.
     */
    public final byte[] data;

    public BytesKey(byte[] data) {
        // A null array is rejected at once with a NullPointerException, since equality and hashing
        // read it.
        if (data == null) throw null;
        this.data = data;
    }

    /**
     * Returns true if the given key matches ours.
     */
    public boolean matches(byte[] compareData) {
        return Arrays.equals(self.getData(), compareData);
    }

    /**
     * Returns the data.
     *
     * @return {byte[]}
     */
    public byte[] getData() {
        return self.data;
    }

    /**
     * Equality compares contents, so keys over equal bytes are one map entry.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BytesKey)) {
            return false;
        }

        BytesKey other = (BytesKey) object;
        return self.matches(other.getData());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(self.getData());
    }
}
