// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): DownloadBlock, one byte range of a
// download. This stand-in downloads each file as a single block.
package com.tonyodev.fetch2core;

public class DownloadBlock {
    private final int downloadId;
    private final long startByte;
    private final long endByte;
    private final long downloadedBytes;

    public DownloadBlock(int downloadId, long startByte, long endByte, long downloadedBytes) {
        this.downloadId = downloadId;
        this.startByte = startByte;
        this.endByte = endByte;
        this.downloadedBytes = downloadedBytes;
    }

    public int getDownloadId() { return downloadId; }
    /**
     * Always 0 here, while Fetch2 gives the block's index.
     */
    public int getBlockPosition() { return 0; }
    public long getStartByte() { return startByte; }
    public long getEndByte() { return endByte; }
    public long getDownloadedBytes() { return downloadedBytes; }
}
