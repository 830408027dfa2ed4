/*
 * Switches on a phone Wi‑Fi hotspot for an H9 camera, sends the camera the hotspot name and key,
 * then finds the camera on that network over UDP. onResume waits 500 ms and picks a path by
 * Android version: startHotspot on older versions, a write-settings check on the middle range, or
 * a dialog where the user enters the credentials on newer ones. Each path ends by starting a
 * broadcast thread and a receive thread that share the finished flag. When the camera answers, the
 * receiver stores its address in deviceIp and GlobalApp.deviceIp, hides the progress dialog and
 * shows the start button. The start button then opens the live view or passes the credentials to
 * FlowController.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

import app.flow.FlowController;
import app.flow.LogUtils;

import app.media.DeviceInfo;

import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;

import org.json.JSONException;
import org.json.JSONObject;

/*
* H9S model,we need to connect AP by app
 */
public class H9sAPConnectActivity extends Activity {

	private Button	startButton;
	private ImageButton	closeButton;
	private TextView statusText;
	private ProgressDialog progressDialog;
	/**
	 * Set once the hotspot is up or the dialog path has started the UDP threads; onResume checks
	 * it so that coming back from a settings screen doesn't run setup again.
	 */
	private boolean apStarted = false;
	Handler handler = new Handler();
	/**
	 * Shared stop flag for both UDP loops; the close button sets it, and so does the receiver on a
	 * valid reply.
	 */
	boolean finished = false;
	DatagramSocket broadcastSocket;
	DatagramSocket receiveSocket;
	/**
	 * Re-read from a system property on every send, falling back to a built-in default address.
	 */
	String broadcastAddress;
	WifiPasswordDialog passwordDialog;
	/**
	 * Address the camera's reply came from; readArpTable also overwrites it.
	 */
	private String deviceIp ;
	WifiManager wifiManager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492896);
		statusText = (TextView)findViewById(2131296339);
		statusText.setVisibility(View.GONE);
		closeButton = (ImageButton)findViewById(2131296809);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the flag before finish lets both UDP threads leave their loops at their
				// next check.
				finished = true;
				finish();//close this Activity
			}
		});
		startButton = (Button)findViewById(R.id.start);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The literal "productName" is never empty, so only the "h9" test on the connected model
				// decides.
				if(!TextUtils.isEmpty("productName") && GlobalApp.getInstance().mModelName
						.toLowerCase().contains("h9")){
					// Models containing "v2" skip FlowController and only need the address found
					// over UDP.
					if(GlobalApp.getInstance().mModelName.toLowerCase().contains("v2")){
						//v2 devices go straight to the live view
						GlobalApp.deviceIp = deviceIp;
						Intent intent = new Intent(H9sAPConnectActivity.this,MainForLiveH9xActivity.class);
						startActivity(intent);
						H9sAPConnectActivity.this.finish();
					}else{
						// Any other h9 model gets the stored hotspot credentials handed to
						// FlowController before this screen closes.
						connectToDevice();
						H9sAPConnectActivity.this.finish();
					}
				}
				
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(2131689858));
		progressDialog.setCanceledOnTouchOutside(false);
		// Back is swallowed so the waiting dialog can't be dismissed while the threads are still
		// looking for the camera.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 if(keyCode == KeyEvent.KEYCODE_BACK){
					 return true;
				 }
				return false;
			}
		});
	}
	
	/**
	 * On M and later without write-settings rights, opens the system screen to grant them and
	 * returns; apStarted is still false, so the next onResume tries again.
	 */
	private void checkWriteSettings(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    if (!Settings.System.canWrite(this)) {  
		        Uri packageURI = Uri.parse("package:" + this.getPackageName());  
		        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageURI);  
		        startActivity(intent);
		        }else
		        	startHotspot();
	    }else
		{startHotspot();}
		
	}
	/**
	 * Builds the device description from the credentials last stored in GlobalApp, so startHotspot
	 * or the password dialog must have set them first.
	 */
	private void connectToDevice(){
		DeviceInfo device = new DeviceInfo();
		device.setDeviceType(3);
		device.setDeviceSSID(GlobalApp.androidApgName);
    	device.setDevicePWD(GlobalApp.defaultWifiPassword);
    	FlowController controller = new FlowController(this);
    	controller.setAutoSetup(true);
	    // Connects with the last hotspot credentials stored in GlobalApp and the IP address the
	    // camera's reply came from.
	    controller.connectWithCredential(device, deviceIp);
    	GlobalApp.deviceIp = deviceIp;
		
	}
	
	@SuppressLint("WifiManagerLeak")
	private void startHotspot(){
    	// Stores fixed credentials in GlobalApp and sends them to the camera as "name|password";
    	// if that call fails the method returns with no dialog or message.
    	GlobalApp.androidApgName = "AndroidAPG";
    	GlobalApp.defaultWifiPassword = "12345609";
      	boolean isOk = new CameraApi().sendApCredentials(GlobalApp.androidApgName+"|"+GlobalApp.defaultWifiPassword);
      	if(!isOk) return;
      	if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		// Polls CameraConnector.isConnected up to 15 times, 200 ms apart (about 3 s at most), then
		// moves on whether or not a connection was seen.
		new Thread(new Runnable() {
			@Override
			public void run() {
		int count = 15;
		boolean connectS = false;
		while(!connectS && count>0){
			try {
				connectS = CameraConnector.isConnected();
				count--;
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}		
		}
				// The WifiManager work is posted back to the activity's handler so it runs on the
				// main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
      	wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(false);
        // WPA-PSK config that allows both TKIP and CCMP for group and pairwise ciphers.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = GlobalApp.androidApgName;
        wifiConfig.preSharedKey = GlobalApp.defaultWifiPassword;
        wifiConfig.hiddenSSID = false;
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        Method method;
        try {
            // setWifiApEnabled is looked up by reflection; a missing method, a refused call or a
            // false result all end in the same failure toast.
            method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            boolean enabled = (Boolean) method.invoke(wifiManager, wifiConfig, true);
            if(enabled){
            	apStarted = true;
                // The UDP threads start only after the hotspot reports it is enabled.
                broadcastAddress = System.getProperty("hotspot.broadcast.host", "192.168.43.255");
            new UdpBroadcastThread().start();
            new UdpReceiveThread().start();
            }
            else{
                Toast.makeText(H9sAPConnectActivity.this, 2131689832
                , Toast.LENGTH_LONG).show();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(H9sAPConnectActivity.this, 2131689832
            , Toast.LENGTH_LONG).show();
        }
					}
				});
			}
		}).start();
    }
	
	/**
	 * Splits each line of /proc/net/arp on runs of spaces and keeps the first field of any line
	 * with at least four fields. The header line also splits into that many fields, so its first
	 * word is added as well. deviceIp ends as the value from the last such line.
	 */
	private ArrayList<String> readArpTable(){
		ArrayList<String> deviceArrayList = new ArrayList<String>();
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
			    String[] arp = line.split(" +");
			    if ((arp != null) && (4 <= arp.length)) {
			    	deviceIp = arp[0];
			    	GlobalApp.deviceIp = deviceIp;
			        deviceArrayList.add(deviceIp);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceArrayList;
	}
	 /**
	  * Once a second sends a small JSON message to the broadcast address and port (system
	  * property, default 4960) until finished is set; an error in one round is logged and the loop
	  * goes on.
	  */
	 private class UdpBroadcastThread extends Thread {
		 @Override
		 public void run() {
	     	try {
	     		// If the socket can't be made the thread ends without sending anything.
	     		broadcastSocket = new DatagramSocket();
	     		broadcastSocket.setBroadcast(true);
	     	} catch (SocketException e) {
	     		e.printStackTrace();
	     		return;
	     	}
	     	while(!finished){
	     		try {
		         	JSONObject msg = new JSONObject();
		         	msg.put("msg", "Ez iCam friends");
		         	msg.put("code", 1234);
		          	byte[] data =msg.toString().getBytes(); 
		         	broadcastAddress = System.getProperty("hotspot.broadcast.host", "192.168.43.255");
		         	InetAddress address = InetAddress.getByName(broadcastAddress);
					DatagramPacket packet = new DatagramPacket(data, data.length,
					        address, Integer.getInteger("hotspot.broadcast.port", 4960));
					broadcastSocket.send(packet);
					Thread.sleep(1000);
	             } catch (Exception e) {
	                 e.printStackTrace();
	             }
	     		
	     	}
	     	broadcastSocket.close();
		 }
	 }
	 
	 /**
	  * Listens on the port from a system property (default 4960), reusing one 1024-byte packet for
	  * every receive.
	  */
	 private class UdpReceiveThread extends Thread {
		 @Override
		 public void run() {
	     	DatagramPacket datagramPacket;
	     	try {
	     		receiveSocket = new DatagramSocket(Integer.getInteger("hotspot.listen.port", 4960));
	     		byte[] byte_data = new byte[1024];
	     		datagramPacket = new  DatagramPacket(byte_data, byte_data.length);
	     	} catch (SocketException e) {
	     		e.printStackTrace();
	     		return;
	     	}
	 	    while(!finished){
	 	    	try {
					receiveSocket.receive(datagramPacket);
					// Offset and length limit the string to the bytes of this packet, not the
					// whole buffer.
					String receiveData = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
		        	LogUtils.logError(">>>receiveData"+receiveData.length());
		        	// A reply that isn't JSON throws JSONException, which is logged, and listening
		        	// goes on.
		        	JSONObject json =  new JSONObject(receiveData);
		        	String deviceId = "";
		        	if (json.has("udid")) {
		        		deviceId = json.getString("udid");
		            }
		        	String productName = "";
		        	if (json.has("modelName")) {
		        		productName = json.getString("modelName");
		            }
		        	String secret = "";
		        	if (json.has("secret")) {
		        		secret = json.getString("secret");
		            }
		        	// A packet without both modelName and secret, such as the broadcast message
		        	// this class sends, is ignored.
		        	if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(secret) ){
		        		handler.post(new Runnable() {//if  has return confirm infomation,then dismiss progressDialog
						
						@Override
						public void run() {
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							GlobalApp.debugEnabled = true;
							startButton.setVisibility(View.VISIBLE);
						}
					});
		        		// The camera's address is the one its reply came from; once finished is set
		        		// both loops stop.
		        		deviceIp = datagramPacket.getAddress().getHostAddress();
		        		GlobalApp.deviceIp = deviceIp;
		        		finished = true;
		        		}
	 	           Thread.sleep(1000);
	            } catch (IOException e) {
	             e.printStackTrace();
	            } catch (InterruptedException e) {
	                 e.printStackTrace();
	            } catch (JSONException e) {
	             	e.printStackTrace();
	            }
	 	    }
	     	receiveSocket.close();
		   
		 }
	 }
	 /**
	  * Lets the user type the hotspot name and key; showPasswordDialog uses it on newer Android
	  * versions, where the hotspot is not switched on through reflection.
	  */
	 class WifiPasswordDialog  extends Dialog {
		 Button confirmButton,cancelButton;
		 EditText ssidInput ,passwordInput ;

		public WifiPasswordDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(2131493003);
			ssidInput = (EditText)findViewById(2131296600);
			passwordInput = (EditText)findViewById(2131296603);
			confirmButton = (Button)findViewById(2131296606);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String androidApgName = ssidInput.getText().toString();
					String defaultWifiPassword = passwordInput.getText().toString();
					// Needs a non-empty name and a key of at least 8 characters. Example:
					// "abc1234" has 7, so the toast shows and the dialog stays open.
					if(TextUtils.isEmpty(androidApgName) || TextUtils.isEmpty(defaultWifiPassword)
							|| defaultWifiPassword.length()<8){
						Toast.makeText(H9sAPConnectActivity.this, 2131689860
						, Toast.LENGTH_LONG).show();
						return;
					}
					boolean isOk = new CameraApi().sendApCredentials(androidApgName+"|"+defaultWifiPassword);
					if(isOk){

						if(!progressDialog.isShowing()){
							progressDialog.show();
						}
						// Same poll as in startHotspot, but it runs in the click handler itself,
						// with up to 15 tries 200 ms apart.
						int count = 15;
						boolean connectS = false;
						while(!connectS && count>0){
							try {
								connectS = CameraConnector.isConnected();
								count--;
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}		
						}
						// This path doesn't switch the hotspot on itself. It opens the system
						// settings, saves the typed credentials, and starts the UDP threads at
						// once, and those keep broadcasting until a camera answers.
						openWifiSettings();
						GlobalApp.androidApgName  = androidApgName;
						GlobalApp.defaultWifiPassword  = defaultWifiPassword;
						passwordDialog.dismiss();
						apStarted = true;
		                broadcastAddress = System.getProperty("hotspot.broadcast.host", "192.168.43.255");
		            	new UdpBroadcastThread().start();
		            	new UdpReceiveThread().start();
		            	if(!progressDialog.isShowing()){
							progressDialog.show();
						}

					}else{
						// If the camera doesn't accept the credentials, both the dialog and the
						// activity close.
						Toast.makeText(H9sAPConnectActivity.this, 2131689859, Toast.LENGTH_LONG).show();
						passwordDialog.dismiss();
						finish();
					}
				}
			});
			cancelButton = (Button)findViewById(2131296599);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					finish();
				}
			});
		}
	 }
	 
	/**
	 * Opens the general Settings screen rather than a specific Wi‑Fi page.
	 */
	private void openWifiSettings(){
		 Intent intent = new Intent(Settings.ACTION_SETTINGS);
         startActivity(intent);
	}
	
	/**
	 * Back and outside touches are ignored, so the dialog only closes through its confirm or
	 * cancel buttons.
	 */
	private void showPasswordDialog(){
		passwordDialog = new WifiPasswordDialog(this);
		passwordDialog.setCanceledOnTouchOutside(false);
		passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 if(keyCode == KeyEvent.KEYCODE_BACK){
					 return true;
				 }
				return false;
			}
		});
		passwordDialog.show();
	}
	@Override
	protected void onResume() {
        // Runs after a 500 ms delay on every resume while apStarted is false. Example: API 24 goes
        // to the permission check; API 25 (N_MR1) and later show the password dialog.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!apStarted){
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
						startHotspot();
					}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <Build.VERSION_CODES.N_MR1){
						int result = checkSelfPermission(Manifest.permission.WRITE_SETTINGS);
						if (result == PackageManager.PERMISSION_GRANTED) {
							startHotspot();
						}else{
							checkWriteSettings();
						}
					}else{
						showPasswordDialog();
					}	
				}	
			}
        },500);
		super.onResume();
	}

}
