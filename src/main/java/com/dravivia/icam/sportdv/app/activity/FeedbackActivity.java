/*
 * Collects a feedback type, email and message, appends device and app details to the message and
 * posts it as JSON to a feedback server, showing a spinner until the reply arrives. onCreate wires
 * the back, submit and type-row clicks to onClick. Submit shows a progress dialog and calls
 * submitFeedback, which either stops early or posts with xUtils and handles the reply in its
 * callbacks. The early stops are an empty message and a null devicePassword. showSingleAlertDialog
 * sets feedbackType and selectedIndex, which the next submit and the next dialog read.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedbackActivity extends Activity implements View.OnClickListener{
    
    private ImageButton backButton;
    private ImageButton submitButton;
    private EditText emailEdit;
    private EditText messageEdit;
    private TextView typeText;
    private RelativeLayout typeLayout;
    private AlertDialog typeDialog;
    private ProgressDialog progressDialog;
    private TextView titleText;
    /**
     * Sent as the "type" field: 1 for the first option and 2 for the second; it starts at 1 to
     * match the initial selectedIndex.
     */
    private int    feedbackType = 1;
    private int selectedIndex = 0;//0为第一行，1为第二行
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493013);
        backButton = (ImageButton)findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        emailEdit = (EditText)findViewById(R.id.feedback_email);
        messageEdit = (EditText)findViewById(R.id.feedback_message);
        typeText = (TextView)findViewById(R.id.feedback_type_txt2);
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(2131690365);
        typeLayout = (RelativeLayout)findViewById(R.id.fedeback_type_select);
        submitButton = (ImageButton)findViewById(R.id.photo_finish_btn);
        submitButton.setImageResource(2131231195);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.photo_finish_btn:
            String email = emailEdit.getText().toString().trim();
            // The message is not trimmed, unlike the email, so a message of three spaces has
            // length 3 and passes the length check in submitFeedback.
            String message = messageEdit.getText().toString().toString();
            // A new dialog is made on each submit and shown before the request; it is dismissed on
            // the empty-message and missing-password paths and in the reply and error callbacks.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(2131690488));
            progressDialog.setCancelable(false);
            progressDialog.show();
            submitFeedback(email,message,feedbackType);
            break;
        case R.id.fedeback_type_select:
            showSingleAlertDialog(v);
            break;

        default:
            break;
        }
    }
    
   /**
    * Appends a semicolon-separated suffix to a non-empty message, so "hi" becomes "hi; os
    * <SDK_INT>; appVersion <name>; ssid <CONFIG_SID>; mac <CONFIG_BSID>; ..." with the model name,
    * manufacturer and model after it. An empty message shows a toast and stops.
    */
   private void submitFeedback(String email, String message, int type) {
        if (message !=null && message.length() > 0) {
            // Each unset preference yields "", so the suffix still carries every label even when
            // values are blank.
            String sid = PreferencesUtils.getValue(FeedbackActivity.this, "CONFIG_SID", "");
            String mac = PreferencesUtils.getValue(FeedbackActivity.this, "CONFIG_BSID", "");
            String name = PreferencesUtils.getValue(FeedbackActivity.this, "CONFIG_MODELNAME", "");
            String factory = android.os.Build.MANUFACTURER;
            String photos = android.os.Build.MODEL;
            String versionName = GlobalApp.getAppVersionName(FeedbackActivity.this);
            message = message + "; os " + android.os.Build.VERSION.SDK_INT + "; appVersion " + versionName + "; ssid " + sid + "; mac " + mac + "; modelname " + name + "; factory " + factory + "; photoInfo " + photos;
        } else{
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            //没有填信息
            Toast.makeText(FeedbackActivity.this, 2131689956, Toast.LENGTH_LONG).show();
            return;
        }
        
        GlobalApp.getInstance();
        StringBuilder path = new StringBuilder().append("https://feedback-service.example/").append("feedback.php");
        String url = path.toString();
        final RequestParams params = new RequestParams(url);           
        JSONObject json = new JSONObject();
        try {
            // sessionId is always sent as an empty string.
            json.put("sessionId", "");
            json.put("type", type);
            json.put("email", email);
            json.put("message", message);
            // When devicePassword is null this dismisses the progress dialog and returns without
            // sending.
            if (GlobalApp.getInstance().devicePassword == null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }
            // The JSON travels as one form field named data, not as a raw request body.
            params.addBodyParameter("data", json.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException arg0) {

                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                    // For an HttpException only the dialog is dismissed; any other error also
                    // shows the failure toast.
                    if (arg0 instanceof HttpException) { // 网络错误
                        HttpException ex = (HttpException) arg0;
                        String info;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        final int code = ex.getCode();
                        info = ex.getMessage();
                        String errorResult = ex.getResult();
                    } else { // 其他错误
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(FeedbackActivity.this, 2131690487,Toast.LENGTH_LONG).show();
                        System.out.println("dddddddd");
                    }
                }
               
                @Override
                public void onSuccess(String result) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        String STATE = object.getString("resultCode");
                        if (STATE.equals("200")) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(FeedbackActivity.this, 2131690490, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (STATE.equals("10006")) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(FeedbackActivity.this, 2131690487,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFinished() {

                }
                
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }  
   }
    
    /**
     * 单选对话框
     */
    public void showSingleAlertDialog(View v) {
        // Rebuilt on each tap with selectedIndex pre-checked, so it reopens on the last pick.
        // Index 0 sets type 1 and any other index sets type 2, and the dialog closes as soon as an
        // item is chosen.
        final String[] items = { getResources().getString(2131689742), getResources().getString(2131689741) };
        AlertDialog.Builder singleAlertDialog = new AlertDialog.Builder(this);  
        singleAlertDialog.setTitle(getResources().getString(2131689743));  
        singleAlertDialog.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                if (which == 0) {
                    typeText.setText(getResources().getString(2131689742));
                    feedbackType = 1;
                } else {
                    typeText.setText(getResources().getString(2131689741));
                    feedbackType = 2;
                }
                typeDialog.dismiss();
            }
        });  
        typeDialog = singleAlertDialog.create();  
        typeDialog.show();

    }
}
