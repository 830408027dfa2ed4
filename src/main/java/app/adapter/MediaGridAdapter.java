/*
 * Shows media files as a three-column grid of named thumbnails and opens a viewer when a cell is
 * tapped. Thumbnails come from a shared cache. Missing ones are built by background tasks that
 * start only for the visible range, on the first scroll callback and whenever scrolling stops, and
 * are cancelled as soon as scrolling starts. Each thumbnail view is tagged with its file path, so
 * a finished task or a cache hit can find the view still showing that path through
 * findViewWithTag. The tap handler picks a player or viewer from the extension, a "360Cam" marker
 * in the path and a 2:1 size check.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalia.ezmediautils.EZVideoThumbnailGenrator;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.ImageShowActivity;
import com.dravivia.icam.sportdv.app.activity.VRBitmapShowActivity;
import com.dravivia.icam.sportdv.app.activity.VRPlayerActivity;
import com.dravivia.icam.sportdv.app.activity.VRPlayerOnePlanModeActivity;
import com.dravivia.icam.sportdv.app.amba.CustomImageView;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.BitmapUtils;
import com.dravivia.icam.sportdv.app.utils.FindImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.media.BitmapCache;

public class MediaGridAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener {

    private ArrayList<String> paths = new ArrayList<String>();
    private Context context;
    private GridView gridView = null;
    /**
     * Last visible range reported by onScroll, reused when scrolling stops.
     */
    private int firstVisible;
    private int visibleCount;
    private int spacing = 20;
    private int columnWidth = 0;
    private int lastPosition = 0;

    //是否是第一次添加图片
    private boolean isFirstLoad = true;
    /**
     * Running thumbnail tasks, kept so they can be cancelled when scrolling starts. Each task
     * removes itself after it posts its result.
     */
    private Set<ThumbnailTask> pendingTasks = null;
    private BitmapCache cache = null;
    private FindImage finder;

    public MediaGridAdapter(Context context, int visibleCount,
                            ArrayList<String> paths, GridView gridView, BitmapCache cache, FindImage finder) {
        this.paths = paths;
        this.context = context;
        this.finder = finder;
        this.gridView = gridView;
        pendingTasks = new HashSet<ThumbnailTask>();
        this.cache = cache;
        this.gridView.setOnScrollListener(this);
        // Width of one of three columns, with four gaps of spacing. On a 1080-pixel-wide screen
        // this is (1080 - 80) / 3 = 333.
        columnWidth = (context.getResources().getDisplayMetrics().widthPixels - (4 * spacing)) / 3;
    }

    /**
     * Walks positions startPos to startPos + count - 1. A cached bitmap goes straight onto the
     * view tagged with that path; otherwise a task is started and recorded. A position past the
     * end throws, and the catch logs it and skips the remaining positions.
     */
    private void loadThumbnails(int startPos, int count) {
        try {
            for (int i = startPos; i < startPos + count; i++) {

                String path = paths.get(i);
                Bitmap bitmap = cache.getBitmap(path);
                if (bitmap == null) {
                    ThumbnailTask task = new ThumbnailTask();
                    pendingTasks.add(task);
                    task.execute(path);
                } else {
                    ImageView imageView = (ImageView) gridView
                            .findViewWithTag(path);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cached thumbnail, or the failure placeholder until a task fills the cache.
     */
    private void setThumbnail(String path, ImageView imageView) {
        Bitmap bitmap = cache.getBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.background_failed);
        }
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder gridItemHolder;
        if (convertView == null) {
            gridItemHolder = new GridItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.media_grid_item, null);

            gridItemHolder.thumbnail = (CustomImageView) convertView
                    .findViewById(R.id.grid_item_iv);
            gridItemHolder.nameText = (TextView) convertView
                    .findViewById(R.id.name_text);
            convertView.setTag(gridItemHolder);
        } else {
            gridItemHolder = (GridItemHolder) convertView.getTag();
        }
        // Rebinds every time, since a recycled view may still hold another file's name, tag and
        // image.
        String text = new File(paths.get(position)).getName();
        gridItemHolder.nameText.setText(text);
        // The tag is how loadThumbnails and ThumbnailTask locate this image view later. A recycled
        // view gets the new path, so a late result for the old path no longer finds it.
        gridItemHolder.thumbnail.setTag(paths.get(position));
        setThumbnail(paths.get(position), gridItemHolder.thumbnail);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                String s = paths.get(position);
                Intent intent = new Intent();
                // Videos are recognised only by a name ending in "mov" or "mp4", ignoring case.
                if (s.toLowerCase().endsWith("mov")
                        || s.toLowerCase().endsWith("mp4")) {
                    String width = null;
                    String height = null;
                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(s);
                        height = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        width = mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Without a readable height, for example when the retriever throws, the video
                    // falls back to VRPlayerOnePlanModeActivity with NO_SHARE set to 2.
                    if (!TextUtils.isEmpty(height)) {
                        int h = Integer.parseInt(height);
                        int w = Integer.parseInt(width);
                        // Only paths containing "360Cam" whose frame is exactly twice as wide as
                        // high, such as 3840 by 1920, go to VRPlayerActivity.
                        if (s.contains("360Cam") && w == h * 2) {
                            intent.setClass(context, VRPlayerActivity.class);
                            intent.putExtra("download_video_play_path", s);
                        } else {
                            intent.setClass(context,
                                    VRPlayerOnePlanModeActivity.class);
                            intent.putExtra("download_video_play_path", s);
                            intent.putExtra("NO_SHARE", 2);
                        }
                    } else {
                        intent.setClass(context, VRPlayerOnePlanModeActivity.class);
                        intent.putExtra("download_video_play_path", s);
                        intent.putExtra("NO_SHARE", 2);
                    }
                } else {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Reads only the image dimensions into option, without allocating pixels.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(s, option);
                    if (s.contains("360Cam") && option.outWidth == option.outHeight * 2) {
                        intent.setClass(context, VRBitmapShowActivity.class);
                        intent.putExtra("download_video_play_path", s);
                    } else {
                        // The viewer gets the finder's full list plus the index of the tapped
                        // path, or 0 when the path is not in the list.
                        List<String> list = (List<String>) finder.getList();
                        intent.setClass(context, ImageShowActivity.class);
                        intent.putStringArrayListExtra("file_path",
                                (ArrayList<String>) list);
                        int cu_position = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).equals(s)) {
                                cu_position = i;
                                break;
                            }
                        }
                        intent.putExtra("current_position", cu_position);
                    }
                }
                context.startActivity(intent);
            }
        };
        convertView.setOnClickListener(listener);
        return convertView;
    }

    /**
     * cancel(false) does not interrupt a task already in doInBackground, so that task still
     * finishes and adds its bitmap to the cache.
     */
    public void cancelPendingTasks() {
        if (pendingTasks != null) {
            for (ThumbnailTask task : pendingTasks) {
                task.cancel(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        // No idle state change arrives before the user first scrolls, so the first callback with
        // visible items loads them once.
        if (isFirstLoad && visibleCount > 0) {

            loadThumbnails(firstVisible, visibleCount);
            isFirstLoad = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading only when idle keeps flings from starting tasks for cells that merely pass by.
        // Any other state cancels the queued tasks.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadThumbnails(firstVisible, visibleCount);
        } else {
            cancelPendingTasks();
        }
    }

    /**
     * Builds one thumbnail off the UI thread, fits it to the column width and stores it in the
     * cache. Then, on the UI thread, it sets the thumbnail on the view still tagged with its path.
     */
    class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private String path;

        /**
         * Returns the largest power of two that keeps both halved dimensions above the request.
         * For a 4000 by 3000 image and 320 by 180, the halves are 2000 and 1500. The factor
         * doubles 1, 2, 4, 8 while 1500/s > 180 and 2000/s > 320 hold. At 8, 2000/8 = 250 fails,
         * so 8 is returned and the image decodes at 500 by 375.
         */
        private int calculateInSampleSize(BitmapFactory.Options options,
                                          int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;


                while (((halfHeight / inSampleSize) > reqHeight)
                        && ((halfWidth / inSampleSize) > reqWidth)) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;

        }

        /**
         * Videos go to the thumbnail generator at 640 by 360, and other files are decoded down to
         * 320 by 180. Either path may yield null.
         */
        private Bitmap createThumbnail(String path) {
            Bitmap bitmap = null;
            if (path.toLowerCase().endsWith("mov")
                    || path.toLowerCase().endsWith("mp4")) {
                bitmap = EZVideoThumbnailGenrator.genrateThumbnailImage(path, 640,
                        360, 3);
            } else {
                bitmap = decodeScaled(path, 320, 180);
            }
            return bitmap;
        }

        /**
         * createScaledBitmap can return the same instance when the size already matches, so the
         * source is recycled only when a new bitmap was made.
         */
        public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
            Bitmap dest = Bitmap.createScaledBitmap(bitmap, w, h, false);
            if (bitmap != dest)
                bitmap.recycle();
            return dest;
        }

        /**
         * Decodes in two passes: bounds only, to pick a power-of-two sample size, then the real
         * decode. The result is stretched to exactly w by h whatever the source aspect. An
         * unreadable file gives null.
         */
        public Bitmap decodeScaled(String file, int w, int h) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            int scale = calculateInSampleSize(options, w, h);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            Bitmap merged = BitmapFactory.decodeFile(file, options);
            if (merged == null)
                return null;
            return scaleBitmap(merged, w, h);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored for onPostExecute, which finds the target view by this path.
            path = params[0];

            Bitmap bitmap = createThumbnail(params[0]);

            if (bitmap != null) {
                bitmap = BitmapUtils.fitBitmap(bitmap, columnWidth);
                cache.addBitmap(params[0], bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);
            ImageView imageView = (ImageView) gridView.findViewWithTag(path);
            if (imageView != null && result != null) {
                imageView.setImageBitmap(result);
            }
            // The task leaves the set only after its result has been posted.
            pendingTasks.remove(this);

        }
    }

    class GridItemHolder {
        private CustomImageView thumbnail;
        private TextView nameText;
    }
}
