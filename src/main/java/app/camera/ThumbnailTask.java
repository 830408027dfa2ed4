package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

/**
 * Decodes an item's local thumbnail (its title) off the main thread and shows it in the view.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView view;
    private final AmbaDownloadInfo info;

    public ThumbnailTask(ImageView view, AmbaDownloadInfo info) {
        this.view = view;
        this.info = info;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The title holds the local path. The file is decoded at full size, and null comes back
        // when it can't be read.
        return BitmapFactory.decodeFile(info.getTitle());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // When decoding fails, the view keeps what it showed before.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
