package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The rows of the preview screen's list (lv_files): one camera setting and its value each. */
public class PlaybackListAdapter extends ArrayAdapter<String> {
    public PlaybackListAdapter(Context context, List<String> rows) {
        // Each row is one line of text in the platform's single-line list item.
        super(context, android.R.layout.simple_list_item_1, rows);
    }
}
