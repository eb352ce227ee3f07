// Stand-in for Fetch2 (com.tonyodev.fetch2, JCenter / JitPack only): Fetch, the download manager. Requests
// are queued by priority and each downloaded over HTTP(S) to its file on a background thread; the
// listeners hear on the main thread of queued, started, progress, completed and error.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public interface Fetch {
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    void close();

    final class Impl implements Fetch {
        private static final long PROGRESS_INTERVAL_MS = 2000;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        private final ThreadPoolExecutor executor;
        private final AtomicLong sequence = new AtomicLong();
        private volatile boolean closed;

        private Impl(FetchConfiguration configuration) {
            executor = new ThreadPoolExecutor(configuration.concurrentLimit, configuration.concurrentLimit,
                    30, TimeUnit.SECONDS, new PriorityBlockingQueue<>());
            executor.allowCoreThreadTimeOut(true);
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            if (closed || request.getUrl() == null || request.getFile() == null || request.getFile().isEmpty()) {
                if (func2 != null) main.post(() -> func2.call(Error.UNKNOWN));
                return this;
            }
            Download download = new Download(request);
            main.post(() -> {
                for (FetchListener l : listeners) l.onAdded(download);
                for (FetchListener l : listeners) l.onQueued(download, false);
                if (func != null) func.call(request);
            });
            executor.execute(new Task(download, sequence.getAndIncrement()));
            return this;
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch removeListener(FetchListener listener) {
            listeners.remove(listener);
            return this;
        }

        @Override
        public void close() {
            closed = true;
            listeners.clear();
            executor.shutdownNow();
        }

        private final class Task implements Runnable, Comparable<Task> {
            final Download download;
            final long order;

            Task(Download download, long order) {
                this.download = download;
                this.order = order;
            }

            @Override
            public int compareTo(Task other) {
                int byPriority = other.download.getRequest().getPriority().compareTo(download.getRequest().getPriority());
                return byPriority != 0 ? byPriority : Long.compare(order, other.order);
            }

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    connection.setInstanceFollowRedirects(true);
                    for (Map.Entry<String, String> h : download.getRequest().getHeaders().entrySet())
                        connection.setRequestProperty(h.getKey(), h.getValue());
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + code));
                        return;
                    }
                    download.total = connection.getContentLengthLong();
                    download.status = Status.DOWNLOADING;
                    List<DownloadBlock> blocks = Collections.singletonList(
                            new DownloadBlock(download.getId(), 0, Math.max(download.total, 0), 0));
                    main.post(() -> {
                        for (FetchListener l : listeners) l.onStarted(download, blocks, 1);
                    });
                    File file = new File(download.getFile());
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        fail(Error.FILE_NOT_CREATED, new IOException("cannot create " + parent));
                        return;
                    }
                    long start = System.currentTimeMillis();
                    long lastReport = start;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[16 * 1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            if (closed) return;
                            out.write(buffer, 0, n);
                            download.downloaded += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                long bytesPerSecond = download.downloaded * 1000 / Math.max(1, now - start);
                                long eta = download.total > 0 && bytesPerSecond > 0
                                        ? (download.total - download.downloaded) * 1000 / bytesPerSecond : -1;
                                main.post(() -> {
                                    for (FetchListener l : listeners) l.onProgress(download, eta, bytesPerSecond);
                                });
                            }
                        }
                    }
                    if (download.downloaded == 0) {
                        fail(Error.EMPTY_RESPONSE_FROM_SERVER, null);
                        return;
                    }
                    download.total = download.downloaded;
                    download.status = Status.COMPLETED;
                    main.post(() -> {
                        for (FetchListener l : listeners) l.onCompleted(download);
                    });
                } catch (SocketTimeoutException e) {
                    fail(Error.CONNECTION_TIMED_OUT, e);
                } catch (UnknownHostException e) {
                    fail(Error.NO_NETWORK_CONNECTION, e);
                } catch (SecurityException e) {
                    fail(Error.WRITE_PERMISSION_DENIED, e);
                } catch (IOException | RuntimeException e) {
                    fail(Error.UNKNOWN, e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }

            private void fail(Error error, Throwable throwable) {
                download.status = Status.FAILED;
                download.error = error;
                main.post(() -> {
                    for (FetchListener l : listeners) l.onError(download, error, throwable);
                });
            }
        }
    }
}
