/*
 * Lets the user sign in to Facebook, choose a privacy setting, enter a title and request a live
 * video, then hands the push URL and video id back to the calling activity. A quality choice is
 * also offered unless fromWhere is "FROM_WHERE_H9S". onCreate reads the fromWhere extra, builds
 * the views and choice dialogs in initView, registers the login callback and, when no valid token
 * exists, starts a read-permission login. Login results come back through onActivityResult into
 * callbackManager, so registerLoginCallback has to run before any login request. The live button
 * walks a chain of checks that ends in startLive, which calls FacebookLiveService and finishes
 * with result code 1.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.dravivia.icam.sportdv.app.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import facebook.FacebookLiveService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class FacebookLiveActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Created in registerLoginCallback; onActivityResult forwards every result to it, so it must
	 * exist before the first login result arrives.
	 */
	private CallbackManager callbackManager;
	private TextView nameText;
	private TextView hiddenText;
	private TextView qualityText;
	private TextView privacyText;
	private View qualityView;
	private View loginView;
	private View privacyView;
	private EditText titleEdit;
	private Button liveButton;
	/**
	 * Shared by showProgress and hideProgress; it is built in initView, so neither may run before
	 * initView.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog secondProgressDialog;

	/**
	 * Kept in a field so showLogoutDialog can skip building a second dialog while one is showing,
	 * and so both button handlers can dismiss it.
	 */
	private AlertDialog logoutDialog;

	private Dialog qualityDialog;
	private Dialog privacyDialog;
	/**
	 * Each adapter's selected item holds the current choice; startLive reads the privacy adapter's
	 * key straight from it.
	 */
	private OptionAdapter qualityAdapter;
	private OptionAdapter privacyAdapter;

	/**
	 * Constructed with the activity on the main thread, so it posts to the main looper; showToast
	 * and the live error path use it to reach the UI thread.
	 */
	private Handler handler = new Handler() {
	};
	/**
	 * Replaced by the intent's fromWhere extra in onCreate; while it equals "FROM_WHERE_H9S",
	 * initView hides the quality row.
	 */
	private String fromWhere = "FROM_WHERE_H9S";

	private boolean isLoggedIn() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// A user counts as logged in only when a current token exists, is not expired and has a
		// user id; the same expiry check also gates hasPublishPermission.
		return token != null && !token.isExpired() && token.getUserId() != null;
	}

	/**
	 * Asks for publish_actions; the answer returns through onActivityResult to the callback set up
	 * in registerLoginCallback.
	 */
	private void requestPublishPermission() {
		List<String> permissions = Arrays.asList("publish_actions");
		LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
	}

	/**
	 * Starts a login that asks only for public_profile, so publishing needs a second login from
	 * onLiveButtonClick.
	 */
	private void requestReadPermission() {
		List<String> permissions = Arrays.asList("public_profile");
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
	}

	/**
	 * Uses the platform getActionBar, not the AppCompat one, and changes nothing when it returns
	 * null. The default title is cleared and replaced by a centred white TextView sized from a
	 * dimension resource. backColor is used as the up-indicator drawable id and is only applied on
	 * API 18 and later, where setHomeAsUpIndicator exists.
	 */
	private void setupActionBar(String titleString, int backColor) {
		android.app.ActionBar localActionBar = this.getActionBar();
		if (localActionBar != null) {
			localActionBar.setDisplayHomeAsUpEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				localActionBar.setHomeAsUpIndicator(backColor);
			}
			localActionBar.setTitle(null);
			localActionBar.setDisplayShowTitleEnabled(true);
			localActionBar.setDisplayShowHomeEnabled(false);
			TextView titleTextView = new TextView(this);
			titleTextView.setText(titleString);
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131165511));
			ActionBar.LayoutParams ll = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			localActionBar.setCustomView(titleTextView, ll);
			localActionBar.setDisplayShowCustomEnabled(true);
		}
	}

	/**
	 * Runs on the UI thread so it can be called from callbacks on other threads; the single dialog
	 * is reused, and when it is already showing only its message changes.
	 */
	private void showProgress(final String info) {
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.setMessage(info);
				if (!progressDialog.isShowing()) progressDialog.show();
			}
		});
	}

	/**
	 * With no current token this starts a read login instead of going live, and nothing resumes
	 * the live request after that login, so the user must press the button again.
	 */
	private void startLive(String title) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			requestReadPermission();
		} else {
			showProgress(getString(2131689868));
			// The chosen privacy goes with the title. The quality is not passed: the callers push
			// Facebook streams at Standard quality whatever is chosen.
			FacebookLiveService.createLiveVideo(token, title, privacyAdapter.selected.key, new FacebookLiveService.LiveCallback() {
				@Override
				public void onCompleted(String url, String videoId) {
					Log.d("-FacebookLive_log-", " onCompleted url=" + url + " videoId: " + videoId);
					hideProgress();

					// Returns pushUrl, livePlatform 2 and videoId to the caller with result code
					// 1, then closes this screen; the progress dialog is hidden first.
					Intent intent = new Intent();
					intent.putExtra("pushUrl", url);
					intent.putExtra("livePlatform", 2);
					intent.putExtra("videoId", videoId);

					if ("FROM_WHERE_H9S".equals(fromWhere)) {
						setResult(1, intent);
					} else {
						setResult(1, intent);
					}
					finish();
				}

				@Override
				public void onError(String errorInfo) {
					// Only hides the progress dialog; no message is shown, and the screen stays
					// open so the user can try again.
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
						}
					});
				}
			});
		}
	}

	private void showToast(final String text) {
		// Posting through handler makes the toast on the main thread even when this is called from
		// login callbacks.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * The isShowing check keeps quick repeated taps from stacking a second copy of the dialog.
	 */
	private void doShowResolutionDialog() {
		if (!qualityDialog.isShowing()) {
			qualityDialog.show();
		}
	}

	private void doShowPrivacyDialog() {
		if (!privacyDialog.isShowing()) {
			privacyDialog.show();
		}
	}

	/**
	 * Must run before registerLoginCallback and before any progress call, because it creates the
	 * dialogs and adapters those use. Quality defaults to the second item ("Fine") and privacy to
	 * the first ("public"), and each row label is set to match its default so the row and the
	 * checked item agree.
	 */
	private void initView() {
		nameText = findViewById(R.id.fb_name_tv);
		hiddenText = findViewById(R.id.tv_fb_logined_hidden);
		hiddenText.setVisibility(View.GONE);
		titleEdit = findViewById(R.id.title_et);
		qualityText = findViewById(R.id.tv_resolution_title);
		privacyText = findViewById(R.id.tv_live_privacy);
		liveButton = findViewById(R.id.live_btn);
		liveButton.setOnClickListener(this);
		loginView = findViewById(R.id.fb_logout_view);
		loginView.setOnClickListener(this);
		qualityView = findViewById(R.id.rl_resolutio_choose);
		qualityView.setOnClickListener(this);
		if ("FROM_WHERE_H9S".equals(fromWhere)) {
			qualityView.setVisibility(View.GONE);
		}
		privacyView = findViewById(R.id.rl_live_privacy_choose);
		privacyView.setOnClickListener(this);

		// 列表resolution列表
		ListView qualityListView = new ListView(this);
		// key holds the value used in requests; label comes from a string resource and is what the
		// adapter compares to mark the checked row.
		List<ChoiceItem> qualities = new ArrayList<>();
		qualities.add(new ChoiceItem("Standard", getString(2131689888)));
		qualities.add(new ChoiceItem("Fine", getString(2131689889)));
		qualities.add(new ChoiceItem("HD", getString(2131689887)));
		qualityAdapter = new OptionAdapter(qualities, this, qualities.get(1));
		qualityText.setText(qualities.get(1).label);
		qualityListView.setAdapter(qualityAdapter);
		// A tap stores the choice, updates the row label and closes the dialog, so one tap is one
		// pick; the privacy list below works the same way.
		qualityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceItem choice = (ChoiceItem) qualityAdapter.getItem(position);
				qualityAdapter.setSelectedItem(choice);
				qualityText.setText(choice.label);
				qualityDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(2131690573);
		builder.setView(qualityListView);
		qualityDialog = builder.create();

		ListView privacyListView = new ListView(this);
		List<ChoiceItem> privacy = new ArrayList<>();

		privacy.add(new ChoiceItem("public", getString(2131689878)));
		privacy.add(new ChoiceItem("private", getString(2131689877)));
		// The selected key here, "public" or "private", is what startLive sends to
		// FacebookLiveService.
		privacyAdapter = new OptionAdapter(privacy, this, privacy.get(0));
		privacyText.setText(privacy.get(0).label);
		privacyListView.setAdapter(privacyAdapter);
		privacyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceItem choice = (ChoiceItem) privacyAdapter.getItem(position);
				privacyAdapter.setSelectedItem(choice);
				privacyText.setText(choice.label);
				privacyDialog.dismiss();
			}
		});
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder3.setTitle(2131689876);
		builder3.setView(privacyListView);
		privacyDialog = builder3.create();

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(null);
		progressDialog.setCancelable(false);
		// setCancelable(false) blocks the back key, so this button is how the user closes the
		// dialog by hand while a request runs.
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(2131689557), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		secondProgressDialog = new ProgressDialog(this);
		secondProgressDialog.setIndeterminate(true);
		secondProgressDialog.setTitle(null);
		secondProgressDialog.setCancelable(false);

		// Pre-fills the title with the current time as formatted by DateUitls.getFormatDateTime.
		titleEdit.setText(DateUitls.getFormatDateTime(new Date(System.currentTimeMillis())));

		// When Utils.isArLanguage is false, the tips text is pinned to the parent's left and kept
		// left of the privacy label; otherwise the layout's own placement stays.
		if (!Utils.isArLanguage(this)) {
			TextView live_tips = (TextView) findViewById(R.id.live_tips);
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) live_tips.getLayoutParams();

			rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl.addRule(RelativeLayout.LEFT_OF, R.id.tv_live_privacy);
			live_tips.setLayoutParams(rl);
		}

	}

	/**
	 * Runs on the UI thread and does nothing when the dialog is not showing, so the success and
	 * error paths can both call it.
	 */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog.isShowing()) progressDialog.dismiss();
			}
		});
	}

	/**
	 * Looks for publish_actions case-insensitively among the token's permissions; a missing or
	 * expired token, or a null permission set, counts as not granted.
	 */
	private boolean hasPublishPermission() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || token.isExpired()) {
			Log.d("-FacebookLive_log-", "token " + token);
			return false;
		}

		Set<String> permissions = token.getPermissions();
		Log.d("-FacebookLive_log-", "permissions: " + permissions);
		if (permissions == null) return false;

		for (String p : permissions) {
			if (p.equalsIgnoreCase("publish_actions")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the CallbackManager and registers it with the shared LoginManager, so read and
	 * publish logins both report here. onSuccess only shows the profile name and does not start
	 * the live video.
	 */
	private void registerLoginCallback() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("-FacebookLive_log-", "onSuccess");
				AccessToken token = loginResult.getAccessToken();
				// When no current profile is available, the name text is left as it was.
				Profile profile = Profile.getCurrentProfile();
				if (profile != null) {
					nameText.setText(profile.getName());
				}
				Log.d("-FacebookLive_log-", "onSuccess DeniedPermissions:" + loginResult.getRecentlyDeniedPermissions());
				Log.d("-FacebookLive_log-", "onSuccess RecentlyGrantedPermissions:" + loginResult.getRecentlyGrantedPermissions());
				Log.d("-FacebookLive_log-", "getPermissions=" + token.getPermissions());
			}

			@Override
			public void onCancel() {
				Log.d("-FacebookLive_log-", "onCancel");
				// The toast appears only when the user is logged in but still lacks
				// publish_actions, which is the case where the publish request was cancelled.
				if (isLoggedIn() && !hasPublishPermission()) {
					showToast(getString(2131689838));
				}
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d("-FacebookLive_log-", "onError" + exception.getMessage());
				showToast(getString(2131689869, exception.getMessage()));
			}
		});
	}

	/**
	 * The message depends on whether the package com.facebook.katana is installed. Confirming logs
	 * out and resets the name text; both buttons dismiss through the logoutDialog field.
	 */
	public void showLogoutDialog() {
		if (logoutDialog != null && logoutDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(2131689844);
		if (Utils.isAppInstalled(this, "com.facebook.katana")) {
			builder.setMessage(2131689840);
		} else {
			builder.setMessage(2131689841);
		}
		builder.setPositiveButton(2131689839, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginManager.getInstance().logOut();
				nameText.setText(2131689842);
				logoutDialog.dismiss();
			}
		});
		builder.setNegativeButton(2131689557, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logoutDialog.dismiss();
			}
		});
		logoutDialog = builder.create();
		logoutDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492893);

		setupActionBar("Facebook LiveStream", 2131231175);
		((ImageView) this.findViewById(R.id.iv_actionbar_logo)).setImageDrawable(this.getResources().getDrawable(2131231122));

		this.findViewById(R.id.fb_logout_view).setEnabled(true);

		// Read before initView, which uses fromWhere to decide whether to hide the quality row.
		Intent intent = getIntent();
		if (intent.hasExtra("fromWhere")) {
			fromWhere = intent.getStringExtra("fromWhere");
		}
		initView();
		// Registered before the read login below so that login's result reaches the callback.
		registerLoginCallback();
		if (isLoggedIn()) {
			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				nameText.setText(profile.getName());
			}
		} else {
			requestReadPermission();
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward the LoginManager callback registered in registerLoginCallback never
		// fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each tap moves at most one step. A blank or all-space title shows a toast; without a valid
	 * login a read login starts; without publish_actions that permission is requested; only then
	 * does startLive run. After each login the user taps again.
	 */
	public void onLiveButtonClick() {
		String title = titleEdit.getText().toString();
		if (title.trim().isEmpty()) {
			showToast(getString(2131689837));
			return;
		}
		if (!isLoggedIn()) {
			Log.d("-FacebookLive_log-", "request login permision on Facebook");
			requestReadPermission();
		} else if (!hasPublishPermission()) {
			Log.d("-FacebookLive_log-", "request live publish_action permission on Facebook");
			requestPublishPermission();
		} else {
			startLive(title);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The account row starts a login when signed out and offers logout when signed in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_resolutio_choose:
				doShowResolutionDialog();
				break;
			case R.id.rl_live_privacy_choose:
				doShowPrivacyDialog();
				break;
			case R.id.live_btn:
				onLiveButtonClick();
				break;
			case R.id.fb_logout_view:
				if (!isLoggedIn()) {
					requestReadPermission();
				} else {
					showLogoutDialog();
				}
				break;
		}
	}

	/**
	 * Stored in each row view's tag, so getView looks up the title and checkbox only once per
	 * inflated row.
	 */
	public class ViewHolder {
		TextView title;
		CheckBox checkBox;
	}

	/**
	 * Single-choice list adapter; selected is read directly by the outer activity as well as by
	 * getView.
	 */
	public class OptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ChoiceItem> items;
		private Context context;
		private ChoiceItem selected;

		OptionAdapter(List<ChoiceItem> items, Context context, ChoiceItem defaultItem) {
			this.items = items;
			this.context = context;
			this.selected = defaultItem;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * notifyDataSetChanged redraws the rows so the check mark moves to the new pick.
		 */
		public void setSelectedItem(ChoiceItem item) {
			this.selected = item;
			notifyDataSetChanged();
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

		/**
		 * Reuses convertView and its tagged holder. A row is checked when its label equals the
		 * selected label, so two items sharing a label would both show as checked.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChoiceItem item = items.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(2131493205, null);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_dialog_text);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			}
			viewHolder.title.setText(item.label);
			viewHolder.checkBox.setChecked(item.label.equals(selected.label));

			return convertView;
		}
	}

	/**
	 * key is the value sent in requests and label is the shown text; code and flags become 0
	 * through the two-argument constructor, which initView uses for every item.
	 */
	public class ChoiceItem {
		String key;
		String label;
		int code;
		int flags;

		public ChoiceItem(String key, String label) {
			this(key, label, 0, 0);
		}

		public ChoiceItem(String key, String label, int code, int flags) {
			this.key = key;
			this.label = label;
			this.code = code;
			this.flags = flags;
		}
	}
}
