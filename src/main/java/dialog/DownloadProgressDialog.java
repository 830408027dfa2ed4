/*
 * Builds a non-cancelable progress dialog in code, titled with the file name; the caller wires
 * Cancel through setCancelClickListener and feeds percentages to updateProgress.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.camera.data.EventPayload;
import model.DownloadProgress;

/**
 * Progress of a camera file's download: its name, a bar with the percentage, and Cancel.
 */
public class DownloadProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView percentText;
    private final Button cancelButton;

    public DownloadProgressDialog(Activity activity, EventPayload file) {
        super(activity);
        // Back presses and outside touches do not close it, so the Cancel button, once wired by
        // the caller, is the way out.
        setCancelable(false);
        setTitle(file.getFileName());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels: at density 2.0 the padding is 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets the percent map straight onto the bar: 45 fills 45%.
        progressBar.setMax(100);
        percentText = new TextView(activity);
        percentText.setText("0%");
        cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        layout.addView(progressBar);
        layout.addView(percentText);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    /**
     * Until a listener is set, Cancel does nothing and the dialog stays open.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void updateProgress(DownloadProgress progress) {
        // This touches views, so it must run on the UI thread; the bar clamps values past 100, but
        // the text shows the raw number.
        progressBar.setProgress(progress.percent);
        percentText.setText(progress.percent + "%");
    }
}
