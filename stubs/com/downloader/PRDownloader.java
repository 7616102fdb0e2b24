package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for PRDownloader, which no registry serves: a small downloader that fetches a URL
 * with an HTTP GET on a background thread into dirPath/fileName and tells its listener on the
 * main thread. Only the members that the app calls.
 */
public final class PRDownloader {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private PRDownloader() {
    }

    /** Nothing needs setting up: each download opens its own connection. */
    public static void initialize(Context context) {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static final class Builder {
        private final String url;
        private final File file;

        Builder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Builder build() {
            return this;
        }

        public void start(OnDownloadListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                String failure = fetch();
                main.post(() -> {
                    if (failure == null) listener.onDownloadComplete();
                    else listener.onError(new Error(failure));
                });
            });
        }

        /** Returns null when the file is written, else what failed. */
        private String fetch() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) return "server answered " + code + " for " + url;
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                return null;
            } catch (Exception e) {
                return "download of " + url + " failed: " + e;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
    }
}
