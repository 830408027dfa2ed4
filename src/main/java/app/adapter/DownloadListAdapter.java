/*
 * Binds a list of camera files to rows that show each file's name, a progress bar and a
 * downloaded/total size in megabytes. Per-file progress is read from a map shared with the caller.
 * The row count comes from the map's size, while row content is looked up through the file list,
 * so the two collections must stay in step. Rows whose position falls past the end of the list are
 * returned inflated but unfilled.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import app.flow.DownloadManager.DownloadProgress;

public class DownloadListAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	/**
	 * Keyed by file. getView looks up each listed file here and reads its percent, downloaded and
	 * total fields, so every file in files needs an entry in this map.
	 */
	private HashMap<ICatchFile, DownloadProgress> downloads;
	private List<ICatchFile> files;
	
	private boolean finished = false;

	
	public DownloadListAdapter(Context context, HashMap<ICatchFile, DownloadProgress> downloads, List<ICatchFile> files, Handler handler) {
		this.context = context;
		this.downloads = downloads;
		this.files = files;
		this.handler = handler;
	}


	@Override
	public int getCount() {
		// The row count follows the map, not the list. The guard in getView covers positions the
		// list does not reach.
		return downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        	convertView = LayoutInflater.from(context).inflate(R.layout.adapter_download_list, null);
		// This happens when the map holds more entries than the list. The returned row keeps
		// whatever a recycled view last showed, or the bare layout if it is new.
		if(position >= files.size()){
			return convertView;
		}
        finished = false;
        ImageButton actionBtn = (ImageButton)convertView.findViewById(R.id.download_button);
        TextView name = (TextView)convertView.findViewById(R.id.fileName);    
        TextView size = (TextView)convertView.findViewById(R.id.file_size);

        name.setText(files.get(position).getFileName());
    	ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.pb_download);
    	
    	ICatchFile waitingDownload = files.get(position);
    	DownloadProgress progress = downloads.get(waitingDownload);
    	progressBar.setProgress(progress.percent);
    	DecimalFormat decimalFormat=new DecimalFormat("#.#");
    	// Converts bytes to megabytes with at most one decimal. For example, 1,572,864 bytes is
    	// 1.5 and shows as 1.5M, while 2,097,152 bytes shows as 2M because # drops a trailing
    	// zero.
    	String cnString =decimalFormat.format(progress.downloaded/1024.0/1024) + "M";//format 返回的是字符串
    	String countString = decimalFormat.format(progress.total/1024.0/1024) + "M";//format 返回的是字符串

    	// Three bands by percent: 100 or more gets the checked icon, while 0 or less and
    	// everything in between both get the resume icon with the same size text.
    	if (progress.percent >= 100) {
    		size.setText(cnString +  "/" + countString);
    		actionBtn.setImageResource(R.drawable.ic_checked);
            finished = true;
    	}else if(progress.percent <= 0){
    		size.setText(cnString + "/" + countString);
    		actionBtn.setImageResource(R.drawable.ic_resume);
            finished = false;
    	}
    	
    	else {
    		size.setText(cnString +  "/" + countString);
    		actionBtn.setImageResource(R.drawable.ic_resume);
            finished = false;
    	}
    	
    	actionBtn.setOnClickListener(new View.OnClickListener(){
    		
    		@Override
			public void onClick(View v) {
				// clicks on the action button do nothing
			}
        	
        });

		return convertView;
	}

}
