/*
 * Opens a full-screen, title-less screen that at once shows a JsParamsDialog built from the
 * "JSBACkPARAMS" string extra. Dismissing that dialog, or pressing the close button, finishes the
 * activity.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.ExtendComponent.JsParamsDialog;

public class NoPreviewActivity extends Activity {
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window _window = getWindow();
		_window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.no_preview);
		ImageButton _btn = (ImageButton) findViewById(R.id.btn_no_preview_close);
		_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		intent = getIntent();
		JsParamsDialog jdg = new JsParamsDialog(this,
				intent.getStringExtra("JSBACkPARAMS"));
		// Touches outside the dialog do not dismiss it, so only the dialog's own controls or the
		// close button end the screen.
		jdg.setCanceledOnTouchOutside(false);
		jdg.show();// 显示
		// Registered right after show; any dismissal of the dialog finishes the activity.
		jdg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();
			}
		});
	}
}
