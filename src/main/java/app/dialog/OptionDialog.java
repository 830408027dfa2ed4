/*
 * Shows a dialog with no window title, its own title text, and a single-choice list of options. A
 * tap first dismisses the dialog and then passes the listener the tapped row's view, the original
 * option object and its index. If no listener is set, a tap only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ChoiceListAdapter;

/**
 * Picks one of a setting's options: the setting's name as the title, the options as a
 * single-choice list with the current one checked. A tap reports the option and closes the dialog.
 */
public class OptionDialog extends Dialog {
    /**
     * Stays null until setOnOptionSelectedListener is called; the click handler reads it when the
     * tap happens, so it can be set after construction.
     */
    private OptionDialogListener listener;

    public interface OptionDialogListener {
        void onSelected(View widget, Object item, int position);
    }

    public OptionDialog(Context context, final List<?> options, int titleId, int position) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        TextView title = (TextView) findViewById(R.id.option_dialog_title);
        // A titleId of 0 keeps whatever title text the layout already has.
        if (titleId != 0) {
            title.setText(titleId);
        }
        // Labels come from String.valueOf, so a null option shows as "null". They are built in
        // list order, which keeps each row's index equal to its option's index in options.
        List<String> labels = new ArrayList<String>();
        for (Object option : options) {
            labels.add(String.valueOf(option));
        }
        ChoiceListAdapter adapter = new ChoiceListAdapter(context);
        adapter.setItems(labels, position);
        ListView list = (ListView) findViewById(R.id.option_dialog_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                dismiss();
                if (listener != null) {
                    listener.onSelected(view, options.get(which), which);
                }
            }
        });
    }

    public void setOnOptionSelectedListener(OptionDialogListener listener) {
        this.listener = listener;
    }
}
