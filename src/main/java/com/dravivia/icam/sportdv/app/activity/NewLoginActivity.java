/*
 * Runs a username-and-password sign-in screen that posts credentials to a remote login endpoint
 * and, on success, stores the returned profile and device list locally before closing. initViews
 * wires every clickable view to the single onClick dispatcher. That dispatcher validates input and
 * starts doLogin, toggles password masking, triggers sendPasswordMail or opens registration. Both
 * network calls post one form field named data holding a JSON string, and their callbacks dismiss
 * the spinner dialog that the caller created. The remember-me checkbox state is written to
 * preferences in onDestroy and read back in initViews to prefill the username from the database on
 * the next launch.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import app.media.DatabaseManager;
import app.media.DeviceInfo;
import app.media.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewLoginActivity extends Activity implements View.OnClickListener {
    EditText usernameInput;
    EditText passwordInput;
    TextView registerView;
    TextView forgotPasswordView;
    ImageView passwordToggle;
    ImageButton closeButton;
    CheckBox rememberCheckBox;
    private String username = "";
    private String password = "";
    /**
     * Starts true even though initViews masks the password, so true here means the next toggle tap
     * will reveal the text and false means it will hide it again.
     */
    private boolean passwordVisible = true;
    private RelativeLayout loginButton;
    private TextView tipView;
    UserInfo userInfo;

    /**
     * Must run after setContentView in onCreate because every findViewById here depends on the
     * activity_new_login layout.
     */
    private void initViews() {
        DatabaseManager dm=new DatabaseManager();
        tipView = (TextView) findViewById(R.id.txtv_title);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.rltv_other_login));
        tipView.setTextColor(getResources().getColor(R.color.title_text));
        closeButton= (ImageButton) findViewById(R.id.imgb_back);
        closeButton.setVisibility(View.VISIBLE);
        usernameInput=findViewById(R.id.et_username);
        passwordInput=findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        registerView= (TextView) findViewById(R.id.tv_register);
        forgotPasswordView= (TextView) findViewById(R.id.tv_forgot_pwd);
        passwordToggle=findViewById(R.id.password_toggle_btn);
        rememberCheckBox=findViewById(R.id.cb_remember_pwd);
        loginButton= (RelativeLayout) findViewById(R.id.rltv_other_login);
        passwordToggle.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The flag defaults to false on first launch, so nothing is prefilled until onDestroy has
        // stored true at least once; when set, the username comes from the user record that
        // doLogin saved through DatabaseManager.
        boolean isCheck = PreferencesUtils.getValue(this, "CheckBox", false);
        if(isCheck) {
            userInfo=dm.loadUserInfo();
            usernameInput.setText(userInfo.getUsername());
            rememberCheckBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgb_back:
                NewLoginActivity.this.finish();
                break;
            case R.id.rltv_other_login:
                // Both fields are trimmed before validation, so an entry of only spaces becomes
                // empty and is rejected with a toast instead of reaching the server.
                username = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (isEmpty(username)) {
                    Toast.makeText(this, R.string.toast_user_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (isEmpty(password)) {
                    Toast.makeText(this, R.string.toast_password_rule, Toast.LENGTH_SHORT).show();
                } else {
                    loginDialog= new ProgressDialog(this);
                    loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loginDialog.setMessage(getString(R.string.dialog_user_loggingin));
                    // A non-cancelable spinner blocks further input until a callback in doLogin
                    // dismisses it.
                    loginDialog.setCancelable(false);
                    loginDialog.show();
                    doLogin();
                }
                break;
            case R.id.password_toggle_btn:
                // Each tap swaps between plain and masked display and then flips the flag, so two
                // taps return to the starting state.
                if (passwordVisible) {
                    //设置EditText文本为可见的
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为隐藏的
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible=!passwordVisible;
//更改为相反的状态
                passwordInput.postInvalidate();
                //切换后将光标移到末尾
                Editable spanText = passwordInput.getText();
                // For an 8-character password both selection ends are set to index 8.
                if (spanText instanceof Spannable) {
                    Spannable text = spanText;
                    Selection.setSelection(text, spanText.length());
                }
                break;
            // Uses whatever is in the username field at tap time and also overwrites the username
            // member that doLogin reads.
            case R.id.tv_forgot_pwd:
                sendPasswordMail();
                break;
            case R.id.tv_register:
                Intent intent1 = new Intent(this, MyselfRegister.class);
                startActivity(intent1);
                break;
        }
    }
    /**
     * Shared between onClick, which creates and shows it, and the doLogin callbacks, which dismiss
     * it; each login attempt replaces it with a new dialog.
     */
    private ProgressDialog loginDialog;
    private void doLogin() {
        // Disabled while the request is in flight so a second tap cannot start a parallel login;
        // onSuccess and onError re-enable it.
        loginButton.setEnabled(false);
        GlobalApp.getInstance();
        String URL = "http://server.example/" + "login.php";

        RequestParams params = new RequestParams(URL);
        JSONObject jsComposite = new JSONObject();
        try {
            jsComposite.put("password", password);
            jsComposite.put("username", username);
            jsComposite.put("mName", GlobalApp.getInstance().phoneModel);
            jsComposite.put("unique", GlobalApp.getInstance().uniqueId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives one form field, data, whose value is the serialized object holding
        // the four keys set above.
        params.addBodyParameter("data", String.valueOf(jsComposite));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loginButton.setEnabled(true);
                try {
                    DatabaseManager dm = new DatabaseManager();
                    UserInfo userInfo = new UserInfo();
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException if resultCode is absent, which lands in the
                    // catch below: the dialog closes but no toast is shown and the screen stays
                    // open.
                    String resultCodeStr = jsonObject.getString("resultCode");
                    // Codes 10005 and 10004 get the same toast and return before anything is
                    // stored.
                    if (resultCodeStr.equals("10005")) {
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        Toast.makeText(NewLoginActivity.this, R.string.toast_notexist, Toast.LENGTH_SHORT).show();
                        return;
                    } else  if (resultCodeStr.equals("10004")) {
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        Toast.makeText(NewLoginActivity.this, R.string.toast_notexist, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // sessionId and seesionTime are read under those exact keys; a missing key
                    // throws and skips everything after it.
                    String sessionId = jsonObject.getString("sessionId");
                    String seesionTime = jsonObject.getString("seesionTime");
                    GlobalApp.getInstance().sessionId = sessionId;
                    GlobalApp.getInstance().userName = username;
                    // Profile fields come from the nested userInfo object, while username and
                    // password come from what the user typed, not from the response.
                    JSONObject jsonComposite = jsonObject.getJSONObject("userInfo");
                    userInfo.setFullName(jsonComposite.getString("fullName"));
                    userInfo.setUseEmail(jsonComposite.getString("email"));
                    userInfo.setAddress(jsonComposite.getString("address"));
                    userInfo.setPhoneNumber(jsonComposite.getString("phoneNumber"));
                    userInfo.setPassword(password);
                    userInfo.setNickname(jsonComposite.getString("nickname"));
                    userInfo.setType(jsonComposite.getString("type"));
                    userInfo.setIconUrl(jsonComposite.getString("iconUrl"));
                    GlobalApp.getInstance().iconUrl = jsonComposite.getString("iconUrl");
                    userInfo.setUid(jsonComposite.getString("uid"));
                    userInfo.setUsername(username);
                    userInfo.setPassword(password);
                    userInfo.setUnique(GlobalApp.getInstance().uniqueId);
                    userInfo.setSessionID(sessionId);
                    userInfo.setSeesionTime(seesionTime);
                    // The user record is saved before the device array is read, so a response
                    // lacking deviceInfo still leaves the profile stored, though the screen stays
                    // open.
                    dm.saveUserInfo(userInfo);

                    dm.updateUsername(userInfo);
                    JSONArray deviceInfoArr = jsonObject.getJSONArray("deviceInfo");
                    if (deviceInfoArr != null && deviceInfoArr.length() > 0) {
                        List<DeviceInfo> deviceList = new ArrayList<>();
                        // Each server entry becomes one DeviceInfo: dName is the name, unique the
                        // SSID, wifiPwd the password, and it is marked as already synced.
                        for (int i = 0; i < deviceInfoArr.length(); i++) {
                            JSONObject deviceInfoJsonObject = deviceInfoArr.getJSONObject(i);
                            DeviceInfo devInfo = new DeviceInfo();
                            devInfo.setDeviceName(deviceInfoJsonObject.getString("dName"));
                            devInfo.setDeviceSSID(deviceInfoJsonObject.getString("unique"));
                            devInfo.setDevicePWD(deviceInfoJsonObject.getString("wifiPwd"));
                            devInfo.setSEC(8);
                            devInfo.setHasSYNC(DeviceInfo.HASSYNCTRUE);
                            // Devices with an empty SSID are kept in the list but not tied to the
                            // logged-in user.
                            if (!TextUtils.isEmpty(devInfo.getDeviceSSID())) {
                                devInfo.setUserName(username);
                            }
                            deviceList.add(devInfo);
                        }
                        // Hands the parsed list to replaceDevices only when at least one device
                        // was built.
                        if (deviceList.size() > 0)
                            dm.replaceDevices(deviceList);
                        // Only resultCode 200 dismisses the dialog and closes the screen; any
                        // other code that passed the checks above stores data but leaves both as
                        // they are.
                        if (resultCodeStr.equals("200")) {
                            if (loginDialog != null) {
                                loginDialog.dismiss();
                            }
                            NewLoginActivity.this.finish();
                        }
                    } else {
                        // Same success handling when the response lists no devices, in which case
                        // replaceDevices is not called and stored devices are left untouched.
                        if (resultCodeStr.equals("200")) {
                            if (loginDialog != null) {
                                loginDialog.dismiss();
                            }
                            NewLoginActivity.this.finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                //连接失败或者连接超时
                loginButton.setEnabled(true);
                // An HttpException carries the response code, and the toast shows only that
                // number, e.g. 500.
                if (throwable instanceof HttpException) {
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    HttpException ex = (HttpException) throwable;
                    //网络错误
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                    Toast.makeText(NewLoginActivity.this, "" + responseCode, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other throwable gets the generic unknown-reason message in a long toast.
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    Toast.makeText(NewLoginActivity.this, R.string.toast_unknownReason, Toast.LENGTH_LONG).show();
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Does not trim; callers pass values already trimmed, so an input of two spaces arrives as an
     * empty string and counts as empty.
     */
    public boolean isEmpty(String str) {
        if(str==null||str.length()<=0)
            return true;
        return false;
    }
    /**
     * Requests a password mail for the typed username; unlike login it needs no password and does
     * not disable any button.
     */
    public void sendPasswordMail(){
        username = usernameInput.getText().toString().trim();
        if (username == null || username.length() == 0) {
            Toast.makeText(this, R.string.toast_user_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;

        }
        // Stored in mailDialog so the callbacks below can dismiss it; the isShowing checks there
        // skip a dialog that is already closed.
        mailDialog= new ProgressDialog(this);
        mailDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mailDialog.setMessage(getString(R.string.dialog_user_sending_email));
        mailDialog.setCancelable(false);
        mailDialog.show();
        GlobalApp.getInstance();
        String URL = "http://server.example/" + "sendMail.php";
        RequestParams params = new RequestParams(URL);
        JSONObject jsComposite = new JSONObject();
        try {
            jsComposite.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("data", String.valueOf(jsComposite));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mailDialog != null && mailDialog.isShowing()) {
                    mailDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCodeStr = jsonObject.getString("resultCode");
                    // Only resultCode 200 counts as sent; every other code, including the ones the
                    // login flow handles specially, gets the failure toast.
                    if (resultCodeStr.equals("200")) {
                        Toast.makeText(NewLoginActivity.this, R.string.toast_send_password_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewLoginActivity.this, R.string.toast_send_password_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks resultCode shows no toast; the dialog was
                    // already dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                //连接失败或者连接超时
                if (throwable instanceof HttpException) {
                    // An error status closes the dialog without any toast, unlike the login
                    // handler.
                    if (mailDialog != null && mailDialog.isShowing()) {
                        mailDialog.dismiss();
                    }
                    HttpException ex = (HttpException) throwable;
                    //网络错误
                    int responseCode = ex.getCode();
                    String responseMsg = ex.getMessage();
                    String errorResult = ex.getResult();
                } else {
                    if (mailDialog != null && mailDialog.isShowing()) {
                        mailDialog.dismiss();
                    }
                    Toast.makeText(NewLoginActivity.this, R.string.toast_send_password_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        initViews();
    }
    /**
     * Kept separate from loginDialog so a mail request and a login attempt each dismiss only their
     * own spinner.
     */
    private ProgressDialog mailDialog;
    @Override
    protected void onDestroy() {
        // Saved on every destroy, not just after a successful login, so unchecking the box and
        // leaving clears the prefill for the next launch.
        if(rememberCheckBox.isChecked()){
            PreferencesUtils.saveValue(NewLoginActivity.this, "CheckBox", true);
        }else {
            PreferencesUtils.saveValue(NewLoginActivity.this, "CheckBox", false);
        }
        super.onDestroy();

    }
}
