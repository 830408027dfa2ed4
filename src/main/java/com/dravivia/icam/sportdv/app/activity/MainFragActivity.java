/*
 * Runs the app's main screen: a four-tab bar that swaps Fragments into the content area, plus a
 * burst of startup HTTP posts whose replies are stored in shared preferences and GlobalApp fields.
 * onCreate wires the views and registers the toast receiver. It then fires the device check,
 * default login, ad, feedback, upgrade, user-total, usage, firewall and site requests, shows the
 * devices tab and creates cache directories. Every request sends one JSON string as the data body
 * field, and other screens read the stored results rather than this class. onStart runs a
 * background rescan of camera videos once runtime permissions allow it, and onResume decides one
 * second later whether to open the ad page, using flags set by intents, the toast receiver and
 * showAdPage.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.camera.MediaUtils;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.frag.DevicesFragment;
import com.dravivia.icam.sportdv.app.utils.PhpDES3;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import app.editfilm.EditFilmFragment;
import app.editfilm.MineFragment;
import app.editfilm.NewsFragment;
import app.media.CameraDevice;
import app.media.DatabaseManager;
import app.media.DeviceInfo;
import app.media.MediaInfo;
import app.media.UserInfo;
import service.ServiceEventManager;
import startup.StartupHelper;
import app.permission.PermissionUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint({ "ResourceAsColor", "DefaultLocale", "SimpleDateFormat", "HandlerLeak", "UseSparseArrays" }) public class MainFragActivity extends AppCompatActivity implements View.OnClickListener {
    // Cache subdirectory paths filled by createTempDirectories during onCreate; they stay empty
    // strings until then, so static readers depend on this activity having been created first.
    public static String videoTempDir = "";
    public static String videoThumbDir = "";
    public static String saveImageTempDir = "";
    public static String imageTempDir = "";
    // Salt put in front of the reordered uuid by every buildKeyV method before hashing, so
    // changing it changes every derived decrypt key.
    private String defaultKey = "YOUR_KEY_SALT";
    // Launch counter read from ONE_DAY_APK_TIME in onCreate; the stored value goes up by one per
    // activity creation, and with the default of 1 the first launch writes 2.
    private int dayCount;
    private FragmentManager fragmentManager;
    // Shared between a begin and its commit: onClick and showDevicesTab begin a transaction here,
    // and switchFragment or commitPendingTransaction commits it, so a switch must always follow a
    // fresh beginTransaction.
    private FragmentTransaction fragmentTransaction;

    // Filled in loadFirewallConfig before its request is posted; the key builders read it later
    // inside the response callback, so they depend on loadFirewallConfig having run.
    private String uuid;

    // Badge on the help tab, made visible by messageHandler and hidden again when the help tab is
    // opened.
    private ImageView tipBadge;

    private List<Object> recentItems = new ArrayList();


    // Gets every touch the activity dispatches, before the view hierarchy does; the return type is
    // void, so a listener cannot consume the event.
    public interface TouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    private boolean optionFlag = false;

    // Created in onCreate and used both on the main thread and by the background scan thread
    // started in startVideoScan.
    private DatabaseManager dataManager = null;
    private boolean stateFlag = false;
    private DevicesFragment devicesFragment;
    private EditFilmFragment albumFragment;
    private NewsFragment cameraFragment;
    private MineFragment helpFragment;

    // Fragment now shown in the content area; switchFragment hides it and compares against it, so
    // a tap on the selected tab does nothing.
    private Fragment currentFragment;

    private RelativeLayout devicesTab,
            cameraTab,
            albumTab,
            helpTab;


    private ImageView devicesIcon,
            cameraIcon,
            albumIcon,
            helpIcon;


    private TextView devicesLabel,
            cameraLabel,
            albumLabel,
            helpLabel;


    // Walked on every dispatchTouchEvent with a for-each loop over a plain ArrayList, so adding or
    // removing listeners from inside onTouchEvent would throw a ConcurrentModificationException.
    private ArrayList<TouchListener> touchListeners = new ArrayList();
    private boolean touchFlag = false;
    private ArrayList<Integer> itemIds = new ArrayList();
    private String appTag = "eziCam";

    // Root folder of the recursive video scan on external storage; java.io.File drops the trailing
    // separator, so the slash does not affect the paths found.
    private String videoDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/WIT/EziCam/";

    // Set when the ad activity is started or the toast broadcast arrives, and cleared by the
    // delayed onResume check when no ad is due.
    boolean adPending = false;
    /**
     * Shows the tip badge for tip and upgrade messages.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 marks a tip and what 2 marks an available upgrade (sent by checkUpgrade);
            // each saves its preference flags before showing the badge, so the badge state is
            // still on record after a restart.
            switch (msg.what) {
                case 1:
                    PreferencesUtils.saveValue(MainFragActivity.this, "isShowTip", true);
                    tipBadge.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    PreferencesUtils.saveValue(MainFragActivity.this, "isupdateversion", true);
                    PreferencesUtils.saveValue(MainFragActivity.this, "isShowRootTip", true);
                    tipBadge.setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private static void onServiceEvent(int eventType, Object pData) {
    }

    // Returns the language code of the resource configuration, for example "en", which
    // sendFeedback sends as lang.
    private String getCurrentLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    // Must run after setContentView and before showDevicesTab, onClick or messageHandler use the
    // fields, because they all dereference the views found here.
    private void initViews() {
        devicesTab = (RelativeLayout) findViewById(R.id.devices_tab);
        cameraTab = (RelativeLayout) findViewById(R.id.camera_tab);
        albumTab = (RelativeLayout) findViewById(R.id.album_tab);
        helpTab = (RelativeLayout) findViewById(R.id.help_tab);

        devicesTab.setOnClickListener(this);
        cameraTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        helpTab.setOnClickListener(this);

        devicesIcon = (ImageView) findViewById(R.id.devices_img);
        devicesLabel = (TextView) findViewById(R.id.devices_label);
        cameraIcon = (ImageView) findViewById(R.id.camera_img);
        cameraLabel = (TextView) findViewById(R.id.camera_label);
        albumIcon = (ImageView) findViewById(R.id.album_img);
        albumLabel = (TextView) findViewById(R.id.album_label);
        helpIcon = (ImageView) findViewById(R.id.settings_img);
        helpLabel = (TextView) findViewById(R.id.settings_label);

        tipBadge = (ImageView) findViewById(R.id.tip_badge);
        // Below Lollipop the album tab is hidden, so the album case of onClick can only be reached
        // on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            albumTab.setVisibility(View.VISIBLE);
        } else {
            albumTab.setVisibility(View.GONE);
        }
    }

    // Action matched by ToastReceiver; public and static so senders can build the broadcast with
    // the same string.
    public static String TOAST_ACTION = "NOTIFICATION_HAS_TOAST";
    ToastReceiver toastReceiver = new ToastReceiver();

    // Called once from onCreate and paired with the unregisterReceiver in onDestroy. On API 26 and
    // above the overload with RECEIVER_EXPORTED is used, which lets the receiver accept this
    // action from other apps as well.
    private void registerToastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TOAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(toastReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(toastReceiver, filter);
        }
    }

    // Highlights the devices tab at startup. The fragment is added and committed only while
    // devicesFragment is still null, and it becomes currentFragment so the first tab switch hides
    // it.
    private void showDevicesTab() {
        resetTabIcons();
        fragmentTransaction = fragmentManager.beginTransaction();
        devicesIcon.setImageResource(R.mipmap.nav_icon_devices_pre);
        devicesLabel.setTextColor(Color.parseColor("#1C6CC3"));

        if (devicesFragment == null) {
            devicesFragment = new DevicesFragment();
            fragmentTransaction.add(R.id.content, devicesFragment, getString(R.string.app_name));
            currentFragment = devicesFragment;
            commitPendingTransaction();
        }
    }

    // Opens the ad activity only when the stored ad_link is non-empty and differs from ad_block.
    // For example, ad_block "a" with ad_link "b" opens it, while equal values or an empty link do
    // nothing. showAdOnResume is cleared so the next resume does not open the page again, and
    // adPending records that an ad was shown.
    private void showAdPage() {
        String adblock = PreferencesUtils.getValue(this, "ad_block", "");
        String adlink = PreferencesUtils.getValue(this, "ad_link", "");
        if (!adblock.equals(adlink) && !TextUtils.isEmpty(adlink)) {
            // show ad.
            showAdOnResume = false;
            adPending = true;
            Intent intent = new Intent(this, EZADActivity.class);
            String url = PreferencesUtils.getValue(this, "ad_link", "");
            intent.putExtra("extra_intent_ez_ad_url", url);
            startActivity(intent);
        }
    }

    // Puts all four tabs back to their unselected icon and grey label; every tab selection calls
    // this first and then highlights its own tab.
    private void resetTabIcons() {
        devicesIcon.setImageResource(R.mipmap.nav_icon_devices_nor);
        devicesLabel.setTextColor(Color.parseColor("#82858b"));
        cameraIcon.setImageResource(R.mipmap.nav_icon_camera_nor);
        cameraLabel.setTextColor(Color.parseColor("#82858b"));
        albumIcon.setImageResource(R.mipmap.nav_icon_album_nor);
        albumLabel.setTextColor(Color.parseColor("#82858b"));
        helpIcon.setImageResource(R.mipmap.nav_icon_help_nor);
        helpLabel.setTextColor(Color.parseColor("#82858b"));
    }

    // Commits only a non-empty transaction and then drops the reference; an empty one stays in the
    // field until the next beginTransaction replaces it.
    private void commitPendingTransaction() {

        if (fragmentTransaction == null) {
            return;
        }
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
    }

    // Builds the four paths from MediaUtils.getCacheDirPath and creates each folder when it is
    // missing. The return value of mkdirs is not checked, so a failed creation only shows up when
    // something later writes there.
    private void createTempDirectories() {
        videoTempDir = MediaUtils.getCacheDirPath(this) + "/tmp_video";
        videoThumbDir = MediaUtils.getCacheDirPath(this) + "/tmp_video_thumb";
        saveImageTempDir = MediaUtils.getCacheDirPath(this) + "/tmp_save_image";
        imageTempDir = MediaUtils.getCacheDirPath(this) + "/tmp_image";
        File tmpDir = new File(videoTempDir + "/");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        File tmpDir2 = new File(videoThumbDir + "/");
        if (!tmpDir2.exists()) {
            tmpDir2.mkdirs();
        }
        File tmpDir21 = new File(imageTempDir + "/");
        if (!tmpDir21.exists()) {
            tmpDir21.mkdirs();
        }
        File tmpDir3 = new File(saveImageTempDir + "/");
        if (!tmpDir3.exists()) {
            tmpDir3.mkdirs();
        }
    }

    // Returns the lowercase hex MD5 of the string's UTF-8 bytes, always 32 characters long. If MD5
    // or UTF-8 is unavailable, the exception is swallowed and the empty initial value is returned.
    public static String md5(String string) {
        String r = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("UTF-8"));
            byte[] digest = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0;i < digest.length;i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, which prints "ff"
                // instead of a sign-extended "ffffffff". Values below 16 get a leading zero, so
                // byte 0x0A becomes "0a" and the output keeps two digits per byte.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            r = hexString.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }

        return r;
    }


    // Posts the stored device model, last SSID and any saved push token, then copies the
    // position-0 ad settings from the reply into preferences for showAdPage and other screens.
    private void loadAdConfig() {
        String deviceModel = PreferencesUtils.getValue(this, "extra_config_last_model_name", "");
        String lastSSID = PreferencesUtils.getValue(this, "extra_config_last_SSID", "");
        String tokenName = "";
        final String SPORTDV_ADMANAGER_SERVICE = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_ADMANAGER_SERVICE);
        JSONObject jo = new JSONObject();
        try {
            tokenName = PreferencesUtils.getValue(this.getApplicationContext(), "GOOGLE_TOKEN", "");
        } catch (Exception e) {
        }

        try {
            jo.put("c", "adv");
            jo.put("m", "config");
            // type and token are always sent together, and only when a token is stored.
            if (!TextUtils.isEmpty(tokenName)) {
                jo.put("type", "android");
                jo.put("token", tokenName);
            }
            Log.d(">>>FCM", "token present: " + !TextUtils.isEmpty(tokenName));
            if (!TextUtils.isEmpty(deviceModel)) {
                jo.put("model_name", deviceModel);
            }
            jo.put("ssid", lastSSID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole JSON payload goes in a single form field named data, as in every request in
        // this class.
        rp.addBodyParameter("data", jo.toString().trim());
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    int code = jsonOBJ.getInt("resultCode");
                    if (code == 200) {
                        JSONArray jsonArray = jsonOBJ.getJSONArray("content");
                        // An empty content array turns ads off by writing AD_ENABLE as 0. A
                        // missing array makes getJSONArray throw instead, which the catch
                        // swallows, leaving the earlier preference values as they were.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            PreferencesUtils.saveValue(MainFragActivity.this, "AD_ENABLE", 0);
                            return;
                        }
                        // Only entries with position 0 are stored; if several match, the last one
                        // wins because each writes the same keys.
                        for (int i = 0;i < jsonArray.length();i++) {
                            JSONObject subObj = jsonArray.getJSONObject(i);
                            if (subObj.getInt("position") == 0) {
                                int enable = subObj.getInt("enabled");
                                int withDv = subObj.getInt("show_with_dv");
                                int max_count = subObj.getInt("max_count");
                                int close_number = subObj.getInt("close_number");
                                String source = subObj.getString("source");
                                JSONArray date_range = subObj.getJSONArray("date_range");
                                JSONArray frequence = subObj.getJSONArray("frequence");
                                // Each frequency is stored under item plus its index, so [3, 5]
                                // writes item0=3 and item1=5. Keys past the new array's length
                                // keep whatever older replies stored.
                                for (int j = 0, len = frequence.length();j < len;j++) {
                                    int freq = frequence.getInt(j);
                                    PreferencesUtils.saveValue(MainFragActivity.this, "item" + j, freq);
                                }
                                String link = subObj.getString("link");
                                PreferencesUtils.saveValue(MainFragActivity.this, "ad_link", link);
                                PreferencesUtils.saveValue(MainFragActivity.this, "GOOGLE_AD_SHOW_TIME", max_count);
                                PreferencesUtils.saveValue(MainFragActivity.this, "AD_SHOW_SOURCE", source);
                                PreferencesUtils.saveValue(MainFragActivity.this, "AD_ENABLE", enable);
                                PreferencesUtils.saveValue(MainFragActivity.this, "AD_CLOSE_BTN_MAX", close_number);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (arg0 instanceof HttpException) {

                    HttpException ex = (HttpException)arg0;
                    ex.getMessage();
                }
            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Builds the decrypt key, version 2.
     *
     * @return
     */
    public String buildKeyV2() {
        // Swaps the first two and last two characters around the middle: "abcdefgh" gives "gh" +
        // "cdef" + "ab" = "ghcdefab". The salt is then put in front and the result hashed. uuid
        // needs at least four characters or substring throws, which the firewall callback's catch
        // absorbs.
        int len = uuid.length();
        String start = uuid.substring(0, 2);

        String roundTwo = uuid.substring(2, len - 2);
        String end = uuid.substring(len - 2, len);
        String keyUUID = end + roundTwo + start;
        return md5(defaultKey + keyUUID.trim());
    }

    // Fetches site links and stores the English and Chinese chart and news URLs. Each value is
    // trimmed, and only non-empty values overwrite what is stored.
    public void loadSiteConfig() {
        final String SPORTDV_CONFIG_SERVIER = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_CONFIG_SERVIER);
        JSONObject jo = new JSONObject();
        try {

            jo.put("c", "api");
            jo.put("m", "get_site");
            jo.put("v", "1");
            rp.addBodyParameter("data", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(rp, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    int code = jsonOBJ.getInt("resultCode");
                    if (code == 200) {
                        JSONObject content = jsonOBJ.getJSONObject("content");
                        JSONObject totalInfo = content.getJSONObject("totalInfo");
                        String totalInfoEN = totalInfo.getString("en");
                        String totalInfoCN = totalInfo.getString("cn");
                        if (!TextUtils.isEmpty(totalInfoEN)) {
                            PreferencesUtils.saveValue(MainFragActivity.this, "SPORTDV_CONFIG_SERVIER_OTHER_CHART", totalInfoEN.trim());
                        }
                        if (!TextUtils.isEmpty(totalInfoCN)) {
                            PreferencesUtils.saveValue(MainFragActivity.this, "SPORTDV_CONFIG_SERVIER_CHINA_CHART", totalInfoCN.trim());
                        }
                        JSONObject newsInfo = content.getJSONObject("newsInfo");
                        String newsInfoEN = newsInfo.getString("en");
                        String newsInfoCN = newsInfo.getString("cn");
                        if (!TextUtils.isEmpty(newsInfoEN)) {
                            // One news base URL serves two catalogs: a base of x is stored as
                            // x?catalog=1 for the DV key and x?catalog=2 for the drone key.
                            PreferencesUtils.saveValue(MainFragActivity.this, "SPORTDV_CONFIG_SERVIER_OTHER_NEWS_DV", newsInfoEN.trim() + "?catalog=1");
                            PreferencesUtils.saveValue(MainFragActivity.this, "SPORTDV_CONFIG_SERVIER_OTHER_NEWS_DRONE", newsInfoEN.trim() + "?catalog=2");
                        }
                        if (!TextUtils.isEmpty(newsInfoCN)) {
                            PreferencesUtils.saveValue(MainFragActivity.this, "SPORTDV_CONFIG_SERVIER_CHINA_NEWS_DV", newsInfoCN.trim() + "?catalog=1");
                            PreferencesUtils.saveValue(MainFragActivity.this, "SPORTDV_CONFIG_SERVIER_CHINA_NEWS_DRONE", newsInfoCN.trim() + "?catalog=2");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // Skips the request when the saved user has type "1" or the hasSystemAccout flag is set.
    // Because success sets that flag, a default login is requested on each creation until one
    // succeeds.
    public void loginWithDefaultAccount() {
        UserInfo lastUser = new DatabaseManager().loadUserInfo();
        if (lastUser != null) {
            if ("1".equals(lastUser.getType())) {//System account
                return;
            }

        }
        boolean isHasSystemAccount = PreferencesUtils.getValue(MainFragActivity.this, "hasSystemAccout", false);
        if (isHasSystemAccount) {
            return;
        }
        final String SPORTDV_LOGIN_SERVIER = "http://service.example/" + "defaultLogin.php";
        RequestParams rp = new RequestParams(SPORTDV_LOGIN_SERVIER);
        JSONObject jo = new JSONObject();
        try {
            jo.put("mName", GlobalApp.getInstance().phoneModel);
            jo.put("unique", GlobalApp.getInstance().uniqueId);
            jo.put("channelId", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rp.addBodyParameter("data", String.valueOf(jo));
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    DatabaseManager dbManager = new DatabaseManager();
                    UserInfo user = new UserInfo();
                    JSONObject object = new JSONObject(result);
                    String resultCode = object.getString("resultCode");
                    // The flag is written as soon as the code is 200, before the rest is parsed,
                    // so a later parse failure still stops further default-login requests.
                    if (resultCode.equals("200")) {
                        //well done.
                        PreferencesUtils.saveValue(MainFragActivity.this, "hasSystemAccout", true);
                    } else {
                        return;
                    }
                    String sessionID = object.getString("sessionId");
                    String seesionExpiredTime = object.getString("seesionTime");
                    // Session, user name and icon go into GlobalApp for the running process and
                    // into the database for later launches; the password is always stored empty.
                    GlobalApp.getInstance().sessionId = sessionID;
                    //Save user info.
                    JSONObject obj = object.getJSONObject("userInfo");
                    user.setUid(obj.getString("uid"));
                    user.setType(obj.getString("type"));
                    user.setFullName(obj.getString("fullName"));
                    user.setUseEmail(obj.getString("email"));
                    user.setAddress(obj.getString("address"));
                    user.setPhoneNumber(obj.getString("phoneNumber"));
                    user.setNickname(obj.getString("nickname"));
                    user.setIconUrl(obj.getString("iconUrl"));
                    GlobalApp.getInstance().iconUrl = obj.getString("iconUrl");
                    user.setPassword("");//PWD USE empty.
                    String username = obj.getString("username");
                    GlobalApp.getInstance().userName = username;
                    user.setUsername(username);
                    user.setUnique(GlobalApp.getInstance().uniqueId);
                    user.setSessionID(sessionID);
                    user.setSeesionTime(seesionExpiredTime);
                    dbManager.saveUserInfo(user);
                    dbManager.updateUsername(user);
                    //Save login device info.
                    JSONArray infos = object.getJSONArray("deviceInfo");
                    // Devices from the reply replace the stored list only when at least one is
                    // present; an empty array leaves existing devices as they are. Each device is
                    // saved with SEC 8 and marked as synced.
                    if (infos != null && infos.length() > 0) {
                        List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
                        for (int j = 0;j < infos.length();j++) {
                            JSONObject dObj = infos.getJSONObject(j);
                            DeviceInfo dInfo = new DeviceInfo();
                            dInfo.setDeviceName(dObj.getString("dName"));
                            dInfo.setDeviceSSID(dObj.getString("unique"));
                            dInfo.setDevicePWD(dObj.getString("wifiPwd"));
                            dInfo.setSEC(8);
                            dInfo.setHasSYNC(DeviceInfo.HASSYNCTRUE);
                            // Only devices with a non-empty SSID are linked to the logged-in user
                            // name.
                            if (!TextUtils.isEmpty(dInfo.getDeviceSSID())) {
                                dInfo.setUserName(username);
                            }
                            devList.add(dInfo);
                        }
                        if (devList.size() > 0) {
                            dbManager.replaceDevices(devList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (arg0 instanceof HttpException) {

                    HttpException ex = (HttpException)arg0;
                    int code = ex.getCode();
                    String err = ex.getMessage();
                    String badrequest = ex.getResult();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // Needs fragmentTransaction to have been begun by the caller. It hides from, then either adds
    // or shows to, and commits in one chain. Tapping the tab already shown returns early and
    // leaves the begun transaction uncommitted until the next tap replaces it.
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != null) {
            if (currentFragment == to) {
                return;
            }
        }

        // isAdded separates a first display, which must add the fragment into R.id.content, from
        // later ones, where it is already attached and only needs show.
        if (!to.isAdded()) {
            fragmentTransaction.hide(from).add(R.id.content, to).commit();
        } else {
            fragmentTransaction.hide(from).show(to).commit();
        }

        currentFragment = to;
    }

    /**
     * Report usage
     */
    public void reportUsage() {

        // Sends the OS level, stored SSID, BSSID and model name, the deny flag, the app version
        // and the last connected device id. The callbacks only log, so nothing local depends on
        // the reply.
        int os = Build.VERSION.SDK_INT;
        String sid = PreferencesUtils.getValue(this, "CONFIG_SID", "");
        String bsid = PreferencesUtils.getValue(this, "CONFIG_BSID", "");
        String modelName = PreferencesUtils.getValue(this, "CONFIG_MODELNAME", "");
        String android_version = "apk " + GlobalApp.getVersionName(this);
        int deny = PreferencesUtils.getValue(this, "PUT_TO_SERVICE_MYCOMPAY", 0);
        int channelId = 1000;
        final String SPORTDV_DOMAIN_SERVIER = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_DOMAIN_SERVIER);
        JSONObject jo = new JSONObject();
        try {
            jo.put("c", "device");
            jo.put("m", "usage");
            jo.put("channelId", channelId);
            jo.put("v", "1");
            jo.put("os", String.valueOf(os));
            jo.put("ssid", sid);
            jo.put("mac", bsid);
            jo.put("modelName", modelName);
            jo.put("deny", deny);
            jo.put("app", android_version);
            jo.put("uuid", PreferencesUtils.getValue(this, "CONNECT_LAST_TIME_CONNECTED_PID", ""));
            rp.addBodyParameter("data", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("MainFrag", "---------onDestroy--:");
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                Log.e("MainFrag", "---------onDestroy--:");
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.e("MainFrag", "---------onDestroy--:");
            }

            @Override
            public void onFinished() {
                Log.e("MainFrag", "---------onDestroy--:");
            }
        });
    }

    // Runs off the main thread. It deletes all stored media rows and then rebuilds them from
    // videoDir, so readers can briefly see an empty list. It is called on every onStart that has
    // the needed permissions, so each start does a full rescan.
    public void startVideoScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dataManager.deleteAllMedia();
                scanVideoFiles(videoDir);
            }
        }).start();
    }

    // Shown after a permission denial; the positive button opens the app's system settings page,
    // and cancel just closes the dialog.
    public void showMessageDialog(String message) {
        new AlertDialog.Builder((this)).setMessage(message).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                GlobalApp.openAppSettings(MainFragActivity.this);
            }

        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Send FeedBack
     */
    public void sendFeedback() {
        // Posts the app id, version, OS, phone model and UI language as a feedback record.
        int channelId = 1000;
        final String SPORTDV_UPDATE_SERVICE = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_UPDATE_SERVICE);
        JSONObject jo = new JSONObject();
        try {
            jo.put("c", "device");
            jo.put("m", "feedback");
            jo.put("v", "1");
            jo.put("appid", GlobalApp.getInstance().uniqueId);
            jo.put("appver", GlobalApp.getVersionName(this));
            jo.put("os", GlobalApp.getOsVersion());
            jo.put("phone", GlobalApp.getInstance().phoneModel);
            jo.put("lang", getCurrentLanguage());
            jo.put("channelId", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rp.addBodyParameter("data", jo.toString().trim());
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    int code = jsonOBJ.getInt("resultCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (arg0 instanceof HttpException) {
                    HttpException ex = (HttpException)arg0;
                    ex.getMessage();
                }
            }

            @Override
            public void onFinished() {

            }

        });
    }

    // Asks the server whether the last connected device may use preview; no request is sent when
    // no device id is stored.
    public void checkDevice() {
        final String pidKey = PreferencesUtils.getValue(this, "CONNECT_LAST_TIME_CONNECTED_PID", "");
        if (TextUtils.isEmpty(pidKey)) {
            return;
        }
        String mac = PreferencesUtils.getValue(this, "CONNECT_LAST_TIME_CONNECTED_MAC", "");
        final String SPORTDV_CONFIG_SERVIER = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_CONFIG_SERVIER);
        JSONObject jo = new JSONObject();

        try {
            jo.put("c", "device");
            jo.put("m", "check_device");
            jo.put("v", 2);
            jo.put("deviceId", pidKey);
            jo.put("mac", mac);
            jo.put("lang", Locale.getDefault().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        rp.addBodyParameter("data", jo.toString().trim());
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonOBJ = new JSONObject(result);
                    int code = jsonOBJ.getInt("resultCode");
                    if (code == 200) {
                        JSONObject contentObj = jsonOBJ.getJSONObject("content");
                        int noPreview = contentObj.getInt("result");
                        String reason = contentObj.getString("message");
                        // The result is stored under the device id itself: true when result is 0,
                        // false otherwise. For example, result 1 for id P stores P=false and also
                        // saves the server's message under CONNECT_NO_PREVIEW_MESSAGE.
                        PreferencesUtils.saveValue(MainFragActivity.this, pidKey, noPreview == 0 ? true : false);
                        if (noPreview == 1) {
                            PreferencesUtils.saveValue(MainFragActivity.this, "CONNECT_NO_PREVIEW_MESSAGE", reason);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (arg0 instanceof HttpException) {
                    HttpException ex = (HttpException)arg0;
                    ex.getMessage();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every listener sees each event before normal dispatch, whichever fragment is shown, and
        // the return value still comes from the view hierarchy.
        for (TouchListener l : touchListeners) {
            l.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 10001 carries a videoPath extra that is passed to the album fragment; an
        // empty or missing path is ignored.
        if (resultCode == 10001) {
            String videoPath = data.getStringExtra("videoPath");
            if (!TextUtils.isEmpty(videoPath)) {
                albumFragment.setVideoPath(videoPath);
            }
        }
    }

    @Override public void onClick(View v) {
        // A new transaction is begun for every tap, including ids that match no tab, and
        // switchFragment commits it.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.devices_tab:
                Log.e("MainFragTab","new_all_devices");
                resetTabIcons();
                devicesIcon.setImageResource(R.mipmap.nav_icon_devices_pre);
                devicesLabel.setTextColor(Color.parseColor("#1C6CC3"));
                if (devicesFragment == null) {
                    devicesFragment = new DevicesFragment();
                }
                switchFragment(currentFragment, devicesFragment);

                break;
            case R.id.camera_tab:

                resetTabIcons();
                cameraIcon.setImageResource(R.mipmap.nav_icon_camera_pre);
                cameraLabel.setTextColor(Color.parseColor("#1C6CC3"));
                if (cameraFragment == null) {
                    cameraFragment = new NewsFragment(this);
                }
                switchFragment(currentFragment, cameraFragment);

                break;

            case R.id.album_tab:
                resetTabIcons();
                albumIcon.setImageResource(R.mipmap.nav_icon_album_pre);
                albumLabel.setTextColor(Color.parseColor("#1C6CC3"));
                if (albumFragment == null) {
                    albumFragment = new EditFilmFragment();
                }

                switchFragment(currentFragment, albumFragment);
                break;
            case R.id.help_tab:
                resetTabIcons();
                // Opening the help tab counts as reading the tip: the root-tip flag is cleared and
                // the badge hidden before the switch.
                PreferencesUtils.saveValue(this, "isShowRootTip", false);
                tipBadge.setVisibility(View.GONE);
                helpIcon.setImageResource(R.mipmap.nav_icon_help_pre);
                helpLabel.setTextColor(Color.parseColor("#1C6CC3"));
                if (helpFragment == null) {
                    helpFragment = new MineFragment();
                }
                switchFragment(currentFragment, helpFragment);

                break;
            default:
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_frag_main);


        // On API 21 and above, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Read then write raises the stored launch count by one: a stored 4 gives dayCount 4 and
        // stores 5.
        dayCount = PreferencesUtils.getValue(this, "ONE_DAY_APK_TIME", 1);
        PreferencesUtils.saveValue(this, "ONE_DAY_APK_TIME", dayCount + 1);
        registerToastReceiver();

        this.dataManager = new DatabaseManager();
        ExitApp.getInstance().addActivity(this);
        fragmentManager = getSupportFragmentManager();

        // These requests start before initViews. That is still in order because messageHandler
        // runs its messages on the main thread after onCreate returns, by which time tipBadge has
        // been assigned.
        checkDevice();
        loginWithDefaultAccount();
        loadAdConfig();
        sendFeedback();

        // Both flags are instance fields that start false, so a newly created activity always
        // posts these two requests.
        if (!upgradeChecked) {
            checkUpgrade();
        }
        if (!userTotalLoaded) {
            loadUserTotal();
        }

        // The showAD extra is read later by the delayed check in onResume.
        if (getIntent() != null && getIntent().hasExtra("showAD")) {
            showAdOnResume = getIntent().getBooleanExtra("showAD", false);
        }

        initViews();
        reportUsage();
        // Sets uuid as its first step, which the key builders read when the firewall reply
        // arrives.
        loadFirewallConfig();
        loadSiteConfig();
        // Restores a saved user's session into GlobalApp; a saved user without a username is
        // ignored.
        UserInfo user = dataManager.loadUserInfo();
        if (null != user && !TextUtils.isEmpty(user.getUsername())) {
            GlobalApp.getInstance().userName = user.getUsername();
            GlobalApp.getInstance().sessionId = user.getSessionID();
            GlobalApp.getInstance().iconUrl = user.getIconUrl();
        }


        // Depends on initViews and fragmentManager, both set up earlier in this method.
        showDevicesTab();

        createTempDirectories();
        ServiceEventManager.Companion.getInstance().register(this, MainFragActivity::onServiceEvent);
        StartupHelper.Companion.init(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Resets the global connection state so a camera is no longer reported as connected, and
        // undoes the receiver registration made in onCreate.
        GlobalApp.getInstance().setDeviceConnected(false);
        GlobalApp.getInstance().setDeviceSsid("");
        unregisterReceiver(toastReceiver);
        Log.e("MainFrag", "---------onDestroy--:");
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can request the ad again; the next onResume reads the updated flag.
        if (intent != null && intent.hasExtra("showAD")) {
            showAdOnResume = intent.getBooleanExtra("showAD", false);
        }
    }

    private boolean upgradeChecked = false;
    private boolean userTotalLoaded = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 13 is shared by the storage and location requests from onStart. Only the first
        // grant result is checked, so the scan starts whenever the first listed permission was
        // granted.
        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoScan();
            } else {
                showMessageDialog(getResources().getString(R.string.permission_rationale_toast));
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private boolean showAdOnResume = false;

    @Override protected void onResume() {
        super.onResume();
        // Runs one second after each resume on the main thread. If an ad is requested, showAdPage
        // opens it and clears the request; otherwise a pending-ad flag is simply cleared.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showAdOnResume) {
                    showAdPage();
                } else if (adPending) {
                    adPending = false;
                }
            }
        }, 1000);
    }

    @Override protected void onStart() {
        super.onStart();
        // API 33 and above asks only for location. API 23 to 32 asks for storage first and for
        // location only once storage is held. Older versions scan straight away. Every branch that
        // finds the needed permissions ends in startVideoScan.
        int versionSDK = Build.VERSION.SDK_INT;
        if (versionSDK >= 33) {
            boolean permssionLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // 没有权限.
            if (!permssionLocation) {
                // 定位权限每次都申请
                List<String> needRequestPermissonList = new ArrayList();

                if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    needRequestPermissonList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    needRequestPermissonList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // Coarse and fine location are checked separately, so only the missing ones are
                // requested.
                if (needRequestPermissonList.size() == 0) {
                    startVideoScan();
                } else {

                    String[] permissions = new String[needRequestPermissonList.size()];
                    for (int i = 0;i < needRequestPermissonList.size();i++) {
                        permissions[i] = needRequestPermissonList.get(i);
                    }
                    ActivityCompat.requestPermissions(this, permissions, 13);
                }
            } else {
                startVideoScan();
            }
        } else if (versionSDK >= 23) {
            boolean permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // 没有权限.
            if (!permission) {
                // When the system says a rationale is due, a dialog explains storage use and
                // requests the permissions on confirm; otherwise the request goes out directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 解释权限用途
                    new AlertDialog.Builder(this).setMessage(R.string.permission_rationale_disk).setPositiveButton(R.string.settings,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(MainFragActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
                                }
                            }).setNegativeButton(R.string.cancel, null).create().show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
                }
            } else {

                boolean permssionLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // 没有权限.
                if (!permssionLocation) {
                    // 定位权限每次都申请
                    List<String> needRequestPermissonList = new ArrayList();

                    if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        needRequestPermissonList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        needRequestPermissonList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (needRequestPermissonList.size() == 0) {
                        startVideoScan();
                    } else {

                        String[] permissions = new String[needRequestPermissonList.size()];
                        for (int i = 0;i < needRequestPermissonList.size();i++) {
                            permissions[i] = needRequestPermissonList.get(i);
                        }
                        ActivityCompat.requestPermissions(this, permissions, 13);
                    }
                } else {
                    startVideoScan();
                }
            }
        } else {
            startVideoScan();
        }

    }

    @Override protected void onStop() {
        super.onStop();
    }


    /**
     * Check upgrade
     */
    public void checkUpgrade() {
        // Stores the server's latest app info in GlobalApp and raises the upgrade badge through
        // messageHandler when the remote version number is higher than the installed version code.
        int channelId = 1000;
        final String SPORTDV_UPDATE_SERVICE = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_UPDATE_SERVICE);
        JSONObject jo = new JSONObject();
        try {
            jo.put("c", "upgrade");
            jo.put("m", "get_info");
            jo.put("channelId", channelId);
            jo.put("v", "1");
            rp.addBodyParameter("data", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Marked as checked on success and on error, but not when the request is
                // cancelled.
                upgradeChecked = true;
                try {
                    JSONObject object = new JSONObject(result);
                    String resultCode = object.getString("resultCode");
                    if (resultCode.equals("200")) {
                        //well done.
                    } else {
                        return;
                    }
                    JSONObject content = object.getJSONObject("content");
                    if (content != null) {
                        CameraDevice deviceInfo = new CameraDevice();
                        deviceInfo.setName(content.getString("name"));
                        deviceInfo.setUrl(content.getString("url"));
                        deviceInfo.setVersion(content.getString("version"));
                        GlobalApp.getInstance().setUpgradeInfo(deviceInfo);
                        // version must parse as an integer. A remote "42" against a local code of
                        // 40 sends message 2, while a non-numeric value throws and is swallowed
                        // after the info has already been stored.
                        int remoteVer = Integer.parseInt(deviceInfo.getVersion());
                        if (remoteVer > GlobalApp.getVersionCode(MainFragActivity.this)) {
                            //Need Upgrade.
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                upgradeChecked = true;
                if (arg0 instanceof HttpException) {
                    HttpException ex = (HttpException)arg0;
                    int code = ex.getCode();
                    String err = ex.getMessage();
                    String badrequest = ex.getResult();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }


    // Copies the total and active user counts, as strings, into GlobalApp; an error sets the
    // loaded flag back to false.
    public void loadUserTotal() {
        final String SPORTDV_LOGIN_SERVIER = "http://service.example/";
        RequestParams rp = new RequestParams(SPORTDV_LOGIN_SERVIER);
        JSONObject jo = new JSONObject();
        try {
            jo.put("c", "user");
            jo.put("m", "get_user_total");
            jo.put("v", "1");
            rp.addBodyParameter("data", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                userTotalLoaded = true;
                try {
                    JSONObject object = new JSONObject(result);
                    String resultCode = object.getString("resultCode");
                    if (resultCode.equals("200")) {
                        //well done.
                    } else {
                        return;
                    }
                    JSONObject content = object.getJSONObject("content");
                    if (content != null) {
                        GlobalApp.getInstance().userTotal = content.getString("total");
                        GlobalApp.getInstance().activeUserTotal = content.getString("au");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                userTotalLoaded = false;
                if (arg0 instanceof HttpException) {
                    HttpException ex = (HttpException)arg0;
                    int code = ex.getCode();
                    String err = ex.getMessage();
                    String badrequest = ex.getResult();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Firewall Setting
     */
    public void loadFirewallConfig() {
        // Loaded before posting so the response callback derives the key from the same id that was
        // sent.
        uuid = GlobalApp.loadUniqueId(this);

        final String SPORTDV_CONFIG_SERVIER = "http://service.example/";

        RequestParams rp = new RequestParams(SPORTDV_CONFIG_SERVIER);
        JSONObject jo = new JSONObject();
        try {
            jo.put("c", "device");
            jo.put("m", "firewall");
            jo.put("unique", uuid);
            jo.put("os", "android");
            jo.put("v", 2);
            rp.addBodyParameter("data", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject resultObj = new JSONObject(result);
                    String resultCode = resultObj.getString("resultCode");
                    if (resultCode.equals("200")) {

                    } else {
                        return;
                    }
                    String content = resultObj.getString("content");
                    // The reply's v picks the key scheme: 0 hashes the plain uuid, 1 rotates four
                    // characters and 2 rotates two. The decoded text is stored as LINKRULE, and a
                    // decode failure keeps the previous value.
                    int version = resultObj.getInt("v");
                    String key = "";
                    switch (version) {
                        case 0:
                            key = buildKeyV0();
                            break;
                        case 1:
                            key = buildKeyV1();
                            break;
                        case 2:
                            key = buildKeyV2();
                            break;
                        default:
                            break;
                    }
                    // The key is set on PhpDES3 globally before decode is called, so this order
                    // matters.
                    PhpDES3.setPasswordCryptKey(key);
                    try {
                        String txt = PhpDES3.decode(content);
                        PreferencesUtils.saveValue(MainFragActivity.this, "LINKRULE", txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
            }

        });
    }


    /**
     * Scan video files.
     *
     * @param filePath
     */
    public void scanVideoFiles(String filePath) {
        // Recurses into every subfolder except those named exactly THUMB, and saves a MediaInfo
        // row for each file whose lowercase name ends in mov or mp4. A missing or unreadable
        // folder makes listFiles return null and is skipped.
        File dir = new File(filePath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0;i < files.length;i++) {
                String fileName = files[i].getName();
                String lowerFileName = fileName.toLowerCase();
                if (files[i].isDirectory()) {
                    if (files[i].getName().equals("THUMB")) {
                        continue;
                    }
                    scanVideoFiles(files[i].getAbsolutePath());
                } else if (lowerFileName.endsWith("mov") || lowerFileName.endsWith("mp4")) {
                    String filePathString = files[i].getAbsolutePath();
                    System.out.println("---" + filePathString);
                    MediaInfo info = new MediaInfo();
                    info.setmFilePath(filePathString);
                    dataManager.saveMedia(info);
                }
            }
        }

    }


    /**
     * build Key from UUID
     */
    public String buildKeyV0() {
        // Uses uuid as it is, without the trim that the other versions apply to the reordered
        // string.
        String keyUUID = uuid;
        return md5(defaultKey + keyUUID);
    }

    /**
     * Builds the decrypt key, version 1.
     *
     * @return
     */
    public String buildKeyV1() {
        // Same rotation as buildKeyV2 but with four characters: "abcdefghij" gives "ghij" + "ef" +
        // "abcd" = "ghijefabcd". uuid needs at least eight characters or substring throws.
        int len = uuid.length();
        String start = uuid.substring(0, 4);

        String roundTwo = uuid.substring(4, len - 4);
        String end = uuid.substring(len - 4, len);
        String keyUUID = end + roundTwo + start;
        return md5(defaultKey + keyUUID.trim());
    }

    /**
     * Receives the toast notification broadcast.
     */
    private class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断若为我们自定义的Action则进行相应的事件处理
            if (intent.getAction().equals(TOAST_ACTION)) {
                // The broadcast only marks an ad as pending; the next delayed onResume check
                // clears the mark unless showAdOnResume is set.
                adPending = true;
            }
        }
    }

}
