/*
 * Shows an image fetched by URL through the ImageLoader singleton. A cached bitmap is set at once.
 * Otherwise an asynchronous load is started, and its callback posts the bitmap to this view's
 * Handler. Each loadImage call first cancels the previous future and any posted update. A result
 * whose URL no longer matches imageUrl is dropped. The optional LoadCallback hears of success
 * either way, and of failure.
 */
package com.db.ta.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.Future;

public class WebImageView extends ImageView implements ImageLoader.ImageLoadCallback {

    /**
     * The URL this view currently wants; onBitmapLoaded compares against it, so results for an
     * earlier request are ignored.
     */
    private String imageUrl;
    int requestTag;
    private LoadCallback loadCallback;
    private Future<Bitmap> loadFuture;
    /**
     * Bound to the Looper of the thread that constructs the view; loader results reach
     * setImageBitmap only through posts on it.
     */
    private Handler handler = new Handler();
    /**
     * The last posted update, kept so cancelLoad can remove it before it runs.
     */
    Runnable pendingUpdate;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(String imageUrl,int requestTag) {
        this.requestTag = requestTag;
        // Clearing imageUrl also makes any in-flight result fail the URL check in onBitmapLoaded.
        if (TextUtils.isEmpty(imageUrl)) {
            this.imageUrl = null;
            cancelLoad(false);
            return;
        }

        this.imageUrl = imageUrl;
        // Cancelling before starting the new load keeps a late result or queued post for the old
        // URL from replacing the new image.
        cancelLoad(false);

        try {
            if (ImageLoader.getInstance().isCached(imageUrl)) {
                setImageBitmap(ImageLoader.getInstance().getCachedBitmap(this.imageUrl));
                if (loadCallback != null) {
                    loadCallback.onLoadSuccess();
                }
            } else {
                // The returned Future is kept so cancelLoad can interrupt this load.
                loadFuture = ImageLoader.getInstance().loadBitmap(getContext(),0,this.imageUrl, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void cancelLoad(boolean clearCallback) {
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
        if (loadFuture != null) {
            try{
                loadFuture.cancel(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (clearCallback) {
            loadCallback = null;
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, String imageUrl) {
        // Example: loadImage("a") then loadImage("b"); a late callback for "a" fails the equals
        // test and posts nothing.
        if (imageUrl.equals(this.imageUrl) && bitmap != null && !bitmap.isRecycled()) {
            handler.post(pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(bitmap);

                    if (loadCallback != null) {
                        loadCallback.onLoadSuccess();
                    }
                }
            });
        }
        loadFuture = null;
    }

    @Override
    public void onLoadFailed() {
        if (loadCallback != null) {
            loadCallback.onLoadFailed();
        }
    }
}
