/*
 * Connects the phone to a camera and then opens the matching main screen. connectProduct picks a
 * connection type from the stored type or the SSID. connectByType then either sends one JSON
 * request over a TCP socket (type 1) or goes through CameraConnector (all other types), and on
 * success saves the SSID, BSSID and model to preferences, the global app object and the database.
 * Results reach the caller as handler messages, so the handler and both message values must be set
 * before connecting. The connect calls fill modelName, deviceType, firmwareVersion, liveEnabled
 * and product, which the launch methods read later; those methods need product to be set.
 */
package app.flow;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dravivia.icam.sportdv.app.activity.Main;
import com.dravivia.icam.sportdv.app.activity.MainForH9NoLiveActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9sActivity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2Activity;
import com.dravivia.icam.sportdv.app.activity.MainH9sV2NewActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaH8SMainActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainActivity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainV3Activity;
import com.dravivia.icam.sportdv.app.amba.AmbaMainV8SActivity;
import com.dravivia.icam.sportdv.app.ambaNew.AmbaMainWeiShiActivity;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.CameraWifiHelper;
import com.dravivia.icam.sportdv.app.camera.ModelInfo;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import app.media.DatabaseManager;
import app.media.DeviceInfo;
import com.dravivia.icam.sportdv.app.session.AppSession;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机连接流程控制
 */
public class FlowController {
    private String tag;
    /**
     * Fallback order of connection types that connectProduct tries when the guessed type fails;
     * the constructor fills it with 1, 2, 3.
     */
    private ArrayList<Integer> types;
    /**
     * 0 until a connection succeeds, then 1 after the socket path and 3 after the CameraConnector
     * path. It becomes 2 when a CameraConnector model name contains "6350" and "pano"; in
     * connectCamera that happens only with autoSetup.
     */
    private int deviceType;
    private String modelName;
    private String firmwareVersion;
    private Handler handler;
    private boolean pending;
    private boolean started;
    /**
     * Values sent to handler on success and failure; both stay -1 until their setters are called.
     */
    private int successMsg;
    private int failMsg;
    private boolean setHwNameAndPwd;
    /**
     * When true, connectCamera and type 1 of connectByType store the device through applyProduct,
     * which sends message 16. When false, connectCamera closes the CameraConnector session again
     * once the model is read.
     */
    private boolean autoSetup;
    /**
     * Set by applyProduct or connectWithCredential; it must be set before launchMainActivity or
     * launchAmbaActivity runs, because both read it directly.
     */
    public DeviceInfo product;
    /**
     * Reset to false at the start of connectCamera, connectWithCredential and connectByType. Only
     * connectCamera can set it true: the camera must report the live feature and its config must
     * give "live" as "on" in any letter case.
     */
    private boolean liveEnabled;
    private Context context;

    /**
     * 初始化函数
     *
     * @param context
     */
    public FlowController(Context context) {
        this.tag = "FlowController";
        types = new ArrayList<Integer>();
        deviceType = 0;
        modelName = "";
        firmwareVersion = "";
        handler = null;
        pending = false;
        started = false;
        successMsg = -1;
        failMsg = -1;
        setHwNameAndPwd = false;
        autoSetup = false;
        product = null;
        liveEnabled = false;

        this.context = context;
        types.add(1);
        types.add(2);
        types.add(3);
    }

    /**
     * 联网取一次socket简单的包
     */
    class SocketFetchTask implements Callable<JSONObject> {
        /**
         * The socket work runs as a Callable so fetchModelInfo can run it on an executor thread;
         * the retry count is handed to connectSocket.
         */
        private int retries;

        public SocketFetchTask(int retries) {
            this.retries = 5;
            this.retries = retries;
        }

        /**
         * Opens a socket, sends one device-info request and closes the socket even when reading or
         * parsing throws. Such an exception reaches the Future as an ExecutionException.
         */
        @Override
        public JSONObject call() throws IOException, JSONException {
            Socket socket = connectSocket(this.retries);
            try {
                return requestDeviceInfo(socket);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Writes the request, then does a single read of up to 4096 chars and parses the whole read as
     * one JSON object. Returns null when the socket is null or not connected, or when the stream
     * ends before any data.
     */
    private JSONObject requestDeviceInfo(Socket socket) throws IOException, JSONException {
        JSONObject object = null;
        if (socket != null && socket.isConnected()) {
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    writer.write("{\"token\":-3,\"msg_id\":257}");
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    char[] data = new char[4096];
                    int len = reader.read(data);
                    String result = "";
                    if (len != -1) {
                        result = new String(data, 0, len);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        object = new JSONObject(result);
                    }
                }
            }
        }
        return object;
    }

    /**
     * Returns the connected socket, or null if the Socket constructor throws. A successful connect
     * sets retries to -1, so the while test ends the loop; an exception leaves through the break,
     * so this method makes no second attempt after a failure.
     */
    private Socket connectSocket(int retries) {
        Socket socket = null;
        while (retries > 0) {
            try {
                // The camera's address is a setting (amba.camera.host / amba.camera.port), by default the
                // camera's own 192.168.42.1:7878.
                socket = new Socket(System.getProperty("amba.camera.host", "192.168.42.1"), Integer.getInteger("amba.camera.port", 7878));
                // With this timeout, a read in requestDeviceInfo that gets no data within 3000 ms
                // throws SocketTimeoutException, an IOException.
                socket.setSoTimeout(3000);
                socket.setKeepAlive(true);
                if (socket.isConnected()) {
                    retries = -1;
                }
                continue;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        return socket;
    }

    /**
     * 读取型号
     *
     * @param retries
     * @return
     */
    public boolean fetchModelInfo(int retries) {
        // Submits SocketFetchTask to a one-thread executor and waits for it with no time limit, so
        // the caller blocks until the connect and the read finish or fail. Returns true only for a
        // reply with rval 0 and a non-empty model. deviceType, modelName and firmwareVersion are
        // still set when rval is 0 but the model is empty. A missing model or fw_ver key throws
        // JSONException and gives false. Every checked exception is caught, so the executor is
        // shut down on each path.
        boolean result = true;
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<JSONObject> futureResult = executorService.submit(new SocketFetchTask(retries));
        try {
            JSONObject object = futureResult.get();
            result = false;
            if (object != null) {
                if (object.has("rval") && object.getInt("rval") == 0) {
                    deviceType = 1;
                    modelName = object.getString("model");
                    firmwareVersion = object.getString("fw_ver");
                    if (!TextUtils.isEmpty(modelName)) {
                        LogUtils.logError("##########mModelName=" + modelName);
                        GlobalApp.getInstance().mModelName = modelName;
                        result = true;
                    }
                }
            }
        } catch (InterruptedException e) {
            result = false;
            e.printStackTrace();
        } catch (ExecutionException e) {
            result = false;
            e.printStackTrace();
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }
        executorService.shutdown();
        return result;
    }

    /**
     * 直连
     *
     * @return
     */
    public boolean connectCamera(DeviceInfo info) {
        // Tries CameraConnector.connect up to twice, 100 ms apart; an interrupted sleep skips the
        // decrement, so that round does not count. On success it reads model and firmware from
        // ModelInfo, sets deviceType 3, checks the live setting and sends successMsg; on failure
        // it sends failMsg. Under autoSetup the session stays open and message 16 goes out before
        // successMsg.
        liveEnabled = false;
        JSONObject resultObj = new JSONObject();
        boolean result = false;
        int retries = 2;
        while (!result && retries > 0) {
            try {
                Thread.sleep(100);
                Log.e("retryCount_1", "--------retryCount=" + retries);
                result = CameraConnector.connect();
                Log.e("retryCount_2", "--------retryCount=" + retries);
                retries--;
                if (result) {
                    result = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (result) {
            ModelInfo modelInfo = new ModelInfo();
            String modelName = modelInfo.getModelName();
            this.firmwareVersion = modelInfo.getFirmwareVersion();
            this.deviceType = 3;
            this.modelName = modelName;
            CameraApi api = new CameraApi();
            if (hasLiveFeature()) {
                // The config is fetched only when the feature list holds the live feature id;
                // config text that is not valid JSON leaves liveEnabled false.
                String configs = api.getCameraConfig();
                try {
                    JSONObject json = new JSONObject(configs);
                    if (json.has("live")) {
                        String val = json.getString("live");
                        if (!TextUtils.isEmpty(val)) {
                            if (val.toLowerCase().equals("on")) {
                                liveEnabled = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            GlobalApp.getInstance().mModelName = this.modelName;
            Log.i("FlowController", "GlobalApp.getInstance().mModelName=" + GlobalApp.getInstance().mModelName);
            if (autoSetup) {
                // Example: "XY6350 Pano" contains "6350" and lowercases to contain "pano", so
                // deviceType becomes 2 before applyProduct stores it.
                if (!TextUtils.isEmpty(modelName) && modelName.contains("6350") && modelName.toLowerCase().contains("pano")) {
                    this.deviceType = 2;
                }
                applyProduct(info);
            } else {
                if (CameraConnector.isConnected()) {
                    CameraConnector.disconnect();
                }
            }
            // handler must already be set here, since it is used on both outcomes.
            handler.sendEmptyMessage(successMsg);
        } else {
            handler.sendEmptyMessage(failMsg);
        }
        return result;
    }

    /**
     * Makes a single connect attempt with the credential and, on success, goes straight to the
     * main screen in live mode. Unlike connectCamera it sends no success or fail message and never
     * checks the live feature. It applies the 6350/pano rule whether or not autoSetup is set and
     * stores info as product before launching. On failure it only returns false.
     */
    public boolean connectWithCredential(DeviceInfo info, String credential) {
        liveEnabled = false;
        JSONObject resultObj = new JSONObject();
        boolean result = false;
        int retries = 1;
        while (!result && retries > 0) {
            try {
                Thread.sleep(100);
                result = CameraConnector.connect(credential);
                Log.e("retryCount", "--------retryCount");
                retries--;
                if (result) {
                    result = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (result) {
            ModelInfo modelInfo = new ModelInfo();
            String modelName = modelInfo.getModelName();
            this.firmwareVersion = modelInfo.getFirmwareVersion();

            this.deviceType = 3;
            this.modelName = modelName;
            GlobalApp.getInstance().mModelName = this.modelName;
            Log.i("FlowController", "GlobalApp.getInstance().mModelName=" + GlobalApp.getInstance().mModelName);
            if (!TextUtils.isEmpty(modelName) && modelName.contains("6350") && modelName.toLowerCase().contains("pano")) {
                this.deviceType = 2;
            }
            this.product = info;
            this.product.setmProductModelName(modelName);
            this.product.setDeviceType(deviceType);
            CameraWifiHelper wifiHelper = new CameraWifiHelper();
            wifiHelper.initialize();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            launchMainActivity(true);
        }
        return result;
    }

    /**
     * 保存产品的型号和类型，并通知 handler
     *
     * @param product
     */
    private void applyProduct(DeviceInfo product) {
        // Keeps a reference to the caller's DeviceInfo, so the fields connectByType later sets on
        // info also show through product.
        this.product = product;
        this.product.setmProductModelName(modelName);
        this.product.setDeviceType(deviceType);
        handler.sendEmptyMessage(16);
    }

    /**
     * 分类别连接
     *
     * @param type
     * @return
     */
    public boolean connectByType(int type, DeviceInfo info) {
        // Type 1 waits on the socket request and sends successMsg or failMsg itself. Types 2, 3
        // and any other value go through connectCamera, which sends its own messages. The Wi-Fi
        // and model details are stored only after a success.
        liveEnabled = false;
        boolean result = false;
        switch (type) {
            case 1:
                result = fetchModelInfo(1);
                if (result) {
                    if (autoSetup) {
                        applyProduct(info);
                    }
                    handler.sendEmptyMessage(successMsg);
                } else {
                    handler.sendEmptyMessage(failMsg);
                }
                break;
            case 2:
            case 3:
            default:
                result = connectCamera(info);
                break;
        }

        //存储相关数据
        if (result) {
            WifiManager mWifiManager = (WifiManager) GlobalApp.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            String ssid = mWifiInfo.getSSID();
            // getSSID can return the name wrapped in quotes, so "\"CAM_01\"" becomes CAM_01;
            // replace removes every quote, not only the outer pair.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.replace("\"", "");
            }
            String bsid = mWifiInfo.getBSSID();
            // JsBridge reads these three keys back for the web page.
            PreferencesUtils.saveValue(context, "CONFIG_SID", ssid);
            PreferencesUtils.saveValue(context, "CONFIG_BSID", bsid);
            PreferencesUtils.saveValue(context, "CONFIG_MODELNAME", modelName);

            info.setmProductModelName(modelName);
            info.setmProductType(deviceType);
            info.setmFWVersion(firmwareVersion);
            // By now info also carries the type and firmware; it becomes the global device and is
            // then written to the database.
            GlobalApp.getInstance().setDeviceInfo(info);

            recordProduct(info);
        }
        return result;
    }

    /**
     * 缓存产品到数据库
     *
     * @param product
     */
    public void recordProduct(DeviceInfo product) {
        // Creates a new DatabaseManager on each call and saves the device through it.
        DatabaseManager manager = new DatabaseManager();
        manager.saveDevice(product);
    }

    /**
     * A stored type other than -1 is used directly. With -1 the type is guessed from the SSID; if
     * that fails, types 1, 2 and 3 are tried in order until one succeeds. The guessed type is
     * tried again in that loop, and each failed attempt sends failMsg, so the handler can get
     * several fail messages before a success.
     */
    public boolean connectProduct(DeviceInfo product) {
        boolean result = false;
        if (product.getmProductType() != -1) {
            result = connectByType(product.getmProductType(), product);
        } else {
            int resultType = detectProductType(product.getDeviceSSID());
            result = connectByType(resultType, product);
            if (!result) {
                //半自动
                for (int i = 0; i < types.size(); i++) {
                    boolean r = connectByType(types.get(i), product);
                    if (r) {
                        result = r;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * connectProduct passes the SSID here, and the match ignores letter case: "MyH8Pro" gives 1,
     * "R360-Cam" gives 2 and anything else gives 3. "h8pro" is checked first, so a name with both
     * gives 1.
     */
    public int detectProductType(String modelName) {
        String deviceName = modelName.toLowerCase();
        int resultType = 3;
        if (deviceName.contains("h8pro")) {
            resultType = 1;
        } else if (deviceName.contains("h360") || deviceName.contains("r360")) {
            resultType = 2;
        } else {
            resultType = 3;
        }
        return resultType;
    }

    /**
     * Set this and both message values before any connect call, because connectCamera and
     * connectByType send to handler directly.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setFailMessage(int msg) {
        this.failMsg = msg;
    }

    public void setSuccessMessage(int msg) {
        this.successMsg = msg;
    }

    public void setAutoSetup(boolean setup) {
        this.autoSetup = setup;
    }

    /**
     * Resets the session and sets the camera clock when property 20497 is supported. It then picks
     * the screen from the lowercased model name and liveEnabled, saves the last model and SSID,
     * marks the app connected, sends message 0 if a handler is set and starts the activity.
     * modelName and product must both be non-null.
     */
    public void launchMainActivity(boolean isLiveMode) {
        AppSession.init();
        AppSession.getInstance().reset();
        CameraApi api = new CameraApi();
        //20497 本地时间同步
        if(api.isPropertySupported(20497)){
            long currentTimeMill = System.currentTimeMillis();
            Date date = new Date(currentTimeMill);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
            String datetimeUpdate = format.format(date);
            // The string sent has the form yyyyMMddTHHmmss.0, with the space turned into T.
            datetimeUpdate = datetimeUpdate.replaceAll(" ","T") + ".0";
            api.setDateTime(datetimeUpdate);
        }
        //跳转
        Intent intent = new Intent();
        // Main stays the target when no branch below picks another screen.
        intent.setClass(context, Main.class);
        intent.putExtra("hasLiveFucOfICatch", liveEnabled);
        if (!TextUtils.isEmpty("productName")) {
            String modelName = this.modelName.toLowerCase();
            // Keeps the text from the opening parenthesis up to, not including, the closing one,
            // so "cam (h9s v2)" becomes "(h9s v2".
            if (modelName.contains("(") && modelName.contains(")")) {
                int st = modelName.indexOf("(");
                int end = modelName.indexOf(")");
                modelName = modelName.substring(st, end);
            }
            // Without live mode, a live screen needs liveEnabled and an h9, h8s, or h7s-with-v2
            // name: "(h9r v2" goes to MainH9sV2NewActivity and "(h8s" to MainForLiveH9sActivity.
            // With liveEnabled false, v2 names with h9s, h9r or h7s still get
            // MainH9sV2NewActivity, other h9 v2 names MainForH9NoLiveActivity, and the rest keep
            // Main.
            if (!isLiveMode) {
                if (liveEnabled && (modelName.contains("h9") || modelName.contains("h8s") || ((modelName.contains("h7s") && modelName.contains("v2"))))) {
                    intent.putExtra("hasLiveFucOfICatch", liveEnabled);
                    if (modelName.contains("v2") && (modelName.contains("h9s") || modelName.contains("h9r") || modelName.contains("h7s"))) {
                        intent.setClass(context, MainH9sV2NewActivity.class);
                    } else if (modelName.contains("v2")) {
                        intent.setClass(context, MainH9sV2Activity.class);
                    } else {
                        intent.setClass(context, MainForLiveH9sActivity.class);
                    }
                } else {
                    if (modelName.contains("v2") && (modelName.contains("h9s") || modelName.contains("h9r") || modelName.contains("h7s"))) {
                        intent.setClass(context, MainH9sV2NewActivity.class);
                    } else {
                        if (modelName.contains("h9") && modelName.contains("v2")) {
                            intent.setClass(context, MainForH9NoLiveActivity.class);
                        }
                    }
                }
            } else {
                // Live mode forces the live extra to true. Names outside the h9/h8s/h7s-v2 group
                // open MainForLiveH9sActivity. Inside it, names with h9s, h9r or h7s open
                // MainH9sV2NewActivity, and others such as "(h8s" open MainH9sV2Activity.
                intent.putExtra("hasLiveFucOfICatch", true);
                if (!(modelName.contains("h9") || modelName.contains("h8s") || ((modelName.contains("h7s") && modelName.contains("v2")))))
                    intent.setClass(context, MainForLiveH9sActivity.class);
                else {
                    if (!(modelName.contains("h9s") || modelName.contains("h9r") || modelName.contains("h7s"))) {
                        intent.setClass(context, MainH9sV2Activity.class);
                    } else {
                        intent.setClass(context, MainH9sV2NewActivity.class);
                    }
                }
            }
        }
        PreferencesUtils.saveValue(context, "extra_config_last_model_name", product.getmProductModelName());
        PreferencesUtils.saveValue(context, "extra_config_last_SSID", product.getDeviceSSID());
        GlobalApp.getInstance().setConnected(true);
        GlobalApp.getInstance().setConnectedSsid(product.getDeviceSSID());
        GlobalApp.getInstance().setDeviceInfo(product);
        intent.putExtra("mIsLiveMode", isLiveMode);
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
        context.startActivity(intent);
    }

    /**
     * The first matching substring of the lowercased model name wins, so order matters: "H6S_NEW"
     * opens AmbaMainWeiShiActivity even though it also contains "h6s". h8pro, cam-ambarella-a12
     * and unmatched names all open AmbaMainActivity. It saves the same last-connection data as
     * launchMainActivity but sends no handler message.
     */
    public void launchAmbaActivity() {
        Intent intent = new Intent();
        if (modelName.toLowerCase().contains("h9rplus_new")
                || modelName.toLowerCase().contains("v50pro_new")
                || modelName.toLowerCase().contains("h7_black")
                || modelName.toLowerCase().contains("h5splus_new")
                || modelName.toLowerCase().contains("h6s_new")) {
            intent.setClass(context, AmbaMainWeiShiActivity.class);
        } else if (modelName.toLowerCase().contains("v8s")
                || modelName.toLowerCase().contains("h5s")
                || modelName.toLowerCase().contains("h6s")
                || modelName.toLowerCase().contains("h7pro")) {
            intent.setClass(context, AmbaMainV8SActivity.class);
        } else if (modelName.toLowerCase().contains("v3")) {
            intent.setClass(context, AmbaMainV3Activity.class);
        } else if (modelName.toLowerCase().contains("h8s")) {
            intent.setClass(context, AmbaH8SMainActivity.class);
        } else if (modelName.toLowerCase().contains("h8pro")) {
            intent.setClass(context, AmbaMainActivity.class);
        } else if (modelName.toLowerCase().contains("cam-ambarella-a12")) {
            intent.setClass(context, AmbaMainActivity.class);
        } else {
            intent.setClass(context, AmbaMainActivity.class);
        }

        PreferencesUtils.saveValue(context, "extra_config_last_model_name", product.getmProductModelName());
        PreferencesUtils.saveValue(context, "extra_config_last_SSID", product.getDeviceSSID());
        GlobalApp.getInstance().setConnected(true);
        GlobalApp.getInstance().setConnectedSsid(product.getDeviceSSID());
        GlobalApp.getInstance().setDeviceInfo(product);
        context.startActivity(intent);
    }

    /**
     * Each call builds a CameraApi and fetches the feature list anew, returning true as soon as id
     * 55342 appears; an empty list gives false.
     */
    public boolean hasSecondaryFeature() {
        CameraApi api = new CameraApi();
        boolean resultVal = false;
        List<Integer> features = api.getSupportedFeatures();
        for (int i = 0; i < features.size(); i++) {
            int id = features.get(i);
            if (id == 55342) {
                resultVal = true;
                break;
            }
        }
        return resultVal;
    }

    /**
     * Same scan as hasSecondaryFeature but for id 55340; connectCamera uses it to decide whether
     * to read the live config.
     */
    public boolean hasLiveFeature() {
        CameraApi api = new CameraApi();
        boolean resultVal = false;
        List<Integer> features = api.getSupportedFeatures();
        for (int i = 0; i < features.size(); i++) {
            int id = features.get(i);
            if (id == 55340) {
                resultVal = true;
                break;
            }
        }
        return resultVal;
    }

    /**
     * A null or empty product id is replaced by a fixed placeholder before saving, so the returned
     * id is never empty; the MAC is saved as returned.
     */
    public String saveLastConnectedId() {
        CameraApi api = new CameraApi();
        String pid = api.getProductId();
        String mac = api.getMacAddress();
        if (TextUtils.isEmpty(pid)) {
            pid = "AAAAAAAAAAA-AAAA-AAAA-AAAA-AAAAAAAAA";
        }
        PreferencesUtils.saveValue(context, "CONNECT_LAST_TIME_CONNECTED_PID", pid);
        PreferencesUtils.saveValue(context, "CONNECT_LAST_TIME_CONNECTED_MAC", mac);
        return pid;
    }

    //在后台线程断开相机连接，完成后通知 handler
    public void startLiveRefresh() {
        // Returns at once. Message 360 is sent from the worker thread whether or not a session was
        // open, and handler delivers it on its own thread; the two log lines bracket the thread
        // start.
        Log.e("ylles", "-1-----" + System.currentTimeMillis());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CameraConnector.isConnected()) {
                    CameraConnector.disconnect();
                }
                handler.sendEmptyMessage(360);
            }
        }).start();
        Log.e("ylles", "-2-----" + System.currentTimeMillis());
    }

    public DeviceInfo getProduct() {
        return this.product;
    }
}
