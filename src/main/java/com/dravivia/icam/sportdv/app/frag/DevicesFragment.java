/*
 * Shows whether the phone's current Wi‑Fi belongs to a known or rule-matched camera, lets the user
 * connect to it, and runs an endlessly scrolling carousel of camera models. onCreateView builds
 * the views, asks the server for filter rules and banner data, and registers a receiver whose
 * Wi‑Fi events call checkConnectedDevice. That method looks the SSID up in the local database and
 * switches between the connected and disconnected layouts. A connect tap hands the work to a
 * FlowController, and its progress and results come back as numbered messages to mainHandler,
 * which closes dialogs and opens the next screen by device type. The banner lists are shared
 * state: parseBanners fills allBanners and enabledBanners, and every onStart copies enabledBanners
 * into displayBanners and rebuilds the pager.
 */
package com.dravivia.icam.sportdv.app.frag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cache.ImageCacheManager;
import app.camera.MediaUtils;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.DvPhotoActivity;
import com.dravivia.icam.sportdv.app.activity.ProductDetailInfoActivity;
import com.dravivia.icam.sportdv.app.activity.WIFIListActivity;
import com.dravivia.icam.sportdv.app.amba.NoPreviewActivity;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.BitmapUtils;
import com.dravivia.icam.sportdv.app.utils.DensityUtils;
import com.dravivia.icam.sportdv.app.utils.ImageCache;
import com.dravivia.icam.sportdv.app.utils.ImageFetcher;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import control.DeviceManager;
import device.PageTransformer;
import app.flow.FileUtils;
import app.flow.FlowController;
import app.flow.JsBridge;
import app.media.DatabaseManager;
import app.media.DeviceInfo;
import app.media.FilterInfo;
import app.media.ItemDetails;
import app.permission.PermissionUtils;
import control.CommandSender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DevicesFragment extends Fragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Folder under external storage where loadBanners looks for the saved devices.txt response;
     * the path is built once, when the class loads.
     */
    public static String cacheDir = MediaUtils.getExternalStoragePath()
            + "/DCIM/WIT/EziCam" + "/CACHE";
    /**
     * Moves the pager forward one page. onPageSelected and onPageScrollStateChanged post it on
     * mainHandler with a 4000 ms delay, which makes the carousel advance itself.
     */
    private Runnable autoScrollTask;
    private ImageView[] indicatorViews;
    /**
     * loadingImageOptions shows advimage404 while an image loads and when it fails, and keeps
     * decoded images in memory; cacheImageOptions only turns on the memory cache.
     */
    private ImageOptions loadingImageOptions,cacheImageOptions;
    private Context activityContext;
    private FlowController connector;
    private DeviceManager deviceManager;
    private DeviceInfo currentDevice;
    private ViewPager bannerPager;
    private ViewGroup indicatorGroup;
    private LayoutInflater inflater;
    private RelativeLayout connectedLayout, disconnectedLayout;
    private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    private ImageView deviceImage;
    private TextView ruleTextButton, connectTextButton;
    private ImageButton  photoButton;
    private TextView hintText,featureText,modelText,ssidText;
    private ProgressDialog progressDialog,connectDialog;
    private WebView webView;
    private int pageIndex = 0;
    private ImageFetcher  imageFetcher = null;
    private ImageCache.ImageCacheParams imageCacheParams = null;
    /**
     * Set true by setupBannerPager and false by onStop.
     */
    private boolean isVisible = true;
    /**
     * Page index recorded when a drag starts, and -1 while no drag is in progress. On idle it
     * tells onPageScrollStateChanged whether the drag ended on the same page.
     */
    int pendingPageIndex = -1;
    /**
     * Every banner parsed with a non-empty image link, image URL and model names. findBannerByName
     * searches this list, and preloadBannerImages warms the cache from it.
     */
    private ArrayList<ItemDetails> allBanners = new ArrayList<>();
    /**
     * Copy of enabledBanners made in onStart. It is the only list the pager adapter and the
     * indicators read, so its size must match indicatorViews.
     */
    private ArrayList<ItemDetails> displayBanners = new ArrayList<>();
    /**
     * Banners whose "show" field is 1, or the three built-in entries when no local copy exists.
     */
    private ArrayList<ItemDetails> enabledBanners = new ArrayList<>();
    /**
     * Side length of the square that asset banner images are scaled to: 4/7 of the screen width,
     * e.g. 1080 px × 4 / 7 = 617 px after integer division.
     */
    private int bannerWidth = 0;
    /**
     * A Handler built without a Looper binds to the thread that creates the fragment. Every
     * callback in this class, and the FlowController, CommandSender and JsBridge instances given
     * this handler, report back through these message codes, so each case runs on that thread.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Messages 368 and 361 close the progress dialog one second after they arrive
                // rather than at once.
                case 368:
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000);
                    break;
                case 361:
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000);
                    break;
                // Builds a CommandSender on the host activity and sends command (0, 2). Its
                // replies come back to this same handler.
                case 360:
                    CommandSender sender = new CommandSender((Activity)activityContext);
                    sender.init();
                    sender.sendCommand(0, 2, mainHandler);
                    break;

                // msg.obj holds a JSON string. When "result" is "0", auto-connect is turned on, 0
                // is stored under PUT_TO_SERVICE_MYCOMPAY, and the device is launched by type.
                // When it is "1", 1 is stored instead. If "action" is "alert", the "params" string
                // opens NoPreviewActivity; otherwise the device is launched with autoConnect
                // false. Any other result does nothing, and a malformed JSON string is printed and
                // dropped.
                case 123321:

                    String jsonStr = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(jsonStr);
                        String result = js.getString("result");
                        if (result.equals("0")) {//允许预览
                            GlobalApp.autoConnect = true;
                            PreferencesUtils.saveValue(DevicesFragment.this.activityContext, "PUT_TO_SERVICE_MYCOMPAY", 0);
                            startConnectedDevice();
                        } else if (result.equals("1")) {//禁止预览
                            PreferencesUtils.saveValue(DevicesFragment.this.activityContext, "PUT_TO_SERVICE_MYCOMPAY", 1);

                            String action = js.getString("action");
                            String params = js.getString("params");
                            if (action.equals("alert"))
                                openNoPreview(params);
                            else {
                                GlobalApp.autoConnect = false;
                                startConnectedDevice();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // msg.obj is a boxed int position into deviceList. A position in range deletes or
                // hides that device in the database and removes it from the list only if that
                // succeeds. Any other position starts the permission check and Wi‑Fi list flow
                // instead.
                case 21:
                    int position = (int) msg.obj;
                    if (position < deviceList.size()) {
                        DeviceInfo deviceInfo = deviceList.get(position);
                        // hasSync is true only when getHasSYNC() equals DeviceInfo.HASDELETEFALSE.
                        boolean hasSync = deviceInfo.getHasSYNC() != DeviceInfo.HASDELETEFALSE ?
                                false : true;

                        DatabaseManager dbManager = new DatabaseManager();
                        Boolean isSuccess = dbManager.deleteOrHideDevice(deviceInfo, hasSync);
                        if (isSuccess) {
                            deviceList.remove(deviceInfo);

                        }
                    }
                    else {
                        checkPermissionsAndOpenWifiList();
                    }

                    break;
                // When isEkenDevice accepts the current SSID, the current network is removed and
                // Wi‑Fi reconnects. The sleep that follows blocks the thread handling this message
                // for 1.5 s before the next message can run.
                case 20:

                    if (GlobalApp.getInstance().isEkenDevice(activityContext, deviceManager.getCurrentSsid())) {
                        deviceManager.removeNetwork(deviceManager.getCurrentNetwork());
                        deviceManager.reconnect();
                    }

                    try {
                        Thread.sleep(1500);
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                    String previousWifi = (String) msg.obj;

                    break;

                case 24:
                    checkPermissionsAndOpenWifiList();
                    break;

                // Reloads deviceList from the database only when it is empty. A null result counts
                // as empty. Rows are added in reverse, so the last row returned ends up first. The
                // disconnected layout is hidden in every case.
                case 26:
                    int u = (int) msg.obj;
                    if (deviceList.size() == 0) {
                        DatabaseManager dbManager = new DatabaseManager();
                        List<DeviceInfo> result = null;
                        result = dbManager.findDevicesByUser(GlobalApp.getInstance().deviceUid);
                        if (result == null) {
                            result = new ArrayList<DeviceInfo>();
                        }

                        deviceList.clear();
                        for (int pos = -1 + result.size(); pos >=0; pos--) {
                            deviceList.add(result.get(pos));
                        }
                    }
                    disconnectedLayout.setVisibility(View.GONE);
                    break;
                // Chooses what to do after a connection by the type of the product the connector
                // holds. Type 1 always shows the link-rule page. Types 2 and 3 use the stored
                // preview setting only when hasSecondaryFeature is true, and otherwise also show
                // the link-rule page. Any other type does nothing.
                case 16:
                    DeviceInfo deviceInfo = connector.getProduct();
                    if (deviceInfo.getDeviceType() == 1) {
                        showLinkRuleWebView();
                    }else if(deviceInfo.getDeviceType() == 2 || deviceInfo.getDeviceType() == 3){
                        if(connector.hasSecondaryFeature()){
                            String ssid_pwd = connector.saveLastConnectedId();
                            // The preference key is the string saveLastConnectedId returns. A
                            // device with no stored entry counts as allowing preview, because the
                            // default is true.
                            boolean isPREVIEW = PreferencesUtils.getValue(DevicesFragment.this.activityContext, ssid_pwd, true);
                            if(isPREVIEW){
                                GlobalApp.autoConnect = true;
                                PreferencesUtils.saveValue(DevicesFragment.this.activityContext, "PUT_TO_SERVICE_MYCOMPAY", 0);
                                if(deviceInfo.getDeviceType() == 2){
                                    connector.startLiveRefresh();
                                }else{
                                    connector.launchMainActivity(false);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }else{
                                GlobalApp.autoConnect = false;
                                PreferencesUtils.saveValue(DevicesFragment.this.activityContext, "PUT_TO_SERVICE_MYCOMPAY", 1);
                                // Uses the stored no-preview message, or the literal "no_Preview"
                                // when none was saved, as the parameter string for
                                // NoPreviewActivity.
                                String jsMsg = PreferencesUtils.getValue(DevicesFragment.this.activityContext, "CONNECT_NO_PREVIEW_MESSAGE", "no_Preview");
                                openNoPreview(jsMsg);
                            }
                        }else{
                            showLinkRuleWebView();
                        }
                    }

                    break;
                // Code 1 is the failure code connectDevice gives the connector, and it also sends
                // it when joining Wi‑Fi fails or throws.
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showConnectFailed();
                    break;
                case 2:


                    Log.d("AppStartAppStart","CONNECT_RETRY");

                    break;
                // Codes 101 and 102 work as a pair. 101 opens a new non-cancelable connecting
                // dialog and replaces the field, and 102 closes whatever dialog the field holds.
                case 102:
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }
                    break;
                // Same as code 1, except the failure toast is shown here instead of through
                // showConnectFailed.
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activityContext, R.string.err_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    connectDialog = new ProgressDialog(getActivity());
                    connectDialog.setProgressStyle(0);
                    connectDialog.setMessage(activityContext.getString(R.string.eken_dev_connecting));
                    connectDialog.setCancelable(false);
                    connectDialog.show();

                    break;
            }
        }
    };
    /**
     * One receiver instance is registered in onCreateView and unregistered in onDestroyView.
     * Unregistering needs this same object, so it must not be replaced.
     */
    NetworkConnectChangedReceiver networkReceiver = new NetworkConnectChangedReceiver();
    /**
     * Turns Wi‑Fi broadcasts into screen updates. A connected network or a camera-connected notice
     * calls checkConnectedDevice, and a lost connection clears currentDevice and shows the
     * disconnected view.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The Wi‑Fi on/off state is only logged, with 0 used when the extra is missing; it
                // never changes the screen.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e(">>>TAG", "wifiState:" + wifiState);

            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    // 获取联网状态的NetWorkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    // 获取的State对象则代表着连接成功与否等状态
                    NetworkInfo.State state = networkInfo.getState();
                    // 判断网络是否已经连接
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    Log.e(">>>TAG", "isConnected:" + isConnected);
                    // Clearing currentDevice on disconnect makes the next connect tap go to the
                    // Wi‑Fi list instead of reconnecting to a stale device.
                    if(isConnected){
                        checkConnectedDevice();
                    }else{
                        currentDevice = null;
                        showDisconnectedView();
                    }
                }
            }
            // WIFIListActivity sends this action after the camera network connects. It triggers
            // the same recheck as a connected state.
            if(WIFIListActivity.cameraWifiConnectedAction.equals(intent.getAction())){
                Log.e(">>>TAG", "ACTION_CAMERA_WIFI_HAS_CONNECTED:");
                checkConnectedDevice();
            }
            // This branch only logs whether mobile data or Wi‑Fi went up or down; it changes no
            // state.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)  {
                            Log.i("TAG", getNetworkTypeName(networkInfo.getType())+"连上");
                        }
                    } else {
                        Log.i("TAG", getNetworkTypeName(networkInfo.getType())+"断开");
                    }
                }
            }
        }
        /**
         * Turns a ConnectivityManager type into a log label for mobile or Wi‑Fi, and returns an
         * empty string for any other type.
         */
        private String getNetworkTypeName(int type) {
            String name = "";
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    name = "3G网络数据";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    name = "WIFI网络";
                    break;
                default:
                    break;
            }
            return name;
        }
    }
    /*
     * Connect default device
     */
    private void connectDefaultDevice(Handler handler) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceType(3);
        deviceInfo.setDeviceSSID(GlobalApp.defaultSsid);
        deviceInfo.setDevicePWD(GlobalApp.defaultPassword);

        connector = new FlowController(activityContext);
        connector.setAutoSetup(true);
        connector.setHandler(handler);
        connector.connectWithCredential(deviceInfo, GlobalApp.defaultCredential);
    }

    /*
     * Connect device
     */
    private void connectDevice(final DeviceInfo device) {
        // Joins the device's Wi‑Fi on a new thread so onClick returns at once. On success the
        // dialog text is changed through mainHandler.post, because views may only be touched on
        // the handler's thread. A connector set up with success code 0 and failure code 1 then
        // takes over.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceSSID = device.getDeviceSSID();
                    boolean connectSuccess = deviceManager.connectToWifi(activityContext, deviceSSID);
                    if (connectSuccess) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.setMessage(activityContext.getString(R.string.device_check_server));
                                }
                            }
                        });

                        // The connector is replaced before connectProduct, so the handler cases
                        // that call connector.getProduct() see the device from this attempt.
                        connector = new FlowController(activityContext);
                        connector.setHandler(mainHandler);
                        connector.setSuccessMessage(0);
                        connector.setFailMessage(1);
                        connector.setAutoSetup(true);
                        connector.connectProduct(device);
                    } else {
                        // Both a failed join and any exception during the attempt end in message
                        // 1, which closes the dialog and shows the failure toast.
                        sendHandlerMessage(1);
                    }
                } catch (Exception e) {
                    sendHandlerMessage(1);
                }
            }
        }).start();
    }

    /**
     * Decodes a bitmap from the app's assets. It returns null when the asset cannot be opened, and
     * instantiateItem then falls back to a placeholder.
     */
    private Bitmap loadAssetBitmap(String filename) {
        AssetManager aManager = getResources().getAssets();
        Bitmap bm = null;
        try {
            InputStream is = aManager.open(filename);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Must run before anything touches the view fields or activityContext. It falls back to the
     * host activity as context and sets up an image fetcher with a quarter of memory for its
     * cache. The disconnected layout starts hidden until a Wi‑Fi broadcast decides which layout to
     * show.
     */
    private void initViews(View view) {
        if (null == activityContext)
            activityContext = getActivity();

        inflater = LayoutInflater.from(activityContext);
        //init adv loader
        imageCacheParams = new ImageCache.ImageCacheParams(activityContext, "images");
        imageCacheParams.setMemCacheSizePercent(0.25f);
        imageFetcher = new ImageFetcher(activityContext, getResources().getDisplayMetrics().widthPixels);

        imageFetcher.addImageCache(getFragmentManager(), imageCacheParams);
        imageFetcher.setImageFadeIn(false);


        hintText = (TextView) view.findViewById(R.id.txt_title);
        hintText.setText(R.string.eken_hint_connect_device);

        photoButton = (ImageButton) view.findViewById(R.id.btn_main_right);
        photoButton.setImageResource(R.drawable.photo);
        photoButton.setVisibility(View.VISIBLE);
        photoButton.setOnClickListener(this);

        deviceImage = (ImageView) view.findViewById(R.id.device_image);

        connectTextButton = (TextView) view.findViewById(R.id.text_connect);
        connectTextButton.setOnClickListener(this);

        ruleTextButton = (TextView) view.findViewById(R.id.text_rule);
        ruleTextButton.setOnClickListener(this);

        connectedLayout = (RelativeLayout) view.findViewById(R.id.connected_layout);
        disconnectedLayout = (RelativeLayout) view.findViewById(R.id.disconnected_layout);
        disconnectedLayout.setVisibility(View.GONE);

        bannerPager = (ViewPager) view.findViewById(R.id.banner_pager);
        indicatorGroup = (ViewGroup) view.findViewById(R.id.indicator_group);

        modelText = (TextView)view.findViewById(R.id.text_model);
        featureText = (TextView)view.findViewById(R.id.text_feat);
        ssidText = (TextView)view.findViewById(R.id.text_ssid);
    }

    /**
     * Finds the device for the current Wi‑Fi. A saved record for the SSID is used first. Without
     * one, the stored filter rules and isEkenDevice decide whether to build an unsaved device.
     * Every path ends in showConnectedView or showDisconnectedView.
     */
    private void checkConnectedDevice() {
        DatabaseManager dbManager = new DatabaseManager();
        String currentSsid = deviceManager.getCurrentSsid();

        int netID = deviceManager.getNetworkId();
        // An empty SSID or a network id of 0 is treated as no connection and becomes "", which
        // then matches no record or filter.
        if(TextUtils.isEmpty(currentSsid) || netID == 0){
            currentSsid = "";
        }
        // Android reports SSIDs wrapped in double quotes. replace removes every quote, so
        // "\"CAM_1\"" becomes CAM_1.
        if(currentSsid.startsWith("\"")){
            currentSsid =currentSsid.replace("\"","");
        }
        Log.d(">>>TAG",currentSsid);
        List<DeviceInfo> deviceResult = dbManager.findDevicesBySsid(currentSsid);
        if(deviceResult != null && deviceResult.size() > 0){//检查本地连接记录缓存,如果有记录使用
            currentDevice = deviceResult.get(0);
            String modeName = currentDevice.getmProductModelName();
            // Falls back to the SSID when the record has no model name, so findBannerByName can
            // still try a substring match.
            if(TextUtils.isEmpty(modeName)){
                modeName = currentDevice.getDeviceSSID();
            }
            Log.d(">>>TAG",currentDevice.getDeviceSSID());
            bindDeviceInfo(modeName);
            showConnectedView();
        }else{
            // With no saved record, the SSID is accepted only when at least one filter rule is
            // stored and isEkenDevice accepts it.
            List<FilterInfo> ruleResult = dbManager.findAllFilters();
            if(ruleResult != null && ruleResult.size() > 0){
                boolean isEKENDevices = GlobalApp.getInstance().isEkenDevice(activityContext, currentSsid);
                if(isEKENDevices){
                    Log.d(">>>TAG,isEKENDevices","true");
                    // The device built here lives only in currentDevice and is not written to the
                    // database. It uses a fixed password, SEC value 6, the current user id (or "")
                    // and not-synced, not-deleted flags.
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceSSID(currentSsid);
                    deviceInfo.setDevicePWD("1234567890");
                    deviceInfo.setSEC(6);
                    String user = GlobalApp.getInstance().deviceUid;
                    if (TextUtils.isEmpty(user)) {
                        user = "";
                    }
                    deviceInfo.setUserName(user);
                    deviceInfo.setHasSYNC(DeviceInfo.HASSYNCFALSE);
                    deviceInfo.setHasDelete(DeviceInfo.HASDELETEFALSE);
                    String name = "";
                    int deviceType = -1;
                    FilterInfo currentFilterInfo = GlobalApp.getInstance().findFilterBySsid(currentSsid);
                    if (currentFilterInfo != null) {
                        name = currentFilterInfo.getmName();
                        if (name == null || name.equals("")) {
                            // The filter's type string is parsed as an int. fetchRuleInfo stores
                            // it from a JSON int, so it is numeric; a non-numeric value would
                            // throw here. With no matching filter, the type stays -1 and the name
                            // is the "none" category string.
                            name = GlobalApp.getInstance().getDeviceTypeName(Integer.parseInt(currentFilterInfo.getmType()));
                        }
                        deviceType = Integer.parseInt(currentFilterInfo.getmType());
                    }
                    else {
                        name = activityContext.getString(R.string.eken_chart_cat_none);
                    }
                    deviceInfo.setDeviceType(deviceType);
                    deviceInfo.setDeviceName(name);

                    currentDevice = deviceInfo;
                    currentDevice.getDeviceSSID();
                    // Passes the SSID rather than a model name, so banner matching runs on the
                    // network name.
                    bindDeviceInfo(currentSsid);
                    showConnectedView();
                }else{
                    currentDevice = null;
                    showDisconnectedView();
                }
            }else{
                currentDevice = null;
                showDisconnectedView();
            }
        }
    }
    /**
     * The three-argument registerReceiver with a flag is used from API 26 on, and the two-argument
     * form on older versions. The filter covers Wi‑Fi state, network state and the
     * camera-connected action only.
     */
    private void registerWifiReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//网络状态变化监听
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WIFIListActivity.cameraWifiConnectedAction);
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            getActivity().registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }else {
            getActivity().registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Sends an empty message with the given code. Worker threads call it, and the message is
     * handled on mainHandler's thread.
     */
    private void sendHandlerMessage(int msgId) {
        mainHandler.obtainMessage(msgId).sendToTarget();
    }

    /**
     * The page at index gets page_indicator_normal and every other dot gets
     * page_indicator_hightlighted, the same scheme setupBannerPager uses for its first page.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < indicatorViews.length; i++) {
            if (i == index) {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_normal);
            }
            else {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_hightlighted);
            }
        }
    }

    /**
     * Closes the spinner so it does not stay on screen, then passes the raw parameter string to
     * NoPreviewActivity under the extra JSBACkPARAMS.
     */
    private void openNoPreview(String jsonParams){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        Intent intent = new Intent(DevicesFragment.this.activityContext,
                NoPreviewActivity.class);
        intent.putExtra("JSBACkPARAMS", jsonParams);
        activityContext.startActivity(intent);
    }

    /**
     * Launches the screen for the connector's product type. Types 1 and 3 close the spinner and
     * start their activity. Type 2 starts live refresh and leaves the dialog showing. Other types
     * do nothing.
     */
    private void startConnectedDevice(){
        if (connector.getProduct().getDeviceType() == 1) {
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            connector.launchAmbaActivity();

        } else if (connector.getProduct().getDeviceType() == 2) {
            connector.startLiveRefresh();

        } else if (connector.getProduct().getDeviceType() == 3) {
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            connector.launchMainActivity(false);
        }
    }

    /**
     * Reads the asset android.html and puts webPage in place of its ${content} placeholder. For
     * example, a rule "function f(){}" is inserted where ${content} stood. The whole asset is read
     * in one read() call sized by available(). Any error is printed and null is returned.
     */
    public String loadHtmlPage(Activity mAttachedActivity, String webPage) {
        String pathpage = "android.html";
        try {
            InputStream ins = mAttachedActivity.getAssets().open(pathpage);
            int len = ins.available();
            byte[] buffer = new byte[len];
            ins.read(buffer);
            ins.close();

            String s = new String(webPage.getBytes(), "utf-8");
            String allPage = new String(buffer, "utf-8");
            String webdata = allPage.replace("${content}", s);
            return webdata;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the stored link rule in a WebView that is not attached to any layout. The last
     * connected PID is cleared first. JsBridge, exposed to the page as "myjs", is given
     * mainHandler so calls from the script can post messages to it. Once the page finishes
     * loading, showMsg() is called in it.
     */
    public void showLinkRuleWebView() {
        PreferencesUtils.saveValue(activityContext, "CONNECT_LAST_TIME_CONNECTED_PID",
                "");
        webView = new WebView(activityContext);
        JsBridge jsBridge = new JsBridge(activityContext, mainHandler);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "myjs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:showMsg()");
                super.onPageFinished(view, url);
            }
        });

        // Rule used when nothing is stored under LINKRULE: device_firewall returns an object whose
        // result is 0.
        String defalutRule = "function device_firewall ()\t\t\n" +
                "{\n" +
                "\tvar ret_allow = {\t\n" +
                "\t\tresult:0\n" +
                "\t};\n" +
                "\t\n" +
                "\t\t\n" +
                "    return ret_allow;\t\t\n" +
                "}";
        String linkRule = PreferencesUtils.getValue(activityContext, "LINKRULE", defalutRule);
        webView.loadData(loadHtmlPage(getActivity(), linkRule), "text/html", "utf-8");
    }

    /**
     * Posts a JSON request (c, m, channelId 1000, v) as the "data" form field. When resultCode is
     * "200", each content item becomes a FilterInfo, with its int fields stored as strings, and
     * the whole list is saved. Network errors are received but leave the stored filters untouched.
     */
    public void fetchRuleInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", "device");
            jsonObject.put("m", "get_rule_info");
            GlobalApp.getInstance();
            jsonObject.put("channelId", 1000);
            jsonObject.put("v", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        GlobalApp.getInstance();
        RequestParams params = new RequestParams("http://api.camera.example/");
        params.addBodyParameter("data", jsonObject.toString().trim());
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable error, boolean arg1) {
                if (error instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) error;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject js = new JSONObject(result);
                    String resultCode = js.getString("resultCode");
                    // A non-200 reply returns before anything is saved. A missing key in any item
                    // throws before saveFilters, so a partly bad reply saves nothing.
                    if (!resultCode.equals("200")) {
                        return;
                    }

                    List<FilterInfo> allRules = new ArrayList<FilterInfo>();
                    JSONArray array = js.getJSONArray("content");
                    for (int i = 0; i < array.length(); i++) {
                        FilterInfo filterInfo = new FilterInfo();
                        JSONObject object = array.getJSONObject(i);
                        filterInfo.setmType("" + object.getInt("type"));
                        filterInfo.setmRule(object.getString("rule"));
                        filterInfo.setIsHide("" + object.getInt("is_hide"));
                        filterInfo.setmName(object.getString("name"));
                        filterInfo.setIs_edit("" + object.getInt("is_edit"));
                        allRules.add(filterInfo);
                    }

                    DatabaseManager dbManager = new DatabaseManager();
                    dbManager.saveFilters(allRules);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the first banner in allBanners whose title, split on commas, has an entry found
     * inside modelName, ignoring case. For example, title "A1,B2" matches model name "cam_b2_x"
     * through "b2". An empty entry such as the middle of "a,,b" is contained in every string and
     * so matches anything. Returns null when nothing matches or the list is empty.
     */
    public ItemDetails findBannerByName(String modelName) {
        if (allBanners == null || allBanners.size() == 0) {
            return null;
        }
        for (int i = 0; i < allBanners.size(); i++) {
            ItemDetails banner = allBanners.get(i);
            String combinedModelNames = banner.getTitle();
            if (combinedModelNames.contains(",")) {
                String[] modelNames = combinedModelNames.split(",");
                for (int j = 0; j < modelNames.length; j++) {
                    if (modelName.toLowerCase().contains(modelNames[j].toLowerCase())) {
                        return banner;
                    }
                }
            }
            else {
                if (modelName.toLowerCase().contains(combinedModelNames.toLowerCase())) {
                    return banner;
                }
            }
        }

        return null;
    }

    /**
     * Loads banners in two stages. The cached devices.txt, or three built-in entries with asset
     * image names when it is missing, is read at once. A network copy is then requested and parsed
     * and saved on success. The reply arrives asynchronously and does not touch displayBanners or
     * the pager, so it appears only at the next onStart.
     */
    public void loadBanners() {
        displayBanners.clear();

        // load local copy
        String myPath = cacheDir + "/devices.txt";
        String result = FileUtils.readFile(myPath);
        // The built-in entries go only into enabledBanners and have no title, so findBannerByName
        // never returns them.
        if (TextUtils.isEmpty(result)) {
            ItemDetails bd = new ItemDetails();
            bd.setSubtitle("H5s");
            bd.setDescription("4K30/2.7K60/2.7K30EIS/1080P100/1080P60EIS/720P200");
            bd.setSummary("2 Touch Screen+WiFi+170 Wide Angle+Remote");
            bd.setPath("h5s_big.png");
            bd.setNote("1");
            bd.setAuthor("H5s");

            ItemDetails bd1 = new ItemDetails();
            bd1.setSubtitle("H6s");
            bd1.setDescription("4K30/4K25EIS/2.7K30EIS/1080P60EIS/1080P30EIS");
            bd1.setSummary("2 Screen+WiFi+170 Wide Angle+Remote");
            bd1.setPath("h6s_big.png");
            bd1.setAuthor("H6s");
            bd1.setNote("1");

            ItemDetails bd2 = new ItemDetails();
            bd2.setSubtitle("PanoV6");
            bd2.setDescription("2.7K25/960P30");
            bd2.setSummary(" 1 Screen/Wide-Angle 360/WiFi Control");
            bd2.setPath("panov6_big.png");
            bd2.setNote("1");
            bd2.setAuthor("PanoV6");

            enabledBanners.add(bd);
            enabledBanners.add(bd1);
            enabledBanners.add(bd2);
        }
        else {
            parseBanners(result, false);
        }

        // load network copy
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c", "ad");
            jsonObject.put("m", "device_show");
            jsonObject.put("v", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }

        GlobalApp.getInstance();
        RequestParams params = new RequestParams("http://api.camera.example/");
        params.addBodyParameter("data", jsonObject.toString());
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable error, boolean arg1) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                parseBanners(result, true);
            }
        });
    }

    /**
     * Loads every banner image into the xutils cache with the memory-cache options and ignores
     * each result. This lets bindDeviceInfo and the pager show images without waiting.
     */
    public void preloadBannerImages() {
        if (allBanners != null && allBanners.size() > 0) {
            for (int i = 0; i < allBanners.size(); i++) {
                final ItemDetails banner = (ItemDetails) allBanners.get(i);
                x.image().loadDrawable(banner.getPath(), loadingImageOptions, new CommonCallback<Drawable>() {
                    @Override
                    public void onCancelled(CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(Drawable arg0) {

                    }
                });
            }
        }
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * On API 23 and above, location services must be on first; otherwise a dialog offers the
     * location settings. Then coarse and fine location are checked. With both granted, the Wi‑Fi
     * list opens at once; otherwise the missing ones are requested with code 10, which
     * onRequestPermissionsResult handles. Older versions open the list directly.
     */
    public void checkPermissionsAndOpenWifiList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断当前系统的sdk版本是否不小于23
            if (!GlobalApp.getInstance().isLocationServiceEnabled(activityContext)) {
                showPermissionDialog(1, activityContext.getResources().getString(R.string.message_open_gps_service));
                return;
            }

            List<String> permissionArray = new ArrayList<String>();
            if (!PermissionUtils.hasPermissions(activityContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionArray.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!PermissionUtils.hasPermissions(activityContext, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionArray.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (permissionArray.size() == 0) {
                Intent intent = new Intent(activityContext, WIFIListActivity.class);
                startActivity(intent);
                return;
            } else {
                String[] params = new String[permissionArray.size()];
                for (int i = 0; i < permissionArray.size(); i++) {
                    params[i] = permissionArray.get(i);
                }

                requestPermissions(params, 10);
            }
        } else {
            Intent intent = new Intent(activityContext, WIFIListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reads a banner response. When needToSave is true, the raw text is written to disk before it
     * is checked. An item is skipped if its image2_url, image_url or model_names is empty. Items
     * whose "show" is 1 also go to enabledBanners, and every kept item goes to allBanners. An
     * exception partway through leaves the lists holding only the items parsed so far.
     */
    public void parseBanners(String result, boolean needToSave) {
        if (!TextUtils.isEmpty(result)) {
            if (needToSave) {
                FileUtils.writeFile(result, "devices");
            }

            try {
                JSONObject js = new JSONObject(result);
                int resultCode = js.getInt("resultCode");
                if (resultCode == 200) {
                    JSONArray array = js.getJSONArray("content");
                    // enabledBanners is cleared only after a 200 code, so a failed response keeps
                    // the previous set.
                    enabledBanners.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ItemDetails itemInfo = new ItemDetails();
                        itemInfo.setAuthor(object.getString("text0"));
                        String linkUrl = object.getString("image2_url");
                        if (TextUtils.isEmpty(linkUrl)) {
                            continue;
                        }

                        itemInfo.setTag(linkUrl);
                        itemInfo.setDescription(object.getString("text1"));
                        itemInfo.setSummary(object.getString("text2"));

                        String imageUrl = object.getString("image_url");
                        if (TextUtils.isEmpty(imageUrl)) {
                            continue;
                        }
                        itemInfo.setPath(imageUrl);

                        String jsonString = object.getString("model_names");
                        if (TextUtils.isEmpty(jsonString)) {
                            continue;
                        }

                        itemInfo.setTitle(jsonString);
                        itemInfo.setUrl(object.getString("info_url"));

                        String isenabled = object.getString("isenabled");
                        // setNote is called twice, and the second call, with "show", is the value
                        // the item keeps.
                        itemInfo.setNote(isenabled);
                        itemInfo.setExtra(object.getString("shop_url"));
                        itemInfo.setNote(object.getString("show"));

                        // "show" is parsed as an int. A non-numeric value throws and stops the
                        // loop, leaving only the items already parsed.
                        int show = Integer.parseInt(object.getString("show"));
                        if (show == 1) {
                            enabledBanners.add(itemInfo);
                        }
                        allBanners.add(itemInfo);
                    }

                    preloadBannerImages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showConnectFailed() {
        Toast.makeText(activityContext, R.string.err_connect_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the indicator dots (3 dp squares with 5 dp side margins), one per displayed banner,
     * and installs a fresh adapter. The start page is size × 100, so the user can also scroll
     * backwards. For example, 3 banners start at page 300, and 300 % 3 = 0 is the first banner and
     * first dot. With no banners there are no dots, the start page is 0, and instantiateItem
     * returns null.
     */
    public void setupBannerPager() {
        indicatorViews = new ImageView[displayBanners.size()];
        indicatorGroup.removeAllViews();

        int delta = DensityUtils.dip2px(getContext(), 3);
        int spacing = DensityUtils.dip2px(getContext(), 5);

        for (int i = 0; i < indicatorViews.length; i++) {
            ImageView imageView = new ImageView(activityContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(delta, delta));
            indicatorViews[i] = imageView;
            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_normal);
            }
            else {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_hightlighted);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = spacing;
            params.rightMargin = spacing;
            indicatorGroup.addView(imageView, params);
        }

        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter();
        bannerPager.setPageMargin(DensityUtils.dip2px(getContext(), 15));
        bannerPager.setPageTransformer(true, new PageTransformer());
        // Keeps one page per banner alive off screen, so cards are not rebuilt while the user
        // swipes within one cycle.
        bannerPager.setOffscreenPageLimit(displayBanners.size());
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(this);
        bannerPager.setCurrentItem(displayBanners.size() * 100);
        bannerAdapter.notifyDataSetChanged();
        bannerPager.postInvalidate();
        bannerPager.invalidate();
        isVisible = true;
    }

    /**
     * The connected layout, the photo button and a hidden hint are shown together;
     * showDisconnectedView shows the opposite.
     */
    public void showConnectedView() {
        disconnectedLayout.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        photoButton.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the connected layout. A banner matching modeName gives the image, description and
     * summary; otherwise a default image and fixed text are used. Both branches read
     * currentDevice's SSID, so callers must set currentDevice first.
     */
    public void bindDeviceInfo(String modeName) {
        ItemDetails banner = findBannerByName(modeName);
        if (!TextUtils.isEmpty(modeName) && banner != null) {
            x.image().bind(deviceImage, banner.getPath(), loadingImageOptions);
            modelText.setText(banner.getDescription());
            featureText.setText(banner.getSummary());
            ssidText.setText(currentDevice.getDeviceSSID());
        }

        else {
            deviceImage.setImageResource(R.drawable.eken_store_default);
            modelText.setText("4K30/2.7K60/2.7K30EIS/1080P100/1080P60EIS/720P200");
            featureText.setText("2 Touch Screen+WiFi+170 Wide Angle+Remote");
            ssidText.setText(currentDevice.getDeviceSSID());
        }
    }

    public void showDisconnectedView() {
        disconnectedLayout.setVisibility(View.VISIBLE);
        photoButton.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);
    }

    /**
     * A yes button runs the given action: 1 opens the location settings, 2 requests both location
     * permissions with code 10, and 3 opens the app's settings page. No just closes the dialog.
     */
    public void showPermissionDialog(final int action, final String message) {
        new AlertDialog.Builder(activityContext)
                .setMessage(message)
                .setPositiveButton(R.string.eken_popup_button_text_yes, new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                        switch (action) {
                            case 1:
                                openLocationSettings();
                                break;

                            case 2:
                                requestPermissions(new String[] {
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                }, 10);
                                break;

                            case 3:
                                GlobalApp.openAppSettings(activityContext);
                                break;
                        }
                    }
                })

                .setNegativeButton(R.string.eken_popup_button_text_no, null).show();

    }

    @Override
    public void onClick(View view) {
        // The connect and rule buttons share one path. With useDefaultDevice on, the default
        // device is connected on a worker thread behind a cancelable spinner. Otherwise, with no
        // current device, the Wi‑Fi list flow runs, and with one, connectDevice runs behind a
        // non-cancelable spinner. The handler cases that close progressDialog read this field.
        switch (view.getId()) {
            case R.id.btn_main_right:
                Intent intent = new Intent(getActivity(), DvPhotoActivity.class);
                // The photo screen is told which content to show through the type_intent extra,
                // set to TYPE_photo.
                intent.putExtra("type_intent", "TYPE_photo");
                startActivity(intent);
                break;

            case R.id.text_connect:
            case R.id.text_rule:
                if (GlobalApp.useDefaultDevice) {
                    new Thread() {
                        @Override
                        public void run() {
                            connectDefaultDevice(mainHandler);
                        }
                    }.start();

                    progressDialog = new ProgressDialog(activityContext);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(activityContext.getString(R.string.host_connside_device_dialog_content_connecting));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
                else {
                    if (currentDevice == null) {
                        checkPermissionsAndOpenWifiList();
                    }
                    else {
                        connectDevice(currentDevice);
                        progressDialog = new ProgressDialog(activityContext);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Wifi" +
                                activityContext.getString(R.string.host_connside_device_dialog_content_title));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                break;

            case R.id.rl_device_photo:
                startActivity(new Intent(activityContext, DvPhotoActivity.class));
                break;
        }
    }

    /**
     * The order matters. initViews sets activityContext, which GlobalApp receives next.
     * deviceManager must exist before the receiver is registered, because onReceive calls
     * checkConnectedDevice. autoScrollTask must exist before onStart, where setupBannerPager can
     * fire onPageSelected and post it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devices, container, false);

        initViews(rootView);

        // Banner width is set before any pager page is created, because instantiateItem scales
        // asset images to it.
        bannerWidth = getResources().getDisplayMetrics().widthPixels * 4 / 7;

        GlobalApp.getInstance().setContext(activityContext);
        GlobalApp.getInstance().setActivity(getActivity());
        ExitApp.getInstance().addActivity(getActivity());

        deviceManager = new DeviceManager();
        loadingImageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.advimage404)
                .setFailureDrawableId(R.drawable.advimage404)
                .setUseMemCache(true)
                .build();
        cacheImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .build();

        fetchRuleInfo();
        loadBanners();

        autoScrollTask = new Runnable() {
            public void run() {
                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            }
        };
        // Registered last, so every field a broadcast handler touches is ready. A sticky Wi‑Fi
        // state broadcast can arrive soon after this call.
        registerWifiReceiver();
        return rootView;
    }

    //销毁时清除
    @Override
    public void onDestroy() {
        // Clears the shared ImageCacheManager cache when the fragment is destroyed.
        super.onDestroy();
        ImageCacheManager.getInstance().clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerWifiReceiver in onCreateView, so each created view registers the
        // receiver once and unregisters it once.
        getActivity().unregisterReceiver(networkReceiver);
        Log.d(">>>unregisterReceiver","unregisterReceiver");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag cancels the pending auto-scroll and records the page. At idle the timer restarts
        // only if the drag ended on the same page, because a page change already posts the task
        // through onPageSelected.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                mainHandler.removeCallbacks(autoScrollTask);
                pendingPageIndex = bannerPager.getCurrentItem();
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                break;

            case ViewPager.SCROLL_STATE_IDLE:
                if (pendingPageIndex == bannerPager.getCurrentItem()) {
                    mainHandler.postDelayed(autoScrollTask, 4000L);
                }

                pendingPageIndex = -1;
                break;
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The virtual position is reduced modulo the banner count, e.g. page 301 with 3 banners
        // lights dot 1. The size check avoids division by zero.
        if (displayBanners.size() > 0) {
            updateIndicator(position % displayBanners.size());
        }

        // Each selected page, whether chosen by the user or by autoScrollTask, schedules the next
        // advance 4 s later.
        mainHandler.postDelayed(autoScrollTask, 4000L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 comes from both request sites. Only the first result is checked: if it is
        // granted, the Wi‑Fi list opens; otherwise a dialog offers the app settings.
        if (requestCode == 10) {
            // Received permission result for location permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(activityContext, WIFIListActivity.class);
                startActivity(intent);

            } else {
                showPermissionDialog(3, activityContext.getResources().getString(R.string.message_open_wifi_service));
            }
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The display list is rebuilt from enabledBanners on every start, so banners parsed while
        // the fragment was stopped appear when the user returns.
        displayBanners.clear();
        displayBanners.addAll(enabledBanners);
        setupBannerPager();
    }

    @Override
    public void onStop() {
        // Stopping removes any pending auto-scroll, so the pager does not advance while it is off
        // screen.
        super.onStop();
        pageIndex = 0;
        isVisible = false;
        mainHandler.removeCallbacks(autoScrollTask);
        Log.e("devlog", "---------onStop--:");
    }

    /**
     * Presents displayBanners as an endless row: getCount is Integer.MAX_VALUE, and each position
     * maps to a banner by modulo.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        // pages still to be reported as POSITION_NONE after a refresh
        private int refreshCount = 0;
        /**
         * This older View-based overload is left empty; pages are removed by the ViewGroup
         * overload below.
         */
        @Override
        public void destroyItem(View perferPage, int currentPage, Object pageObject) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            container.removeView((View)o);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * While refreshCount is positive, each call uses one count and returns POSITION_NONE, so
         * the pager discards that page and creates it again.
         */
        @Override
        public int getItemPosition(Object o) {
            if (refreshCount > 0) {
                refreshCount --;
                return POSITION_NONE;
            }

            return super.getItemPosition(o);
        }

        /**
         * Creates one card. The banner is position % banner count, and the background cycles over
         * three cards by position % 3, whatever the banner count. For example, position 301 with 2
         * banners shows banner 1 on ic_card_2. A path starting with "http" loads through xutils;
         * any other path is an asset scaled to bannerWidth square, and advimage404 is shown if
         * scaling throws.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (null == displayBanners || displayBanners.size() <= 0) {
                return null;
            }

            // Inflated without a parent and then added by hand, because the pager expects
            // instantiateItem to add the view itself.
            final View itemView = inflater.inflate(
                    R.layout.banner_item_layout, null);
            container.addView(itemView);
            final ItemDetails banner =  displayBanners.get(position % displayBanners.size());

            RelativeLayout logoContainer = (RelativeLayout)itemView.findViewById(R.id.img_backgroud_holder);
            int curPosition = position % 3;
            if(curPosition == 0){
                logoContainer.setBackground(getResources().getDrawable(R.drawable.ic_card_1));
            }else if(curPosition == 1){
                logoContainer.setBackground(getResources().getDrawable(R.drawable.ic_card_2));
            }else{
                logoContainer.setBackground(getResources().getDrawable(R.drawable.ic_card_3));
            }


            TextView nameView = (TextView) itemView.findViewById(R.id.name_view);
            TextView registeredView = (TextView) itemView.findViewById(R.id.register_view);
            TextView productType = (TextView) itemView.findViewById(R.id.product_type);
            ImageView bannerImageView = (ImageView) itemView.findViewById(R.id.img_banner_holder);

            productType.setText(banner.getAuthor());
            registeredView.setText(banner.getDescription());
            registeredView.setVisibility(View.GONE);
            nameView.setText(banner.getSummary());


            if (banner.getPath().startsWith("http")) {
                x.image().bind(bannerImageView, banner.getPath(), loadingImageOptions);
            }
            else {
                Bitmap imageBitmap = loadAssetBitmap(banner.getPath());
                try {
                    Bitmap newBitmap = BitmapUtils.scaleImage(imageBitmap, bannerWidth, bannerWidth);
                    bannerImageView.setImageBitmap(newBitmap);
                }
                catch (Exception exception) {
                    bannerImageView.setImageResource(R.drawable.advimage404);
                }

            }

            // Tapping a card opens the product detail page only when the banner has a non-empty
            // info URL.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(banner.getUrl())) {
                        Intent intent = new Intent(activityContext, ProductDetailInfoActivity.class);
                        intent.putExtra("WEBVIEWDETAILSURL", banner.getUrl());
                        startActivity(intent);
                    }
                }
            });

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own view, so the object instantiateItem returns must be the
            // added view.
            return view == o;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets refreshCount to getCount, which is Integer.MAX_VALUE, so getItemPosition
            // returns POSITION_NONE for page after page and existing cards are rebuilt with the
            // current displayBanners.
            refreshCount = getCount();
            super.notifyDataSetChanged();
        }
    }
}
