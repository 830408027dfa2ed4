/*
 * Lists scanned Wi-Fi networks, one freshly inflated row per result. Each row shows the SSID, a
 * connected label for the network matching the given current SSID, and a signal icon chosen from
 * the scan's level.
 */
package app.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	List<ScanResult> results;
	LayoutInflater inflater;
	private Context context;
	private String currentSsid = "";

	public WifiListAdapter(Context context, List<ScanResult> results,
			String currentSsid) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.results = results;
		this.context = context;
		this.currentSsid = currentSsid;
	}

	@Override
	public int getCount() {
		return results.size();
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
		// A new row is inflated on each call and convertView is not reused, so nothing set on an
		// earlier row carries over.
		convertView = inflater.inflate(R.layout.wifi_list_item, null);

		ScanResult result = results.get(position);
		TextView ssid = (TextView) convertView.findViewById(R.id.wifi_ssid);
		ssid.setText(result.SSID);

		TextView connect = (TextView) convertView
				.findViewById(R.id.wifi_connect);
		// With no current SSID, every row's connection label stays blank.
		if (currentSsid == null || currentSsid.length() == 0) {
			connect.setText("");
		} else {
			// A quoted SSID such as "Cam" loses all its double quotes. The field itself is
			// overwritten, so later rows skip this step.
			if (currentSsid.startsWith("\"")) {
				currentSsid = currentSsid.replace("\"", "");
			}
			if (result.SSID.equals(currentSsid.trim())) {
				connect.setText(context.getString(R.string.wifi_connect));
			}
		}

		ImageView image = (ImageView) convertView
				.findViewById(R.id.wifi_signal_icon);

		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		// Maps the raw level onto five buckets, 0 to 4. Level 4 shows the full icon, 3 the middle
		// one, and 0 to 2 the lowest.
		int level = WifiManager.calculateSignalLevel(result.level, 5);

		if (level >= 4) {
			image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wifi_full));
		} else if (level == 3) {
			image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wifi_2));
		} else if (level <= 2) {
			image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wifi_1));
		}
		return convertView;
	}

}
