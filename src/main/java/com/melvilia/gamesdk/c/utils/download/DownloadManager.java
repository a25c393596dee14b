/*
 * Downloads a URL into a local file on a new background thread and reports progress through a
 * ProgressCallback. onWaiting runs on the calling thread; every later callback is posted to the
 * main looper, so the game may touch views inside them. Success ends with onSuccess then
 * onFinished, and failure deletes the partial file and ends with onError then onFinished.
 */
package com.melvilia.gamesdk.c.utils.download;

import android.os.Handler;
import android.os.Looper;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 path，回调在主线程：onWaiting、onStarted、onLoading...、onSuccess 或 onError、onFinished
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(final String url, final String path, final Callback.ProgressCallback<File> callback) {
        callback.onWaiting();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, e.g. 404, becomes an IOException, so the catch
                    // below handles it like a network failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // total is -1 when the server sends no Content-Length, and it is passed
                    // unchanged to onLoading.
                    final long total = conn.getContentLengthLong();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStarted();
                        }
                    });
                    // Creates missing parent folders first; without them the FileOutputStream
                    // could not be opened.
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int len;
                        // One onLoading is posted per read of up to 8192 bytes, e.g. a 20000-byte
                        // body may report loaded as 8192, 16384 and 20000, though a read can
                        // return fewer bytes.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            // A final copy is required because the posted Runnable runs later,
                            // while current keeps growing.
                            final long loaded = current;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, loaded, true);
                                }
                            });
                        }
                    }
                    final File result = file;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                            callback.onFinished();
                        }
                    });
                } catch (final Exception e) {
                    // Removes whatever was written, so a failed download leaves no truncated file
                    // at path.
                    file.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e, false);
                            callback.onFinished();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts from this one worker thread reach the main queue in the order they were made.
     */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
