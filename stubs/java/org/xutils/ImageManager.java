/*
 * Stand-in for xUtils 3's image loader (org.xutils, not served by the registry), returned by x.image().
 * An image is fetched on a worker thread over HttpURLConnection (so Java's proxy settings apply), or read
 * from a file for a plain path, decoded with BitmapFactory, and handed over on the main thread; the
 * options' loading drawable shows meanwhile and the failure drawable when it can't be had.
 */
package org.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.image.ImageOptions;

public final class ImageManager {
    private final Context context;
    private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    ImageManager(Context context) {
        this.context = context;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, ImageOptions.DEFAULT);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (options.getLoadingDrawableId() != 0) view.setImageResource(options.getLoadingDrawableId());
        view.setTag(R_TAG_KEY, url);
        load(url, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                if (Objects.equals(url, view.getTag(R_TAG_KEY))) view.setImageDrawable(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (Objects.equals(url, view.getTag(R_TAG_KEY)) && options.getFailureDrawableId() != 0) {
                    view.setImageResource(options.getFailureDrawableId());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public Callback.Cancelable loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        return load(url, options, callback);
    }

    private Callback.Cancelable load(final String url, final ImageOptions options,
                                     final Callback.CommonCallback<Drawable> callback) {
        final HttpManager.Task task = new HttpManager.Task();
        // As with HttpManager, cancelling only swaps the callback's outcome for onCancelled; the
        // fetch and decode still run, unlike xUtils, which stops the load.
        HttpManager.EXECUTOR.execute(() -> {
            Bitmap bitmap = options.isUseMemCache() && url != null ? memCache.get(url) : null;
            Throwable error = null;
            if (bitmap == null) {
                try {
                    bitmap = decode(url);
                    if (options.isUseMemCache()) memCache.put(url, bitmap);
                } catch (Throwable t) {
                    error = t;
                }
            }
            final Bitmap loaded = bitmap;
            final Throwable ex = error;
            task.deliver(() -> {
                if (ex != null) callback.onError(ex, false);
                else callback.onSuccess(new BitmapDrawable(context.getResources(), loaded));
            }, callback);
        });
        return task;
    }

    private static Bitmap decode(String url) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no image address");
        byte[] data;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) throw new HttpException(code, conn.getResponseMessage());
                data = HttpManager.readBytes(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } else {
            String path = url.startsWith("file://") ? url.substring(7) : url;
            try (InputStream in = new FileInputStream(path)) {
                data = HttpManager.readBytes(in);
            }
        }
        // The image is decoded at its full size, while xUtils samples it down to the options' or
        // view's size as it decodes; here a large image takes its full size in memory and in
        // memCache.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) throw new IOException("not an image: " + url);
        return bitmap;
    }

    /** View tag key that remembers the address last bound to a view (a resource-id-shaped key). */
    private static final int R_TAG_KEY = 0x7f7f0001;
}
