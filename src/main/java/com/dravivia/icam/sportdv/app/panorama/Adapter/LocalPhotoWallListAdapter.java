/*
 * Shows the photo wall as a list. It reuses the grid adapter's photo list, thumbnail cache and
 * showThumbnail, and only swaps the square cell for an inflated row. Recycled rows are filled in
 * again for their new position.
 */
package com.dravivia.icam.sportdv.app.panorama.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the local photo wall's list: thumbnail (tagged with the photo's path, filled in by the
 * presenter), name, date and size.
 */
public class LocalPhotoWallListAdapter extends LocalPhotoWallGridAdapter {
    /**
     * One formatter per adapter. Locale.US keeps the digits and separators the same on every
     * device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    public LocalPhotoWallListAdapter(Context context, List<File> photos, LruCache<String, Bitmap> thumbnails) {
        super(context, photos, thumbnails);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated against the parent for its layout params but not attached, because the list
            // view attaches the rows itself.
            row = LayoutInflater.from(context).inflate(R.layout.pano360_item_local_photo_wall_list, parent, false);
        }
        File photo = photos.get(position);
        // A recycled row's thumbnail is tagged again with the new photo's path, and it shows the
        // cached bitmap or the loading image.
        showThumbnail((ImageView) row.findViewById(R.id.local_photo_list_thumb), photo.getAbsolutePath());
        ((TextView) row.findViewById(R.id.local_photo_list_name)).setText(photo.getName());
        ((TextView) row.findViewById(R.id.local_photo_list_info)).setText(
                dateFormat.format(new Date(photo.lastModified())) + "  " + Formatter.formatFileSize(context, photo.length()));
        return row;
    }
}
