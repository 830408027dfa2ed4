/*
 * Turns a button press or a cancel into one numeric choice for the listener. The three buttons
 * share onClick, which maps the YouTube id to 1, the Facebook id to 2 and anything else to 0. A
 * cancel reports 0, and the answered flag passes on only the first answer.
 */
package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dravivia.icam.sportdv.app.R;

/**
 * Asks where to go live: YouTube (1), Facebook (2), or cancel (0, also on back).
 */
public class LiveTypeDialog extends Dialog implements View.OnClickListener {

	/** Screens name the method onLiveTypeSelected or onShareTargetSelected; each overrides one. */
	public interface LiveTypeListener {
		/**
		 * Each default forwards to the other, so an implementation must override at least one of
		 * them; with neither overridden the two calls recurse into each other until the stack
		 * overflows.
		 */
		default void onLiveTypeSelected(int choice) {
			onShareTargetSelected(choice);
		}

		default void onShareTargetSelected(int choice) {
			onLiveTypeSelected(choice);
		}
	}

	private final LiveTypeListener listener;
	private boolean answered;

	public LiveTypeDialog(Context context, LiveTypeListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_live_type);
		setTitle(R.string.live_type_title);
		findViewById(R.id.live_type_youtube).setOnClickListener(this);
		findViewById(R.id.live_type_facebook).setOnClickListener(this);
		findViewById(R.id.live_type_cancel).setOnClickListener(this);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answer(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The choice is reported before dismiss, and dismiss does not fire the cancel listener, so
		// a click yields exactly one answer.
		answer(id == R.id.live_type_youtube ? 1 : id == R.id.live_type_facebook ? 2 : 0);
		dismiss();
	}

	private void answer(int choice) {
		// Keeps the listener from hearing twice, for example when a cancel arrives after a click
		// was already reported.
		if (answered) return;
		answered = true;
		listener.onLiveTypeSelected(choice);
	}
}
