/*
 * Stand-in for xUtils3's org.xutils.x (no registry here serves xUtils3): only x.image().bind,
 * which loads an image over HTTP on a background thread and sets it on the ImageView.
 */
package com.melvilia.gamesdk.c.http.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public final class x {
    private static final ImageManager IMAGE_MANAGER = new ImageManager();

    public static ImageManager image() {
        return IMAGE_MANAGER;
    }

    public static class ImageManager {
        public void bind(final ImageView view, final String url) {
            // Each bind starts its own thread and keeps no cache, unlike xUtils3, which caches
            // loaded images in memory and on disk.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(url).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
