// Stand-in for youtubedl-android (com.github.yausername.youtubedl-android, JitPack only), which bundles a
// Python youtube-dl and native binaries. This plain stand-in runs no program: execute() fetches the
// request's URL over HTTP(S) to the file named by its -o template (%(title)s and %(id)s from the URL's
// last path segment, %(ext)s from --audio-format with --extract-audio, else --format, else the URL)
// and reports progress; init() and updateYoutubeDL() succeed without any network.
package com.yausername.youtubedl_android;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YoutubeDL {
    public enum UpdateStatus { DONE, ALREADY_UP_TO_DATE }

    private static final YoutubeDL INSTANCE = new YoutubeDL();
    private boolean initialized = false;

    private YoutubeDL() {
    }

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context appContext) throws YoutubeDLException {
        initialized = true;
    }

    /** Nothing to download here: the stand-in is always current. */
    public synchronized UpdateStatus updateYoutubeDL(Context appContext) throws YoutubeDLException {
        assertInit();
        return UpdateStatus.ALREADY_UP_TO_DATE;
    }

    public YoutubeDLResponse execute(YoutubeDLRequest request) throws YoutubeDLException, InterruptedException {
        return execute(request, null);
    }

    public YoutubeDLResponse execute(YoutubeDLRequest request, DownloadProgressCallback callback)
            throws YoutubeDLException, InterruptedException {
        assertInit();
        long started = System.currentTimeMillis();
        StringBuilder out = new StringBuilder();
        for (String url : request.getUrls()) {
            File file = outputFile(request, url);
            out.append("[download] Destination: ").append(file.getPath()).append('\n');
            download(url, file, callback);
            out.append("[download] 100% of ").append(file.length()).append(" bytes\n");
        }
        return new YoutubeDLResponse(request.buildCommand(), 0, System.currentTimeMillis() - started, out.toString(), "");
    }

    private void assertInit() throws YoutubeDLException {
        if (!initialized) throw new YoutubeDLException("instance not initialized");
    }

    static File outputFile(YoutubeDLRequest request, String url) {
        Uri uri = Uri.parse(url);
        String segment = uri.getLastPathSegment();
        if (segment == null || segment.isEmpty()) segment = uri.getHost() == null ? "download" : uri.getHost();
        String title = segment;
        String urlExt = "";
        int dot = segment.lastIndexOf('.');
        if (dot > 0) {
            title = segment.substring(0, dot);
            urlExt = segment.substring(dot + 1);
        }
        title = title.replaceAll("[\\\\/:*?\"<>|]", "_");
        String ext;
        if (request.hasOption("--extract-audio") && request.getOption("--audio-format") != null) {
            ext = request.getOption("--audio-format");
        } else if (request.getOption("--format") != null && request.getOption("--format").matches("\\w+")) {
            ext = request.getOption("--format");
        } else {
            ext = urlExt.isEmpty() ? "mp4" : urlExt;
        }
        String template = request.getOption("-o");
        if (template == null) template = "%(title)s.%(ext)s";
        // Both %(title)s and %(id)s become the URL's last path segment here, while youtube-dl
        // fills %(id)s with the video's id.
        return new File(template.replace("%(title)s", title).replace("%(id)s", title).replace("%(ext)s", ext));
    }

    private static void download(String url, File file, DownloadProgressCallback callback)
            throws YoutubeDLException, InterruptedException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new YoutubeDLException("ERROR: HTTP Error " + code + " for " + url);
            long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) throw new YoutubeDLException("cannot create " + parent);
            long start = System.currentTimeMillis();
            long lastReport = 0;
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (Thread.interrupted()) throw new InterruptedException();
                    os.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (callback != null && total > 0 && now - lastReport >= 500) {
                        lastReport = now;
                        long perSecond = done * 1000 / Math.max(1, now - start);
                        long eta = perSecond > 0 ? (total - done) / perSecond : -1;
                        callback.onProgressUpdate(done * 100f / total, eta);
                    }
                }
            }
            if (callback != null) callback.onProgressUpdate(100f, 0);
        } catch (IOException e) {
            throw new YoutubeDLException(e.getMessage(), e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
