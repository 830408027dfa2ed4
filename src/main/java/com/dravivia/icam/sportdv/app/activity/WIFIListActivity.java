/*
 * Scans nearby Wi-Fi networks and lists only those with a non-empty SSID that GlobalApp reports as
 * a supported device, sorted by WifiResultComparator. Tapping an entry joins that network on a
 * background thread, then builds a DeviceInfo from the SSID and passes it to a new FlowController.
 * All worker threads report back through one Handler using integer message codes. The handler
 * dismisses progress dialogs, fills the list, or routes to the next screen. After a product
 * connects, either a link-rule script in a hidden WebView sends its JSON verdict back through
 * JsBridge, or stored preferences decide the route. Networks that failed to join are remembered
 * for the current scan, so a second tap on one of them asks for a password.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.WifiListAdapter;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.NoPreviewActivity;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import app.flow.FlowController;
import app.flow.JsBridge;
import app.media.DeviceInfo;
import app.media.FilterInfo;
import app.media.WifiResultComparator;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import control.CommandSender;

import control.DeviceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 主功能：WIFI搜寻列表(SportDV系列)
 *
 *
 */
public class WIFIListActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /* WiFi列表 */
    private ListView listView;
    /* 标题内容 */
    private TextView titleView;
    /* GlobalApp */
    private GlobalApp app;

    /* WifiManager */
    private WifiManager wifiManager;
    /* Wifi扫描对象结果列表 */
    private List<ScanResult> scanResults;
    /* 连接失败的WiFi列表 */
    private List<ScanResult> failedResults = null;
    /* 刷新键 */
    private ImageButton refreshButton;
    /* 返回键 */
    private ImageButton backButton;

    /**
     * Made visible by handler code 3 when filtering leaves no networks, and hidden otherwise.
     */
    private RelativeLayout noListLayout;
    /**
     * Created in onCreate. It performs the actual network join, reports a network's security type
     * and answers the is-connected checks the join loops poll.
     */
    private DeviceManager deviceManager;
    /* 正在连接的状态条 */
    private ProgressDialog connectDialog;
    /**
     * Shown by scanWifi and dismissed by handler code 3 once the filtered list is ready, or by
     * onStop.
     */
    private ProgressDialog scanDialog;
    /**
     * Shown while connectOpenWifi joins the network. Dismissed on join failure (codes 2 and 5) or
     * in onStop.
     */
    private ProgressDialog wifiConnectDialog;
    /**
     * ssid, password and security are written on the UI thread before a worker thread starts.
     * connectDevice then reads them to fill the DeviceInfo, and code 11 stores ssid as the last
     * SSID.
     */
    private String ssid;
    private String password;
    private int security;

    /* 连接的wifi名称 */
    private String currentSsid = "";
    /**
     * 加密方式
     */
    public String capNone = "";
    /**
     * onItemClick compares these against a network's capabilities with exact string equality. Only
     * these four strings count as open; any other string is treated as locked, even one that
     * merely adds a tag.
     */
    public String capWps = "[WPS]";
    public String capEss = "[ESS]";
    public String capEssWps = "[ESS][WPS]";
    /**
     * Action of the broadcast sent when handler code 11 arrives.
     */
    public static String cameraWifiConnectedAction = "ACTION_CAMERA_WIFI_HAS_CONNECTED";
    /**
     * The WebView is created only in runLinkRule. flowController is replaced on every
     * connectDevice call, so handler codes 16 and 123321 and openDevice assume connectDevice has
     * already run.
     */
    WebView webView;
    FlowController flowController;

    /**
     * 判断WIFI是否已连接
     */
    public static boolean isWifiConnected(Context context) { // 网络的连接情况
        // Relies on the per-type NetworkInfo for TYPE_WIFI and returns true only when it reports
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected()) {// wifi
            return true;
        }
        return false;
    }

    /**
     * Created on the UI thread, so every message and posted Runnable runs there. Worker threads,
     * FlowController, CommandSender and JsBridge all use it to get results back to the UI.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Waits one second before dismissing the connect dialog and closing this screen.
                case 361:
                    WIFIListActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (connectDialog != null) {
                                connectDialog.dismiss();
                            }
                            finish();
                        }
                    }, 1000);
                    break;
                case 360:
                    // Sends a command through a fresh CommandSender with arguments 0 and 2, naming
                    // this handler as its reply target.
                    CommandSender cs = new CommandSender(WIFIListActivity.this);
                    cs.prepare();
                    cs.sendCommand(0, 2, WIFIListActivity.this.handler);
                    break;
                case 368:
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }
                    break;
                // Dismisses the dialog only if it is showing, then closes the screen.
                case 0:
                    if (connectDialog != null && connectDialog.isShowing()) {
                        connectDialog.dismiss();
                    }
                    finish();
                    break;
                // Picks the route after a product connects, based on the product's device type.
                // Type 1 always runs the link rule. Types 2 and 3 run it only when the controller
                // lacks the secondary feature. Otherwise a stored boolean decides, read under the
                // key returned by saveLastConnectedId and defaulting to true. For example, type 2
                // with that flag true sets autoConnect, saves 0 and starts live refresh. With the
                // flag false it saves 1 and opens the no-preview screen. Any other type does
                // nothing.
                case 16:

                    DeviceInfo dif = flowController.getProduct();
                    if (dif.getDeviceType() == 1) {
                        runLinkRule();
                    } else if (dif.getDeviceType() == 2
                            || dif.getDeviceType() == 3) {
                        if (flowController.hasSecondaryFeature()) {
                            String key = flowController.saveLastConnectedId();
                            if (PreferencesUtils.getValue(WIFIListActivity.this, key, true)) {
                                GlobalApp.autoConnect = true;
                                PreferencesUtils.saveValue(WIFIListActivity.this,"PUT_TO_SERVICE_MYCOMPAY",0);
                                if (dif.getDeviceType() == 2) {
                                    flowController.startLiveRefresh();
                                } else {
                                    flowController.launchMainActivity(false);

                                    if(connectDialog != null && connectDialog.isShowing()){
                                        connectDialog.dismiss();
                                    }
                                }
                            } else {
                                GlobalApp.autoConnect = false;
                                PreferencesUtils.saveValue(WIFIListActivity.this,"PUT_TO_SERVICE_MYCOMPAY",1);
                                // Shows the stored no-preview message, or "no_Preview" when none
                                // has been saved.
                                showNoPreview(PreferencesUtils.getValue(WIFIListActivity.this, "CONNECT_NO_PREVIEW_MESSAGE", "no_Preview"));

                            }
                        } else {
                            runLinkRule();
                        }
                    }

                    break;
                // connectDevice registers 11 as the FlowController success code. The broadcast
                // goes out only after the syncing state and last SSID are set.
                case 11: // login responce.
                    GlobalApp.getInstance().setSyncing(true);
                    GlobalApp.getInstance().setLastSsid(ssid);
                    sendBroadcast(new Intent(cameraWifiConnectedAction));
                    break;
                // 2 is both the FlowController failure code and the code for a failed join. Both
                // progress dialogs are closed because either one may be up.
                case 2: // login fail.
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }

                    if (wifiConnectDialog != null) {
                        wifiConnectDialog.dismiss();
                    }
                    break;
                // Sent instead of code 2 when a join fails for a network whose security type is 6.
                // It also shows a toast.
                case 5: // login fail.
                    Toast.makeText(WIFIListActivity.this, R.string.sync_device_failed, Toast.LENGTH_LONG)
                            .show();
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }

                    if (wifiConnectDialog != null) {
                        wifiConnectDialog.dismiss();
                    }

                    break;
                // Posted by scanWifi once the list is filtered and sorted. A new adapter is built
                // on every scan, and it is given the phone's current SSID along with the results.
                case 3:
                    if (scanDialog != null && scanDialog.isShowing()) {
                        scanDialog.dismiss();
                    }

                    if (scanResults == null || scanResults.size() == 0) {
                        noListLayout.setVisibility(View.VISIBLE);
                    } else {
                        noListLayout.setVisibility(View.GONE);
                        WifiListAdapter wifiAdapter = new WifiListAdapter(app.getCurrentActivity(), scanResults,
                                currentSsid);
                        listView.setAdapter(wifiAdapter);
                        listView.setOnItemClickListener(WIFIListActivity.this);
                    }
                    break;
                case 1:
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }
                    break;
                case 4:
                    Toast.makeText(WIFIListActivity.this, R.string.send_wifi_info_failed, Toast.LENGTH_SHORT)
                            .show();
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }
                    break;
                case 123321:
                    JSONObject jObject;
                    // msg.obj holds the JSON text that the link-rule script sends through
                    // JsBridge.
                    String s = (String) msg.obj;
                    try {
                        jObject = new JSONObject(s);
                        String result = jObject.getString("result");

                        // Result "0" enables auto-connect and opens the device. Result "1" saves
                        // flag 1, then either shows the no-preview screen with params (action
                        // "alert") or opens the device with auto-connect off. Any other result
                        // does nothing. A parse error or a missing key is only logged.
                        if(result.equals("0")){
                            GlobalApp.autoConnect = true;
                            PreferencesUtils.saveValue(WIFIListActivity.this,"PUT_TO_SERVICE_MYCOMPAY",0);
                            openDevice();
                        }else if(result.equals("1")){
                            PreferencesUtils.saveValue(WIFIListActivity.this,"PUT_TO_SERVICE_MYCOMPAY",1);
                            String action = jObject.getString("action");
                            String params = jObject.getString("params");
                            if (action.equals("alert")){
                                showNoPreview(params);
                            }else {
                                GlobalApp.autoConnect = false;
                                openDevice();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The button kept in refreshButton is the view with id main_ib_back, and backButton is
     * main_ib_refresh. onClick dispatches by id, so main_ib_back rescans and main_ib_refresh
     * closes the screen.
     */
    private void initViews() {
        // 获取控件
        listView = (ListView) findViewById(R.id.wifi_main_lv_devices);

        // 标题 Scan
        titleView = (TextView) findViewById(R.id.main_tv_title);
        titleView.setText(R.string.wifi_scan);

        // 刷新键
        refreshButton = (ImageButton) findViewById(R.id.main_ib_back);
        refreshButton.setImageResource(R.drawable.ic_refresh);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this);

        // 返回键
        backButton = (ImageButton) findViewById(R.id.main_ib_refresh);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        noListLayout = (RelativeLayout) findViewById(R.id.main_rl_nolist);

    }

    /**
     * This activity stays open beneath NoPreviewActivity, which receives params under the extra
     * key "JSBACkPARAMS".
     */
    private void showNoPreview(String params) {

        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }

        Intent intent = new Intent(this, NoPreviewActivity.class);

        intent.putExtra("JSBACkPARAMS",params);
        startActivity(intent);
    }

    /**
     * Type 1 launches the Amba screen and finishes this one. Type 2 starts live refresh and leaves
     * the connect dialog up. Type 3 dismisses the dialog and launches the main screen without
     * finishing. Any other type does nothing.
     */
    private void openDevice() {
        if (flowController.getProduct().getDeviceType() == 1) {
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
            flowController.launchAmbaActivity();
            finish();
        } else if (flowController.getProduct().getDeviceType() == 2) {
            flowController.startLiveRefresh();
        } else if (flowController.getProduct().getDeviceType() == 3) {
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
            flowController.launchMainActivity(false);
        }
    }

    /**
     * newNetwork is the locked flag computed in onItemClick. It is used only on the Android Q and
     * later path, where it goes to requestConnection.
     */
    public void connectOpenWifi(final int position, boolean newNetwork) {
        this.wifiConnectDialog = new ProgressDialog(this);
        this.wifiConnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.wifiConnectDialog.setMessage("Wifi" + getString(R.string.connecting));
        this.wifiConnectDialog.setCancelable(false);
        this.wifiConnectDialog.show();
        this.ssid = this.scanResults.get(position).SSID;
        // The first attempt uses a fixed password. connectDevice later copies whatever is in this
        // field onto the DeviceInfo.
        this.password = "1234567890";
        this.security = this.deviceManager.getSecurityType(this.scanResults.get(position));
        new Thread() {
            public void run() {
                // Before Android Q the join is driven directly. It tries once, waits 2 s, then
                // retries up to 5 times at 1.5 s intervals while the named SSID is not connected.
                // The worst case is 2 + 5 × 1.5 = 9.5 s before giving up.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    deviceManager.connectWifi(ssid, password, security);
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    int readyWifiSate = 5;

                    while (!deviceManager.isConnectedTo(WIFIListActivity.this, ssid)&& readyWifiSate > 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                            deviceManager.connectWifi(ssid, password, security);
                        }
                        --readyWifiSate;
                        try {
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed network goes into failedResults, so the next tap on the same SSID
                    // opens the password dialog unless its security type is 6. Those networks
                    // report code 5; all others report code 2.
                    if (!deviceManager.isConnectedTo(WIFIListActivity.this, ssid)) {
                        failedResults.add(scanResults.get(position));
                        if (security == 6) {
                            WIFIListActivity.this.handler.obtainMessage(5).sendToTarget();
                        } else {
                            WIFIListActivity.this.handler.obtainMessage(2).sendToTarget();
                        }
                        return;
                    }

                    // Posted to the handler because dialogs may only be touched on the UI thread,
                    // and this code runs on the worker thread.
                    WIFIListActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiConnectDialog != null && wifiConnectDialog.isShowing()) {
                                wifiConnectDialog.setMessage(getString(R.string.obtain_ip_address));
                            }
                        }
                    });

                    // connectDevice runs on this worker thread, so its DeviceInfo setup and the
                    // connectProduct call happen off the UI thread.
                    connectDevice();
                }else {
                    // From Android Q on, the system handles the join. The loop polls
                    // deviceManager.isConnected up to 20 times at 1.5 s, about 30 s in total.
                    // Unlike the older path, this check does not name the SSID.
                    deviceManager.requestConnection(WIFIListActivity.this, ssid, password, newNetwork);

                    int readyWifiSate = 20;
                    while (!deviceManager.isConnected() && readyWifiSate > 0) {
                        --readyWifiSate;
                        try {
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!deviceManager.isConnected()) {
                        failedResults.add(scanResults.get(position));
                        if (security == 6) {
                            WIFIListActivity.this.handler.obtainMessage(5).sendToTarget();
                        } else {
                            WIFIListActivity.this.handler.obtainMessage(2).sendToTarget();
                        }
                    }
                    else {

                        WIFIListActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (wifiConnectDialog != null && wifiConnectDialog.isShowing()) {
                                    wifiConnectDialog.setMessage(getString(R.string.obtain_ip_address));
                                }
                            }
                        });

                        connectDevice();
                    }
                }
            }
        }.start();
    }

    /**
     * Reads the asset android.html in one read and replaces every "${content}" with appname. Any
     * exception is logged and yields null.
     */
    public String buildHtml(Activity ctx, String appname) {
        String r = null;
        try {
            InputStream is = ctx.getAssets().open("android.html");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String content = new String(appname.getBytes(), "utf-8");
            r = new String(buffer, "utf-8");
            // 替换可变内容
            r = r.replace("${content}", content);

            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the last-connected id, then loads the link-rule script into a WebView that is never
     * added to the layout. The page reaches native code through the JsBridge exposed as "myjs".
     * That bridge holds this handler, which is how the script's verdict arrives as code 123321.
     */
    public void runLinkRule() {
        PreferencesUtils.saveValue(WIFIListActivity.this,"CONNECT_LAST_TIME_CONNECTED_PID","");
        webView = new WebView(this);

        JsBridge mJsBridge = new JsBridge(WIFIListActivity.this, handler);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);// 允许javascript脚本
        webView.addJavascriptInterface(mJsBridge, "myjs");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // showMsg() is called once the page has loaded, so the functions defined in the
                // page already exist when it runs.
                webView.loadUrl("javascript:showMsg()");
                /**
                 * 参数为javascript: + 需要调用的函数 这样webview就会去回调函数。
                 */
                super.onPageFinished(view, url);
            }
        });

        // 自定义js
        String aa = "function device_firewall ()\t\t\n" +
                "{\n" +
                "\tvar ret_allow = {\t\n" +
                "\t\tresult:0\n" +
                "\t};\n" +
                "\t\n" +
                "\t\t\n" +
                "    return ret_allow;\t\t\n" +
                "}";
        // Uses the script stored under LINKRULE. If none is stored, the default device_firewall
        // returns result 0, which handler case 123321 treats as allowing auto-connect.
        String s = PreferencesUtils.getValue(WIFIListActivity.this, "LINKRULE", aa);

        // buildHtml returns null when the asset cannot be read, and that null is passed to
        // loadData unchanged.
        webView.loadData(buildHtml(this, s), "text/html", "utf-8");

    }

    /**
     * Reached only from onItemClick when the tapped SSID already failed during this scan. Unlike
     * connectOpenWifi, it starts the join on the UI thread and calls connectDevice immediately,
     * without polling for the connection.
     */
    public void showPasswordDialog(final int position) {

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setCancelable(false); // true is can cancel. after press the back button.
        ad.setTitle(R.string.enter_wifi_password_title);
        @SuppressLint("InflateParams") RelativeLayout edit = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_enter, null);
        final EditText input = (EditText) edit.findViewById(R.id.dialog_edit);
        ad.setView(edit);

        ad.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                InputMethodManager imm = (InputMethodManager) app
                        .getCurrentActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                String str = input.getText().toString();

                // An empty entry only shows a toast. No join is attempted and the dialog closes
                // because the positive button was pressed.
                if (str != null && str.length() != 0) {
                    ssid = scanResults.get(position).SSID;
                    password = str;
                    security = deviceManager.getSecurityType(scanResults.get(position));
                    deviceManager.connectWifi(ssid, password, security);
                    new Thread() {
                        public void run() {
                            connectDevice();
                        }
                    }.start();
                    // The dialog is created after the thread starts. It is dismissed by a later
                    // handler code such as 1, 2, 4, 5, 361 or 368, or by onStop.
                    connectDialog = new ProgressDialog(WIFIListActivity.this);
                    connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    connectDialog.setMessage(getString(R.string.connecting));
                    connectDialog.setCancelable(false);
                    connectDialog.show();
                } else {
                    Toast.makeText(WIFIListActivity.this, R.string.tx_no_password, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        ad.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog b = ad.create();
        b.show();

    }

    /**
     * Shows a spinner, then enables Wi-Fi on a worker thread and starts a scan. After the list is
     * refreshed and filtered, it posts handler code 3.
     */
    public void scanWifi() {
        this.scanDialog = new ProgressDialog(this);
        this.scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.scanDialog.setMessage(getString(R.string.label_scaning));
        this.scanDialog.setCancelable(false);
        this.scanDialog.show();
        new Thread(new Runnable() {
            public void run() {
                wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                wifiManager.startScan();
                try {
                    // Gives the scan 1.5 s before reading results. An empty result is retried up
                    // to 3 more times at 1 s, so the wait is at most 4.5 s.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 清空wifi列表
                WIFIListActivity wifiList = WIFIListActivity.this;
                // A new list each scan, so failures from earlier scans are forgotten. onItemClick
                // relies on this list existing and is only reachable once handler code 3 has run.
                wifiList.failedResults = new ArrayList<ScanResult>();
                if (scanResults != null) {
                    scanResults.clear();
                }
                // The field is replaced by the manager's new list. The loop below keeps filtering
                // that list in place.
                WIFIListActivity.this.scanResults = wifiManager.getScanResults();
                // wifi扫描结果至少为1
                int readyWifiSate = 3;
                while (scanResults.size() < 1 && readyWifiSate > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    scanResults = wifiManager
                            .getScanResults();
                    if (scanResults.size() < 1) {
                        --readyWifiSate;
                    } else {
                        // Setting -1 ends the retry loop as soon as any result appears.
                        readyWifiSate = -1;
                    }

                }

                // 获取手机当前连接的wifi名称
                if (WIFIListActivity.isWifiConnected(WIFIListActivity.this)) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // getSSID may return the name in quotes. The string is passed to the adapter
                    // as it is.
                    currentSsid = wifiInfo.getSSID();
                } else {
                    currentSsid = "";
                }
                Log.d(">>>mCurrentSSID=", currentSsid);

                // 去掉空的SSID和不支持的设备
                for (int i = 0; i < scanResults.size();) {
                    if (!scanResults.get(i).SSID.equals("")
                            && GlobalApp.getInstance().isDeviceSupported(WIFIListActivity.this,
                            scanResults.get(i).SSID)) {
                        i++;
                    } else {
                        scanResults.remove(i);
                    }
                }
                WifiResultComparator comp = new WifiResultComparator();
                // Sort and post happen on the worker thread; the list is only attached to the
                // ListView in handler code 3.
                Collections.sort(scanResults, comp);
                WIFIListActivity.this.handler.obtainMessage(3).sendToTarget();
            }
        }).start();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_ib_back:
                scanWifi();
                break;
            case R.id.main_ib_refresh:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * GlobalApp receives the context and current activity before the scan starts, because handler
     * code 3 builds the adapter from app.getCurrentActivity().
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        GlobalApp.getInstance().setAppContext(getApplicationContext());
        GlobalApp.getInstance().setCurrentActivity(this);
        ExitApp.getInstance().addActivity(this);
        deviceManager = new DeviceManager();
        app = GlobalApp.getInstance();
        initViews();
        scanWifi();
    }

    /**
     * 搜索设备的界面上点击设备列表，选择相应的设备，根据WiFi的加密方式，选择哪种密码连接的方式
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Worked case: capabilities "[WPA2-PSK-CCMP][ESS]" match none of the four open strings, so
        // the network is treated as locked. A network counts as previously failed when its SSID is
        // in failedResults and the tapped entry's security type is not 6. In that case the
        // password dialog opens; otherwise the join starts with the default password.
        String wifiName = this.scanResults.get(position).SSID;
        String wifiEncrpytType = this.scanResults.get(position).capabilities;
        // Wifi是否需要密码连接的标志"1"
        String wifiEncrpytFlag = "1";
        if (wifiEncrpytType != null
                && (wifiEncrpytType.equals(this.capNone)
                || wifiEncrpytType.equals(this.capWps)
                || wifiEncrpytType.equals(this.capEss) || wifiEncrpytType.equals(this.capEssWps))) {
            // 不需要密码连接的标志
            wifiEncrpytFlag = "0";
        }
        // 该WiFi是否加密的标志
        boolean isLock = wifiEncrpytFlag.equals("1");
        // Every entry in failedResults is checked, so a duplicate failure entry changes nothing.
        boolean addCombo = false;
        for (int i = 0; i < this.failedResults.size(); i++) {
            if (this.failedResults.get(i).SSID.equals(wifiName)
                    && deviceManager.getSecurityType(this.scanResults.get(position)) != 6) {
                addCombo = true;
            }
        }

        if (addCombo) {
            showPasswordDialog(position);
        } else {
            connectOpenWifi(position, isLock);
        }
    }

    /**
     * Dismisses whichever of the three progress dialogs is still showing when the screen is no
     * longer visible. Worker threads keep running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.connectDialog != null && this.connectDialog.isShowing()) {
            this.connectDialog.dismiss();
        }
        if (this.scanDialog != null && this.scanDialog.isShowing()) {
            this.scanDialog.dismiss();
        }
        if (this.wifiConnectDialog != null && this.wifiConnectDialog.isShowing()) {
            this.wifiConnectDialog.dismiss();
        }
    }

    /**
     * The product type and name come from the filter rule that matches the SSID. For example, if a
     * rule's getmType returns "2" and its name is empty, the name becomes getTypeLabel(2) and the
     * type 2. With no matching rule, the type stays -1 and the name is the unknown-camera string.
     * A non-numeric type string throws NumberFormatException.
     */
    public void connectDevice() {

        DeviceInfo device = new DeviceInfo();
        device.setDeviceSSID(this.ssid);
        device.setDevicePWD(this.password);
        device.setSEC(this.security);

        String userName = GlobalApp.getInstance().deviceUid;
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        device.setUserName(userName);
        device.setHasSYNC(DeviceInfo.HASSYNCFALSE);
        device.setHasDelete(DeviceInfo.HASDELETEFALSE);
        int prodType = -1;
        String prodName = getString(R.string.unknown_camera);

        FilterInfo fi = GlobalApp.getInstance().findMatchingRule(this.ssid);
        if (fi != null) {
            prodName = fi.getmName();
            if (prodName == null || prodName.equals("")) {
                prodName = GlobalApp.getInstance().getTypeLabel(
                        Integer.parseInt(fi.getmType()));
            }
            prodType = Integer.parseInt(fi.getmType());
        }
        device.setDeviceType(prodType);
        device.setDeviceName(prodName);

        // A new controller is created on every connection. It reports success as code 11 and
        // failure as code 2 to this handler, and the handler's later routing reads the product
        // from it.
        flowController = new FlowController(WIFIListActivity.this);
        flowController.setHandler(this.handler);
        flowController.setSuccessMessage(11);
        flowController.setFailMessage(2);
        flowController.setAutoSetup(true);
        flowController.connectProduct(device);
    }
}
