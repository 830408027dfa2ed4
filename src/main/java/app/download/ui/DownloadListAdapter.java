/*
 * Binds a list of download entries to list rows that show a thumbnail, a check mark and a
 * file-type icon. Each row's views are cached once in a DownloadViewHolder stored as the row's tag
 * and rebound on every getView call. Tapping the type icon hands the list, the entry and its
 * position to the DownloadActionListener. The adapter keeps the caller's list by reference, so
 * changes made to it appear after refresh.
 */
package app.download.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.ThumbnailTask;
import app.download.listener.DownloadActionListener;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.CustomImageView;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the same list object the caller passed in, not a copy.
     */
    private ArrayList<AmbaDownloadInfo> items;
    private DownloadActionListener listener;

    public DownloadListAdapter(Context c, ArrayList<AmbaDownloadInfo> newItems,
                               DownloadActionListener l) {
        context = c;
        items = newItems;
        inflater = LayoutInflater.from(c);
        listener = l;
    }

    /**
     * Only calls notifyDataSetChanged, which makes the list rebind its visible rows from the
     * current contents of items.
     */
    public void refresh(boolean readToLocalFile) {
        notifyDataSetChanged();

    }

    /**
     * Redraws the cells after the items' check marks (hidden flags) were changed.
     */
    public void setSelectMode(boolean selectMode) {
        refresh(selectMode);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        DownloadViewHolder holder = null;
        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // from their tag and skip findViewById.
        if (convertView == null) {
            holder = new DownloadViewHolder();
            vi = inflater.inflate(R.layout.download_info, null);
            holder.thumbnail = (CustomImageView) vi
                    .findViewById(R.id.info_thumbnail);
            holder.nameLabel = (TextView) vi.findViewById(R.id.info_name_label);
            holder.stateIcon = (ImageView) vi.findViewById(R.id.info_state_icon);
            holder.typeIcon = (ImageView) vi.findViewById(R.id.info_type_icon);
            vi.setTag(holder);

        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        final AmbaDownloadInfo info = items.get(position);
        // A ThumbnailTask loads the thumbnail only when the entry is both paused and cancelled;
        // every other case sets the default cover, which also clears any image left on a recycled
        // row.
        if (info.isPaused()) {
            if (info.isCancelled()) {
                ThumbnailTask task = new ThumbnailTask(holder.thumbnail, info);
                task.execute();
            } else {
                holder.thumbnail.setImageResource(R.drawable.img_def_cover);
            }
        } else {
            holder.thumbnail.setImageResource(R.drawable.img_def_cover);
        }
        // Hidden entries show a green check mark; others set the icon to GONE, so a recycled row
        // does not keep a mark from an earlier entry.
        if (info.isHidden()) {
            holder.stateIcon.setImageResource(R.drawable.ic_check_circle_green_400_24dp);
            holder.stateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.stateIcon.setVisibility(View.GONE);
        }
        String fileName = info.getFileName();
        // Names ending in .jpg or .mp4, in any case (CLIP.MP4 matches), hide the name label and
        // pick an image or video icon; other names change neither view.
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.toLowerCase().endsWith(".jpg")) {
                holder.nameLabel.setVisibility(View.GONE);
                holder.typeIcon.setImageResource(R.drawable.ic_image_vector_24dp);
            } else if (fileName.toLowerCase().endsWith(".mp4")) {
                holder.nameLabel.setVisibility(View.GONE);
                holder.typeIcon.setImageResource(R.drawable.ic_videocam_vector_24dp);
            }
        }
        // A new listener is set on every bind, replacing the one on a recycled row, so a click
        // uses this row's info and position.
        holder.typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videos can only be opened once they have been downloaded
                if (fileName.toLowerCase().endsWith(".mp4")) {
                    if (info.isConverted()) {
                        listener.onAction(items, info, position);
                    } else {
                        Toast.makeText(context, "Please download the file.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Every name that does not end in .mp4, including .jpg, is forwarded without
                    // any isConverted check.
                    listener.onAction(items, info, position);
                }
            }
        });
        return vi;
    }

    /**
     * Caches the four child views of one inflated row.
     */
    class DownloadViewHolder {
        private CustomImageView thumbnail;
        private TextView nameLabel;
        private ImageView stateIcon;
        private ImageView typeIcon;
    }
}
