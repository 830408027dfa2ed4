/*
 * Loads images from URLs into ImageViews, using a BitmapCache keyed by URL. load uses a cached
 * bitmap directly. Otherwise BitmapTask downloads over HTTP on a background thread, caches the
 * result, and on the UI thread sets a scaled copy as the view's background.
 */
package app.flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dravivia.icam.sportdv.app.common.GlobalApp;
import app.media.BitmapCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片异步加载
 *
 */
public class ImageLoader {
    private BitmapCache cache;

    public ImageLoader() {
        cache = new BitmapCache();
    }

    /**
     * Scales each axis to the target size on its own, so the aspect ratio is not kept: 400x300 to
     * 200x200 gives factors 0.5 and about 0.667.
     */
    public static Drawable scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = ((float) newWidth) / width;
        float scaleY = ((float) newHeight) / height;
        matrix.postScale(scaleX, scaleY);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(newBitmap);
    }


    /**
     * 下载图片
     *
     * @param imageUrl
     * @return
     */
    public Bitmap downloadBitmap(final String imageUrl) {
        // Blocking HTTP request, so it must run off the UI thread, as BitmapTask does. Returns
        // null when the URL is malformed, the request fails or the data cannot be decoded; the
        // stream is closed in finally on every path.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            final URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            inputStream = new BufferedInputStream(connection.getInputStream());
            bitmap = BitmapFactory.decodeStream(inputStream);
            connection.disconnect();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public void load(ImageView imageView, String url) {
        // A cache hit sets the cached bitmap as the image, unscaled; a miss ends with a scaled
        // background instead, and nothing is shown if the download fails.
        Bitmap bitmap = cache.getBitmap(url);
        if (bitmap == null) {
            BitmapTask task = new BitmapTask(imageView);
            task.execute(url);
        } else {
            imageView.setImageBitmap(bitmap);
        }

    }

    private class BitmapTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView target;

        public BitmapTask(ImageView target) {
            this.target = target;
        }

        /**
         * Only successful downloads are cached, so a URL that failed is fetched again on the next
         * load.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            String key = params[0];
            Bitmap bitmap = downloadBitmap(key);
            if (bitmap != null) {
                cache.addBitmap(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Width comes from GlobalApp.downloadCount and height is three quarters of it in
                // integer math: 641 gives 641*3/4 = 480.
                int newWidth = GlobalApp.downloadCount;
                int newHeight = (int) (newWidth * 3 / 4);
                Drawable drawable = scaleBitmap(result, newWidth, newHeight);
                target.setBackgroundDrawable(drawable);
            }
        }
    }
}
