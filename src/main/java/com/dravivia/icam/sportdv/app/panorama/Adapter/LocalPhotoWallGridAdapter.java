package com.dravivia.icam.sportdv.app.panorama.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravivia.icam.sportdv.app.R;

import java.io.File;
import java.util.List;

/**
 * Cells of the local photo wall's grid: one thumbnail per photo, tagged with the photo's path so
 * that the presenter can fill it in once the thumbnail is made.
 */
public class LocalPhotoWallGridAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<File> photos;
    protected final LruCache<String, Bitmap> thumbnails;

    public LocalPhotoWallGridAdapter(Context context, List<File> photos, LruCache<String, Bitmap> thumbnails) {
        this.context = context;
        this.photos = photos;
        this.thumbnails = thumbnails;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public File getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.pano360_photo_wall_cell);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        showThumbnail(imageView, photos.get(position).getAbsolutePath());
        return imageView;
    }

    /** Tags the view with the photo's path and shows its thumbnail, or the loading mark until it is made. */
    protected void showThumbnail(ImageView imageView, String path) {
        imageView.setTag(path);
        Bitmap thumbnail = thumbnails.get(path);
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        } else {
            imageView.setImageResource(R.drawable.pano360_photo_loading);
        }
    }
}
