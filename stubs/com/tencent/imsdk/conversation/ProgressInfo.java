// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.conversation.ProgressInfo (bytes done / total of a transfer).
package com.tencent.imsdk.conversation;

public class ProgressInfo {
    public long currentSize;
    public long totalSize;

    public ProgressInfo(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
