/*
 * Shows local media files as a grid of thumbnails with a formatted duration. Missing thumbnails
 * are built on a background AsyncTask and kept in a BitmapCache keyed by file path. getView
 * inflates a new row, sets the duration and hands the path and image view to loadThumbnail. That
 * method shows a cached bitmap at once, or a placeholder while a task builds one. Paths ending in
 * MOV or MP4, in upper or lower case, go to the video thumbnail generator; any other path is
 * decoded as an image scaled to 60 by 60.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalia.ezmediautils.EZVideoThumbnailGenrator;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.media.BitmapCache;
import app.media.MediaInfo;

public class VideoThumbnailAdapter extends BaseAdapter {
	private Context context;
	private Set<ThumbnailLoadTask> tasks;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	private GridView gridView;
	@SuppressWarnings("unused")
	private boolean enabled = true;
	private BitmapCache thumbnailCache = null;
	
	public VideoThumbnailAdapter(Context context, List<MediaInfo> items, GridView gridView, BitmapCache thumbnailCache) {
		this.items = items;
		this.context = context;
		this.gridView = gridView;
		tasks = new HashSet<ThumbnailLoadTask>();
		this.thumbnailCache = thumbnailCache;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		
		View view = null;
		// Inflates a fresh row on every call instead of reusing convertView, so no earlier row's
		// bitmap or tag carries over.
		view = LayoutInflater.from(context).inflate(R.layout.adapter_video_thumbnail, null);
			
		ImageView videoThumbnailView = (ImageView)view.findViewById(R.id.iv_video_thumbnail_item);
		TextView videoDuration = (TextView)view.findViewById(R.id.tv_duration_item);
		// Any failure while filling the row, such as a bad index or path, is printed, and the row
		// is returned as far as it got.
		try{
			File f = new File(items.get(postion).getmFilePath());
			videoDuration.setText(DateUitls.timeToFormatStrAll(items.get(postion).getmDuration()));
			// The view is tagged with its MediaInfo item before the thumbnail load starts.
			videoThumbnailView.setTag(items.get(postion));
			loadThumbnail(items.get(postion).getmFilePath(), videoThumbnailView);
		}catch(Exception e){
			e.printStackTrace();
		}
			
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void loadThumbnail(String filePath, ImageView imageView){
		
	  		Bitmap cachedBitmap = thumbnailCache.getBitmap(filePath);
	        
	        if (cachedBitmap != null ) {
	        	imageView.setImageBitmap(cachedBitmap);

	        } else {
	            // Shows a placeholder and starts a separate task for each uncached request. Two
	            // rows with the same path, shown before the first task finishes, each start their
	            // own task.
	            imageView.setImageResource(2131231083);
	            ThumbnailLoadTask task = new ThumbnailLoadTask();
	            task.execute(filePath, imageView);

	        }	
	}
	
	
	class ThumbnailLoadTask extends AsyncTask<Object, Void, Bitmap>{
		private ImageView imageView;
		private String path; 
		
		/**
		 * Doubles the factor while both halved sides still exceed the target. For 640x480 with a
		 * 60x60 target, the halves are 320 and 240: a factor of 2 passes, 4 passes, and at 8 the
		 * height 240/8 = 30 fails, so 4 is returned and decoding gives 160x120. An image no larger
		 * than the target in both sides gets 1.
		 */
		private int computeSampleSize(BitmapFactory.Options options,
	            int targetWidth, int targetHeight) {
	        final int height = options.outHeight;
	        final int width = options.outWidth;
	        int inSampleSize = 1;

	        if (height > targetHeight || width > targetWidth) {
	            final int halfHeight = height / 2;
	            final int halfWidth = width / 2;

	            while ((halfHeight / inSampleSize) > targetHeight
	                    && (halfWidth / inSampleSize) > targetWidth) {
	                inSampleSize *= 2;
	            }
	        }

	        return inSampleSize;
	    }
		
		/**
		 * Chooses the path by suffix only, matching the four listed endings exactly, so a name
		 * ending in Mp4 goes down the image path.
		 */
		private Bitmap createThumbnail(String filePath){
			Bitmap thumb = null;
			if(filePath.endsWith("MOV") || filePath.endsWith("MP4") || filePath.endsWith("mp4") || filePath.endsWith("mov")){
				thumb = generateVideoThumbnail(filePath);			
			}else{
				thumb =decodeScaledBitmap(filePath, 60, 60);
			}
			return thumb;
		}
		
		public Bitmap scaleBitmap(Bitmap origBitmap, int newWidth, int newHeight) {
		    Bitmap newBitmap = Bitmap.createScaledBitmap(origBitmap, newWidth, newHeight, false);
		    // createScaledBitmap can return the source itself when no resize is needed, so the
		    // original is recycled only when a distinct bitmap came back.
		    if (newBitmap != origBitmap) {
		        origBitmap.recycle();
		        origBitmap = null;
		    }
		    return newBitmap;
		}

		public Bitmap decodeScaledBitmap(String srcPath, int width, int height) {
		    // Get bitmap info, but notice that bitmap is null now
		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inJustDecodeBounds = true;
		    Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);

		    // Power-of-two sampling cuts decode memory first. scaleBitmap then forces exactly
		    // width by height, so the aspect ratio is not kept.
		    opts.inSampleSize = computeSampleSize(opts, width, height);
		    // Decode bitmap to real image
		    opts.inJustDecodeBounds = false;
		    bitmap = BitmapFactory.decodeFile(srcPath, opts);
		    if (bitmap == null) {
		        return null;
		    }
		    // Scale this bitmap
		    return scaleBitmap(bitmap, width, height);
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Params are positional: the path first, then the target view, which is kept for
			// onPostExecute.
			path = (String)params[0];
			imageView = (ImageView)params[1];
			Bitmap thumb = createThumbnail(path);
			if (thumb != null) {
				// Cached on the worker thread before returning, so later getView calls for this
				// path find the bitmap at once.
				thumbnailCache.addBitmap(path, thumb);
			}
			return thumb;
		}
		
		public Bitmap generateVideoThumbnail(String filePath){
			Bitmap thumb = null;
			// Passes the path with 640, 360 and 1 to the generator and returns its result
			// unchanged, including null.
			thumb = EZVideoThumbnailGenrator.genrateThumbnailImage(filePath, 640, 360, 1);
			return thumb;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result leaves the placeholder in place.
			if(imageView != null && result != null){
				imageView.setImageBitmap(result);
			}
		}		
	}

}
