/*
 * Signs in to YouTube if needed and creates a live broadcast. onCreate fills the title with the
 * current date and time, shows whether a Google credential is held, and hides the quality choice
 * when the screen is opened for the H9s. onClick checks the title, reads the quality and privacy
 * choices, disables the button and runs sign-in and broadcast creation on a worker thread. The
 * outcome comes back through runOnUiThread: success finishes with result code 1 and the extras,
 * and failure re-enables the button and shows the error.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.IOException;
import java.util.Date;

import app.youtube.SignInHelper;
import app.youtube.YouTubeAccount;

/**
 * Screen that signs in to YouTube, lets the user pick a title, quality and privacy, and creates a
 * live broadcast with its stream. The push URL, platform (1), broadcast id, bit rate and quality
 * are returned to the caller as the activity result; the broadcast, stream and chat ids stay in
 * SignInHelper for the live screen's later calls.
 */
public class CreateYouTuBeLiveActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Default source when the caller passes no fromWhere extra, so the quality choice is hidden in
	 * that case too.
	 */
	private String fromWhere = "FROM_WHERE_H9S";
	private EditText titleEdit;
	private RadioGroup qualityGroup;
	private RadioGroup privacyGroup;
	private TextView accountText;
	private View liveButton;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_youtube_live);
		Intent intent = getIntent();
		// Checking hasExtra first means a missing extra keeps the default instead of setting the
		// field to null.
		if (intent.hasExtra("fromWhere")) {
			fromWhere = intent.getStringExtra("fromWhere");
		}
		titleEdit = findViewById(R.id.yt_title_et);
		titleEdit.setText(DateUitls.getFormatDateTime(new Date(System.currentTimeMillis())));
		qualityGroup = findViewById(R.id.yt_quality_group);
		privacyGroup = findViewById(R.id.yt_privacy_group);
		accountText = findViewById(R.id.yt_account_tv);
		accountText.setText(GlobalApp.googleCredential != null ? R.string.youtube_signed_in : R.string.youtube_not_signed_in);
		// As on the Facebook screen, the H9s pushes its own preview frames, so it has no quality
		// choice.
		if ("FROM_WHERE_H9S".equals(fromWhere)) {
			findViewById(R.id.yt_quality_layout).setVisibility(View.GONE);
		}
		liveButton = findViewById(R.id.yt_live_btn);
		liveButton.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(2131689868));
	}

	@Override
	public void onClick(View v) {
		final String title = titleEdit.getText().toString();
		if (title.trim().isEmpty()) {
			Toast.makeText(this, 2131689837, Toast.LENGTH_SHORT).show();
			return;
		}
		// Any checked id other than the HD and Fine buttons, including -1 when none is checked,
		// counts as Standard.
		final String quality = qualityGroup.getCheckedRadioButtonId() == R.id.yt_quality_hd ? "HD"
				: qualityGroup.getCheckedRadioButtonId() == R.id.yt_quality_fine ? "Fine" : "Standard";
		// Likewise, anything but the private button gives public.
		final String privacy = privacyGroup.getCheckedRadioButtonId() == R.id.yt_privacy_private ? "private" : "public";
		// The button stays disabled until the worker answers, and the progress dialog can't be
		// cancelled, so a second tap can't start a second broadcast.
		liveButton.setEnabled(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// Sign-in is attempted only when no credential is held, and it runs on this
					// worker thread along with the network calls.
					if (GlobalApp.googleCredential == null) {
						YouTubeAccount.signIn();
					}
					// Only Standard asks for 720p; HD and Fine both ask for 1080p and differ only
					// in the bit rate returned below.
					final String pushUrl = YouTubeAccount.createBroadcast(title, privacy, "Standard".equals(quality) ? "720p" : "1080p");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Intent result = new Intent();
							result.putExtra("pushUrl", pushUrl);
							result.putExtra("livePlatform", 1);
							result.putExtra("videoId", SignInHelper.getBroadcastId());
							// The bit rate follows the quality: HD gives 8000000, Fine 4000000 and
							// Standard 2000000.
							result.putExtra("bitRate", "HD".equals(quality) ? 8000000 : "Fine".equals(quality) ? 4000000 : 2000000);
							result.putExtra("videoQuality", quality);
							// Result code 1 marks success for the caller; on failure no result is
							// set and the screen stays open.
							setResult(1, result);
							finish();
						}
					});
				} catch (final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							liveButton.setEnabled(true);
							// The account line is refreshed because sign-in may have stored a
							// credential before the broadcast call failed.
							accountText.setText(GlobalApp.googleCredential != null ? R.string.youtube_signed_in : R.string.youtube_not_signed_in);
							// For a Google JSON error the server's detail message is shown when
							// present; otherwise the exception's own message is used.
							String message = e instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) e).getDetails() != null
									? ((GoogleJsonResponseException) e).getDetails().getMessage() : e.getMessage();
							Toast.makeText(CreateYouTuBeLiveActivity.this, getString(R.string.youtube_live_error, message), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
