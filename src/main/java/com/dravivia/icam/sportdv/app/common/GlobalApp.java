/*
 * Holds app-wide state for a camera companion app and sets up libraries at launch.
 * attachBaseContext installs multidex; onCreate then initializes xUtils, the logging, Facebook and
 * YouTube helpers, wraps the default HTTPS hostname check, creates photo and video folders and
 * counts started activities. Screens share connection, device and file state through the object
 * getInstance returns, while static fields hold settings such as the cache path and login data.
 * Device-name checks read filter rules from DatabaseManager, and device info is saved to shared
 * preferences. Alias methods further down delegate to the main members under the names other
 * screens use.
 */
package com.dravivia.icam.sportdv.app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import app.camera.MediaUtils;
import app.youtube.YouTubeAccount;
import app.logging.FileLogger;
import app.logging.SdkLogConfigurator;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.FileOpertion.FileOper;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.media.CameraDevice;
import app.media.DatabaseManager;
import app.media.DeviceInfo;
import app.media.FilterInfo;

import org.xutils.x;

public class GlobalApp
  extends Application
{
  public static GoogleClientSecrets googleClientSecrets;
  public static Credential googleCredential;
  /**
   * This is the object getInstance returns, and onCreate and the lifecycle callbacks write to it.
   * Its appContext stays null until setAppContext or setContext is called.
   */
  private static GlobalApp instance = new GlobalApp();
  public static String androidApgName;
  public static boolean autoConnect;
  public static String cacheDirectory;
  public static String currentPassword;
  public static String currentUserName;
  public static boolean debugEnabled;
  public static String defaultWifiPassword;
  public static int downloadCount;
  public static boolean isLoggedIn;
  public static int lastFileIndex;
  public static int mode;
  public static String placeholder;
  public static float zoomLevel;
  private Context appContext;
  private Activity currentActivity;
  public CameraDevice currentDevice;
  public String deviceUid;
  private String deviceSsid;
  public String devicePassword;
  private DeviceInfo deviceInfo;
  public String timeZone;
  public String userName;
  public String deviceUser;
  public String firmwareVersion;
  public String macAddress;
  public String countryCode;
  private String ipAddress;
  private String lastSsid;
  public boolean isRecording;
  public boolean hasSdCard;
  public int batteryLevel;
  private boolean isSyncing;
  public String lastFilePath;
  private boolean isConnected;
  public String modelKeywords[];
  public String serialNumber;
  public String productName;
  public ArrayList<TextView> statusViews;
  private String supportedModels[]; 
  /**
   * Raised on each activity start and lowered on each stop by the callbacks in onCreate. A value
   * above zero means at least one activity is between onStart and onStop.
   */
  private int startedActivityCount;
  private List<ICatchFile> fileList;
  private List<FilterInfo> ruleList;
  
  static
  {
    // Built once, at class load, from MediaUtils.getStoragePath().
    cacheDirectory = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/CACHE";
    androidApgName = "AndroidAPG";
    defaultWifiPassword = "12345609";
    debugEnabled = false;
    lastFileIndex = 0;
    downloadCount = 0;
    zoomLevel = 0.0F;
    mode = 0;
    autoConnect = true;
    isLoggedIn = false;
    currentUserName = null;
    currentPassword = null;
    placeholder = "";
  }
  
  public GlobalApp()
  {
    modelKeywords = new String[] { "w9r", "n9r", "w9se", "n9se" };
    supportedModels = new String[] { "h8pro", "h8 pro", "h8r", "h8se", "h8 plus", "h8plus", "h8", "h8s", "h9pro", "h9 pro",
        "h9rse", "h9se", "h9r", "h9", "w9rse", "w9r", "w9se", "w9", "h2rse", "h2r", "h2", "360" };
    lastSsid = "";
    batteryLevel = -1;
    statusViews = new ArrayList<TextView>();
    firmwareVersion = "";
    deviceUid = "";
    devicePassword = "";
    deviceUser = "";
    userName = "";
    serialNumber = "";
    macAddress = "";
    productName = "";
    hasSdCard = false;
    isRecording = false;
    startedActivityCount = 0;
    isConnected = false;
    deviceInfo = null;
    lastFilePath = "";
    ruleList = null;
    countryCode = "";
    timeZone = "";
    currentDevice = null;
    isSyncing = false;
  }
  
  /**
   * Reads versionCode from this package's PackageInfo. It returns -1 only when the package manager
   * cannot find the app's own package.
   */
  public static int getAppVersionCode(Context context)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      int versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
      return versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return -1;
  }
  
  /**
   * Same lookup for versionName; on failure it falls back to the setttingui_version string
   * resource rather than returning null.
   */
  public static String getAppVersionName(Context context)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      String versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
      return versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return context.getString(R.string.setttingui_version);
  }
  
  public static GlobalApp getInstance()
  {
    return instance;
  }
  
  public static boolean isGpsEnabled(Context context)
  {
    // "location" is the location service name and "gps" the GPS provider. The result reports only
    // whether the GPS provider is switched on, not other providers.
    return ((LocationManager)context.getSystemService("location")).isProviderEnabled("gps");
  }
  
  public static void openAppSettings(Context context)
  {
    // Opens the system settings page for this app. The APPLICATION_DETAILS_SETTINGS action picks
    // the app from the data URI, which has the package scheme and this package's name.
    Intent intent = new Intent();
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
    context.startActivity(intent);
  }
  
  public static int getSdkVersion()
  {
    return Build.VERSION.SDK_INT;
  }
  
  protected void attachBaseContext(Context context)
  {
    super.attachBaseContext(context);
    // MultiDex.install must run here, before onCreate, so classes in secondary dex files can load
    // on platforms without native multidex.
    MultiDex.install(this);
  }
  
  public Context getAppContext()
  {
    return appContext;
  }
  
  public Activity getCurrentActivity()
  {
    return currentActivity;
  }
  
  /**
   * Returns the list setFileList last stored, or null if it was never set.
   */
  public List<ICatchFile> getFileList()
  {
    if (fileList == null) {
      return null;
    }
    return fileList;
  }
  
  /**
   * Scans the rules from the database in order and returns the first whose text, with percent
   * signs removed, occurs in the lower-cased name. Example: rule "%h9r%" becomes "h9r", and
   * "CAM_H9R_01" lower-cases to "cam_h9r_01", which contains it. A null rule list or no match
   * gives null, and a rule of only percent signs becomes empty and matches any name.
   */
  public FilterInfo findMatchingRule(String name)
  {
    List<FilterInfo> filters = new DatabaseManager().findAllFilters();
    if (filters == null) {
      return null;
    }
    int count = filters.size();
    for (int j = 0; j < count; j++)
    {
      FilterInfo filterInfo = filters.get(j);
      String rule = filterInfo.getmRule();
      if (rule.contains("%")) {
        rule = rule.replace("%", "");
      }
      if (name.toLowerCase().contains(rule)) {
        return filterInfo;
      }
    }
    return null;
  }
  
  public String getIpAddress()
  {
    return ipAddress;
  }
  
  public int getStartedActivityCount()
  {
    return startedActivityCount;
  }
  
  public String getTypeLabel(int type)
  {
    // Maps 0, 1 and 2 to the small, middle and big sports-file labels, and any other value to the
    // others label. The resources come from appContext, so it must be set first.
    if (type == 0) {
      return appContext.getResources().getString(R.string.ui_sports_small_file);
    }
    if (type == 1) {
      return appContext.getResources().getString(R.string.ui_sports_middle_file);
    }
    if (type == 2) {
      return appContext.getResources().getString(R.string.ui_sports_big_file);
    }
    return appContext.getResources().getString(R.string.ui_others_file);
  }
  
  /**
   * Same scan as findMatchingRule, but it returns a yes or no. With no rules at all, null or
   * empty, every name counts as supported; otherwise only a name containing some rule does.
   */
  public boolean isDeviceSupported(Context context, String name)
  {
    List<FilterInfo> filters = new DatabaseManager().findAllFilters();
    if (filters == null) {
      return true;
    }
    int count = filters.size();
    if (count == 0) {
      return true;
    }
    for (int j = 0; j < count; j++)
    {
      String rule = filters.get(j).getmRule();
      if (rule.contains("%")) {
        rule = rule.replace("%", "");
      }
      if (name.toLowerCase().contains(rule)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isValidEmail(String email)
  {
    // Accepts a local part of letters, digits, underscore, hyphen and dot, then @. Next comes
    // either a bracketed prefix of three dotted 1-3 digit groups, or one or more labels each
    // ending in a dot. It ends with 2-4 letters or 1-3 digits and an optional closing bracket, so
    // a five-letter ending fails.
    return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(email).matches();
  }
  
  public boolean isValidPassword(String password)
  {
    // Requires 6 to 15 ASCII letters or digits and nothing else. "abc12" fails on length, "abc123"
    // passes and "abc_123" fails on the underscore.
    return Pattern.compile("^[0-9a-zA-Z]{6,15}$").matcher(password).matches();
  }
  
  public boolean isValidPasswordLength(String password)
  {
    // Checks length only, 4 to 15 characters of any kind. Null gives false, because the null check
    // short-circuits before length is read.
    boolean notEmpty = password != null && password.length() > 0;
    return notEmpty && password.length() >= 4 && password.length() <= 15;
  }
  
  public void onCreate()
  {
    super.onCreate();
    // The library must be initialized with this application before its hostname verifier is set
    // below.
    x.Ext.init(this);
    // Stores the saved phone id on the shared instance, so screens read it from
    // getInstance().uniqueId.
    instance.uniqueId = loadUniqueId(this);
    // Both verifiers reject a null hostname and otherwise defer to the platform default captured
    // here: one serves xUtils and one serves HttpsURLConnection. Capturing the default before
    // replacing it keeps the second wrapper from calling itself.
    final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    x.Ext.setDefaultHostnameVerifier(new HostnameVerifier()
    {
      public boolean verify(String hostname, SSLSession session)
      {
        return hostname != null && defaultVerifier.verify(hostname, session);
      }
    });
    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
    {
      public boolean verify(String hostname, SSLSession session)
      {
        return hostname != null && defaultVerifier.verify(hostname, session);
      }
    });
    FileLogger.enable();
    SdkLogConfigurator.getInstance().enableSdkLog();
    FacebookSdk.sdkInitialize(this);
    AppEventsLogger.activateApp(this);
    // These two folders under external storage are requested again at every launch.
    FileOper.createDirectory(Environment.getExternalStorageDirectory().toString() + "/" + "DCIM/WIT/EziCam/360Cam/photo/");
    FileOper.createDirectory(Environment.getExternalStorageDirectory().toString() + "/" + "DCIM/WIT/EziCam/360Cam/video/");
    try
    {
      Class systemProperties = Class.forName("android.os.SystemProperties");
      systemProperties.getDeclaredMethod("get", new Class[] { String.class }).invoke(systemProperties, new Object[] { "ro.product.cpu.abi" });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    YouTubeAccount.initialize(this);
    // Only start and stop change state, and they update the counter on the object from
    // getInstance(); the other callbacks do nothing.
    registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
    {
      public void onActivityCreated(Activity activity, Bundle bundle) {}
      
      public void onActivityDestroyed(Activity activity) {}
      
      public void onActivityPaused(Activity activity) {}
      
      public void onActivityResumed(Activity activity) {}
      
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
      
      public void onActivityStarted(Activity activity)
      {
        GlobalApp app = GlobalApp.getInstance();
        app.startedActivityCount += 1;
      }
      
      public void onActivityStopped(Activity activity)
      {
        GlobalApp app = GlobalApp.getInstance();
        app.startedActivityCount -= 1;
      }
    });
  }
  
  public void saveDeviceInfo(DeviceInfo info)
  {
    // Writes to the private devicesinfo_config preferences file (mode 0), and appContext must be
    // set first. A null info clears every key instead.
    SharedPreferences.Editor editor = appContext.getSharedPreferences("devicesinfo_config", 0).edit();
    if (info == null)
    {
      editor.clear();
    }
    else
    {
      editor.putString("devicename", info.getDeviceName());
      editor.putString("username", info.getUserName());
      editor.putString("modelname", info.getmProductModelName());
      editor.putString("fwversion", info.getmFWVersion());
      editor.putString("devicessid", info.getDeviceSSID());
      editor.putString("ssidpwd", info.getDevicePWD());
      editor.putInt("producttype", info.getmProductType());
      editor.putInt("ssidsec", info.getSEC());
      editor.putInt("devicestype", info.getDeviceType());
      editor.putInt("hasdelete", info.getHasDelete());
      editor.putInt("hassync", info.getHasSYNC());
    }
    // commit writes synchronously, so the values are stored when this method returns.
    editor.commit();
  }
  
  public void setAppContext(Context context)
  {
    appContext = context;
  }
  
  public void setCurrentActivity(Activity activity)
  {
    currentActivity = activity;
  }
  
  public void setConnected(boolean connected)
  {
    isConnected = connected;
  }
  
  public void setCurrentDevice(CameraDevice device)
  {
    currentDevice = device;
  }
  
  public void setDeviceSsid(String ssid)
  {
    deviceSsid = ssid;
  }
  
  /**
   * Stores the list reference as given and always returns true.
   */
  public boolean setFileList(List<ICatchFile> files)
  {
    fileList = files;
    return true;
  }
  
  public void setHasSdCard(boolean hasSdCard)
  {
    this.hasSdCard = hasSdCard;
  }
  
  public void setIpAddress(String address)
  {
    ipAddress = address;
  }
  
  public void setLastSsid(String ssid)
  {
    lastSsid = ssid;
  }
  
  public void setRecording(boolean recording)
  {
    isRecording = recording;
  }
  
  public void setSyncing(boolean syncing)
  {
    isSyncing = syncing;
  }

  // Names the Wi-Fi camera screens use for the members above.
  public void setContext(Context context)
  {
    setAppContext(context);
  }

  public void setActivity(Activity activity)
  {
    setCurrentActivity(activity);
  }

  public void setSsid(String ssid)
  {
    setDeviceSsid(ssid);
  }

  public String getSsid()
  {
    return deviceSsid;
  }

  public FilterInfo getFilterInfo(String name)
  {
    return findMatchingRule(name);
  }

  /**
   * Writes hasSdCard, the same field setHasSdCard sets.
   */
  public void setActive(boolean active)
  {
    setHasSdCard(active);
  }

  // The launcher, the devices tab, the connection flow and the camera screens (core): state they
  // share, and the names they call the members above by.
  public static boolean useDefaultDevice;
  public static String defaultSsid;
  public static String defaultPassword;
  public static String defaultCredential;
  /** The camera's address found on the phone's hotspot (H9sAPConnectActivity). */
  public static String deviceIp;
  /** The model the connection flow read from the camera. */
  public String mModelName;
  public String phoneModel = Build.MODEL;
  /** The phone's id, set at start from loadUniqueId. */
  public String uniqueId;
  public String sessionId;
  public String iconUrl;
  public String userTotal;
  public String activeUserTotal;

  /** The phone's id: the CREATE_UUID_UNIQE setting, made and saved when it is missing. */
  public static String loadUniqueId(Context context)
  {
    String uuid = PreferencesUtils.getValue(context, "CREATE_UUID_UNIQE", "");
    // TextUtils.isEmpty treats a null or empty value as absent. A new id is therefore made once,
    // then reused on every later launch.
    if (TextUtils.isEmpty(uuid)) {
      uuid = MediaUtils.generateUuid();
      // When generateUuid yields null, a fixed fallback id is saved, so every phone in that case
      // shares one id.
      if (uuid == null) {
        uuid = "1243520234";
      }
      PreferencesUtils.saveValue(context, "CREATE_UUID_UNIQE", uuid);
    }
    return uuid;
  }

  public static String getVersionName(Context context)
  {
    return getAppVersionName(context);
  }

  public static String getAppVersion(Context context)
  {
    return getAppVersionName(context);
  }

  public static int getVersionCode(Context context)
  {
    return getAppVersionCode(context);
  }

  public static int getOsVersion()
  {
    return getSdkVersion();
  }

  public Context getContext()
  {
    return getAppContext();
  }

  public boolean isLocationServiceEnabled(Context context)
  {
    return isGpsEnabled(context);
  }

  public boolean isEkenDevice(Context context, String name)
  {
    return isDeviceSupported(context, name);
  }

  public FilterInfo findFilterBySsid(String name)
  {
    return findMatchingRule(name);
  }

  public FilterInfo findFilterInfo(String name)
  {
    return findMatchingRule(name);
  }

  public String getDeviceTypeName(int type)
  {
    return getTypeLabel(type);
  }

  public void setDeviceConnected(boolean connected)
  {
    setConnected(connected);
  }

  public void setConnectedSsid(String ssid)
  {
    setDeviceSsid(ssid);
  }

  public void setDeviceInfo(DeviceInfo info)
  {
    // Keeps the info in memory and persists it through saveDeviceInfo, so a null also clears the
    // saved preferences.
    deviceInfo = info;
    saveDeviceInfo(info);
  }

  public void setUpgradeInfo(CameraDevice device)
  {
    // Only records the device as currentDevice.
    setCurrentDevice(device);
  }
}
