/*
 * Builds its view in code rather than from a layout. The view is a vertical column padded by 16dp,
 * scaled by density, that holds the parameter text and an OK button that dismisses the dialog. The
 * constructor only stores the text, and onCreate puts it into the views.
 */
package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;

/**
 * Shows the parameters the service sent when a camera's preview is not allowed, with a button
 * that closes it.
 */
public class JsParamsDialog extends Dialog {
    private final String params;

    public JsParamsDialog(Context context, String params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        // A null parameter string is shown as empty text.
        message.setText(params == null ? "" : params);
        layout.addView(message);
        Button close = new Button(getContext());
        close.setText(R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }
}
