// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): Download, a request's state as it downloads.
package com.tonyodev.fetch2;

public class Download {
    private final Request request;
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;
    volatile Error error = Error.NONE;

    Download(Request request) {
        this.request = request;
    }

    public int getId() { return request.getId(); }
    public String getUrl() { return request.getUrl(); }
    public String getFile() { return request.getFile(); }
    public Request getRequest() { return request; }
    public Status getStatus() { return status; }
    public long getDownloaded() { return downloaded; }
    /** Total size in bytes, -1 while the server has not said. */
    public long getTotal() { return total; }
    public Error getError() { return error; }

    /** Percent done, -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
