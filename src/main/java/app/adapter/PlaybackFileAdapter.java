/*
 * Fills a grid of camera files with thumbnails, a video or photo icon, a shortened name and a
 * selection mark, and drives thumbnail fetching from scroll events. The adapter registers itself
 * as the grid's scroll listener. Scroll callbacks record the visible range and request a load for
 * each visible file whose handle is missing from the shared LruCache, passing the handler and the
 * row index. getView only reads that cache, showing a placeholder until a bitmap is there.
 * Selection comes from the caller's list, and the mode comes from the playback activity.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.PbMainActivity;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.util.List;

import app.flow.ThumbnailLoader;
import app.flow.ThumbnailLoader.CachedThumbnail;

public class PlaybackFileAdapter extends BaseAdapter implements OnScrollListener {
	private List<ICatchFile> files;
	private Context context;
	private int mode;
	private List<ICatchFile> selectedFiles;
	private Handler handler;
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0;
	/**
	 * Keyed by file handle, the same int that getItemId returns.
	 */
	private LruCache<Integer, CachedThumbnail> thumbnailCache;
	ThumbnailLoader thumbnailLoader;
	/**
	 * Stays true until the first onScroll that sees visible rows issues its loads. After that,
	 * loads start only when scrolling goes idle, until enableLoading sets this flag back to true.
	 */
	private boolean loadPending = true;
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	public PlaybackFileAdapter(Context context, Handler handler,
			List<ICatchFile> files, int mode,
			LruCache<Integer, CachedThumbnail> thumbnailCache,
			List<ICatchFile> selectedPbFiles, GridView pbFilesView) {
		this.context = context;
		this.files = files;
		this.mode = mode;
		this.handler = handler;
		selectedFiles = selectedPbFiles;
		this.thumbnailCache = thumbnailCache;
		// The loader comes from getInstance and is initialised here before any request is made
		// through it.
		thumbnailLoader = ThumbnailLoader.getInstance();
		thumbnailLoader.init();
		// Registering as the grid's scroll listener is what starts thumbnail requests; this class
		// issues none from getView.
		pbFilesView.setOnScrollListener(this);
	}

	public void enableLoading(boolean enabled) {
		loadPending = true;
	}

	public int getCount() {
		if (files == null) {
			return 0;
		}
		return files.size();
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int itemPosition) {
		// Row ids are camera file handles, so an id follows the file rather than its position.
		return files.get(itemPosition).getFileHandle();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int handle = files.get(position).getFileHandle();
		FileViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new FileViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.gridvoew_item, null);

			holder.thumbView = (ImageView) view.findViewById(R.id.pbfile_select_two);
			holder.typeIcon = (ImageView) view.findViewById(R.id.pb_type_icon);
			holder.checkView = (ImageView) view.findViewById(R.id.file_check);
			holder.nameText = (TextView) view.findViewById(2131296746);

			view.setTag(holder);

		} else {
			holder = (FileViewHolder) convertView.getTag();
			view = convertView;
		}

		// Resets a recycled thumbnail to the checkbox drawable and tags it with this file's
		// handle, so a previous file's bitmap does not linger.
		holder.thumbView.setImageResource(R.drawable.checkbox);
		holder.thumbView.setTag(handle);
		String name = files.get(position).getFileName();
		// A 19-character name such as AB123456_7890XY.MP4 becomes 12-34-56 78:90.MP4. Characters
		// 0–1, 8 and 13–14 are dropped, and the extension cut below then leaves 12-34-56 78:90.
		if (name.length() == 19) {
			name = String.format("%s-%s-%s %s:%s%s", name.substring(2, 4), name.substring(4, 6), name.substring(6, 8), name.substring(9, 11), name.substring(11, 13), name.substring(15, 19));
		}
		String shownName = name;
		// Cuts at the first dot, so a.b.MP4 shows as a.
		if (name.contains(".")) {
			shownName = name.substring(0, name.indexOf("."));
		}
		holder.nameText.setText(shownName);

		// For types other than video and image, the icon is left as the recycled row had it.
		if (files.get(position).getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
			holder.typeIcon.setImageResource(R.drawable.video);
		} else if (files.get(position).getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
			holder.typeIcon.setImageResource(R.drawable.photo);
		}

		// A check mark shows when the handle is in the selection. In mode 2, unselected files get
		// the select frame. The view is hidden first, so other files show no mark.
		view.findViewById(R.id.file_check).setVisibility(View.INVISIBLE);
		// In mode 2, each non-matching entry checked before a match sets the select frame, but a
		// later match overwrites it with the checked box and ends the loop. With no match, the
		// frame stays.
		if (!selectedFiles.isEmpty()) {
			for (int i = 0; i < selectedFiles.size(); i++) {
				if (handle == selectedFiles.get(i).getFileHandle()) {
					view.findViewById(R.id.file_check).setBackgroundResource(R.drawable.checkbox_checked);
					view.findViewById(R.id.file_check).setVisibility(View.VISIBLE);
					break;
				} else {
					if (PbMainActivity.getCurrentMode() == 2) {
						view.findViewById(R.id.file_check).setBackgroundResource(R.drawable.select);
						view.findViewById(R.id.file_check).setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			if (PbMainActivity.getCurrentMode() == 2) {
				view.findViewById(R.id.file_check).setBackgroundResource(R.drawable.select);
				view.findViewById(R.id.file_check).setVisibility(View.VISIBLE);
			}
		}

		// Only a bitmap already in the cache replaces the placeholder; no load is started here.
		CachedThumbnail cache = thumbnailCache.get(handle);
		if(cache != null && cache.bitmap != null){
	       	holder.thumbView.setImageBitmap(cache.bitmap);
	       	
	        
	    }
		
		return view;
	}
	
	
	public class FileViewHolder{
		
		private ImageView thumbView;
		private ImageView typeIcon;
		private ImageView checkView;
		private TextView nameText;
	}


	@Override
	public void onScroll(AbsListView view, int firstitem, int visibleitem, int couItem ) {
		firstVisibleItem = firstitem;
		visibleItemCount = visibleitem;
		if(loadPending){
			if(visibleItemCount <= 0){
				return;
			}
			// load visible thumbs
			for(int i = firstVisibleItem; (i < firstVisibleItem + visibleItemCount) && (i < files.size()); i++){
				if(thumbnailCache.get(files.get(i).getFileHandle()) == null){
					thumbnailLoader.requestThumbnail(files.get(i).getFileHandle(), handler, i);
				}
			}
		    
			loadPending = false;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, cancelPending is called before requesting every uncached row now
		// in view.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(visibleItemCount > 0){
				thumbnailLoader.cancelPending();
				// load visible thumbs
				for(int i = firstVisibleItem; (i < firstVisibleItem + visibleItemCount) && (i < files.size()); i++){
					if(thumbnailCache.get(files.get(i).getFileHandle()) == null){
						thumbnailLoader.requestThumbnail(files.get(i).getFileHandle(), handler, i);
					}
				}
			    
			}
		}
		
	}
}
