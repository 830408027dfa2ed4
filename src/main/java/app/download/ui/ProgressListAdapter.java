/*
 * Shows each download as a row holding its file name and a progress bar. The isPrimary flag, fixed
 * at construction, decides how the name is rewritten and which size the progress is measured
 * against. Rows are recycled through a ProgressViewHolder kept in the view tag.
 */
package app.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProgressListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AmbaDownloadInfo> items;
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    double megabyteBytes = 1024 * 1024;
    /**
     * When true, names may turn AA.MP4 into AB.MP4 and the total size is the denominator; when
     * false, AB.MP4 becomes AA.MP4 and the downloaded size is used.
     */
    boolean isPrimary = false;

    public ProgressListAdapter(Context c, ArrayList<AmbaDownloadInfo> newItems, boolean isP) {
        items = newItems;
        isPrimary = isP;
        inflater = LayoutInflater.from(c);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ProgressViewHolder holder = null;
        if (convertView == null) {
            holder = new ProgressViewHolder();
            vi = inflater.inflate(R.layout.download_progress_info, null);
            holder.nameText = (TextView) vi.findViewById(R.id.info_name);
            holder.progressBar = (ProgressBar) vi.findViewById(R.id.info_progress);
            vi.setTag(holder);
        } else {
            holder = (ProgressViewHolder) convertView.getTag();
        }
        final AmbaDownloadInfo info = items.get(position);
        info.getDownloadedSize();
        double totalSize = 0;
        if (isPrimary) {
            if (info.isConverted()) {
                // Converted entries show the AB name, for example CLIP0001AA.MP4 becomes
                // CLIP0001AB.MP4; replace swaps every occurrence in the name.
                holder.nameText.setText(info.getFileName().replace("AA.MP4", "AB.MP4"));
            } else {
                holder.nameText.setText(info.getFileName());
            }
            totalSize = info.getTotalSize();
        } else {
            // The reverse swap is applied whether or not the entry is converted.
            holder.nameText.setText(info.getFileName().replace("AB.MP4", "AA.MP4"));
            totalSize = info.getDownloadedSize();
        }
        double d = info.getPercent();

        // Done in double arithmetic and then truncated, for example 5242880 over 10485760 gives
        // 0.5, then 50.
        int percent = (int) ((d / totalSize) * 100);
        holder.progressBar.setProgress(percent);
        return vi;
    }

    class ProgressViewHolder {
        private TextView nameText;
        private ProgressBar progressBar;
    }
}
