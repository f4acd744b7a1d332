// Stand-in for the Tuia ad SDK's ImageLoader: fetches an image URL on a worker thread, decodes
// it and keeps it in a memory cache; the callback hears of the bitmap or of the failure.
package com.db.ta.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ta-imageloader");
        t.setDaemon(true);
        return t;
    });

    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap bitmap, String imageUrl);

        void onLoadFailed();
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public boolean isCached(String imageUrl) {
        return cache.get(imageUrl) != null;
    }

    public Bitmap getCachedBitmap(String imageUrl) {
        return cache.get(imageUrl);
    }

    /** The tag is not used by the stand-in. */
    public Future<Bitmap> loadBitmap(Context context, int tag, String imageUrl, ImageLoadCallback callback) {
        return executor.submit(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(imageUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                callback.onLoadFailed();
            } else {
                cache.put(imageUrl, bitmap);
                callback.onBitmapLoaded(bitmap, imageUrl);
            }
            return bitmap;
        });
    }
}
