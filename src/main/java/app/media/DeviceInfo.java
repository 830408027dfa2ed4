/*
 * ORM row for a paired device, keyed by SSID. It holds the device's password, name, type, sync and
 * soft-delete flags, owning username and product details. DatabaseManager queries it by column
 * name, and some column names differ from the field names: SEC is stored as deviceSEC, UserName as
 * username.
 */
package app.media;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DEVICEINFO")
public class DeviceInfo {

	/**
	 * Flag values for hasSYNC and hasDelete, where 1 means set and 0 means clear. The device
	 * finders return only rows with hasDelete equal to 0.
	 */
	public static int HASSYNCTRUE = 1;
	public static int HASSYNCFALSE = 0;
	public static int HASDELETETRUE = 1;
	public static int HASDELETEFALSE = 0;

	/**
	 * This is the primary key, so saveOrUpdate with an SSID that is already stored overwrites that
	 * device instead of adding a new one.
	 */
	@Column(isId = true, name = "deviceSsid")
	private String deviceSSID;

	@Column(name = "devicePWD")
	private String devicePWD;

	@Column(name = "deviceName")
	private String deviceName;

	@Column(name = "deviceType")
	private int deviceType;

	@Column(name = "hasSYNC")
	private int hasSYNC;

	@Column(name = "hasDelete")
	private int hasDelete;

	@Column(name = "deviceSEC")
	private int SEC;

	@Column(name = "username")
	private String UserName;

	/**
	 * The -1 default applies only to objects built in code; rows migrated by DatabaseManager get 0
	 * instead.
	 */
	@Column(name = "mProductType")
	private int mProductType = -1;

	@Column(name = "mProductModelName")
	private String mProductModelName = "";

	@Column(name = "mFWVersion")
	private String mFWVersion = "";

	public String getDeviceName() {
		return deviceName;
	}

	public String getDevicePWD() {
		return devicePWD;
	}

	public String getDeviceSSID() {
		return deviceSSID;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getHasDelete() {
		return hasDelete;
	}

	public int getHasSYNC() {
		return hasSYNC;
	}

	public int getSEC() {
		return SEC;
	}

	public String getUserName() {
		return UserName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDevicePWD(String devicePWD) {
		this.devicePWD = devicePWD;
	}

	public void setDeviceSSID(String deviceSSID) {
		this.deviceSSID = deviceSSID;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setHasDelete(int hasDelete) {
		this.hasDelete = hasDelete;
	}

	public void setHasSYNC(int hasSYNC) {
		this.hasSYNC = hasSYNC;
	}

	public void setSEC(int sEC) {
		SEC = sEC;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getmProductType() {
		return mProductType;
	}

	public String getmProductModelName() {
		return mProductModelName;
	}

	public String getmFWVersion() {
		return mFWVersion;
	}

	public void setmProductType(int mProductType) {
		this.mProductType = mProductType;
	}

	public void setmFWVersion(String mFWVersion) {
		this.mFWVersion = mFWVersion;
	}

	public void setmProductModelName(String mProductModelName) {
		this.mProductModelName = mProductModelName;
	}
}
