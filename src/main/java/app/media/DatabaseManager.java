/*
 * Wraps one xUtils database holding device, media, filter, user, head photo and launch records.
 * Each DbException becomes a printed stack trace plus a null, false or empty result. The
 * constructor opens the database and registers the upgrade steps; every other method except
 * migrateDeviceTable goes through the static database handle, which all instances share. The two
 * device finders return only rows whose hasDelete is HASDELETEFALSE, which is how
 * deleteOrHideDevice hides a device without removing it. The replace-style saves delete a whole
 * table before writing, with no transaction around the pair.
 */
package app.media;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.DbManager.DaoConfig;
import org.xutils.DbManager.DbUpgradeListener;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DatabaseManager {

	private DaoConfig daoConfig;

	/**
	 * Because this is static, a later constructor call replaces the handle for every instance. It
	 * stays null if the open fails.
	 */
	private static DbManager database;

	private final String dbName = "SportDV.db";

	/**
	 * Raising this runs onUpgrade on existing installs, with their stored version passed as
	 * oldVersion.
	 */
	private final int dbVersion = 5;

	public DatabaseManager() {
		daoConfig = new DaoConfig().setDbName(dbName).setDbVersion(dbVersion)
				.setDbUpgradeListener(new DbUpgradeListener() {

					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
						// The listener runs while getDb is still opening, so the static handle is
						// set here for dropOldTables to use.
						if (oldVersion < 4) {
							database = db;
							DatabaseManager.this.dropOldTables();
						}
						// This keys on the target version only, so the migration runs on any
						// upgrade that ends at 5, whether it starts from 1 or from 4.
						if (newVersion == 5) {
							DatabaseManager.this.migrateDeviceTable(db);
						}
					}

				});
		try {
			database = x.getDb(daoConfig);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean saveDevice(DeviceInfo deviceInfo) {
		boolean isSuccess = true;
		try {
			database.saveOrUpdate(deviceInfo);
		} catch (DbException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	public void saveMedia(MediaInfo mediaInfo) {
		try {
			database.save(mediaInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllMedia() {
		try {
			database.delete(MediaInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private static final String MESSAGE_TABLE = "com_dravivia_icam_sportdv_app_Data_Messages";

	private static final String MESSAGEINFO_TABLE = "com_dravivia_icam_sportdv_app_Data_MessageInfo";

	/**
	 * Both drops share one try block, so a failure on the first drop skips the second.
	 */
	public void dropOldTables() {
		try {

			StringBuilder messageSb = new StringBuilder();
			messageSb.append("DROP TABLE ").append(MESSAGE_TABLE);

			StringBuilder messageInfoSb = new StringBuilder();
			messageInfoSb.append("DROP TABLE ").append(MESSAGEINFO_TABLE);

			database.execNonQuery(messageSb.toString());
			database.execNonQuery(messageInfoSb.toString());

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When needdelete is true the row is removed. When false the row stays, but hasDelete is set
	 * and hasSYNC cleared, and only those two columns are written; the device then drops out of
	 * both device finders while its other stored columns are untouched.
	 */
	public boolean deleteOrHideDevice(DeviceInfo deviceInfo, boolean needdelete) {
		boolean isSuccess = true;
		try {
			if (needdelete) {
				database.delete(deviceInfo);
			} else {
				deviceInfo.setHasDelete(DeviceInfo.HASDELETETRUE);
				deviceInfo.setHasSYNC(DeviceInfo.HASSYNCFALSE);
				database.update(deviceInfo, "hasDelete", "hasSYNC");
			}
		} catch (DbException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Returns the first ad whose mParentType equals mType, or null when none matches or the query
	 * fails.
	 */
	public AdBean findAdBean(String mType) {
		AdBean list = null;
		try {
			list = database.selector(AdBean.class).where("mParentType", "=", mType)
					.findFirst();
		} catch (DbException e) {
			e.printStackTrace();

		}
		return list;
	}

	public List<MediaInfo> findAllMedia() {
		List<MediaInfo> list = null;
		try {
			list = database.findAll(MediaInfo.class);

		} catch (DbException e) {
			e.printStackTrace();

		}
		return list;
	}

	/**
	 * A leading quote causes every quote character to be removed, so "Cam01" with surrounding
	 * quotes becomes Cam01 before it is compared with deviceSsid. The method returns null if the
	 * query fails.
	 */
	public List<DeviceInfo> findDevicesBySsid(String currentSsid) {
		List<DeviceInfo> list = null;
		try {

			if (currentSsid.startsWith("\"")) {
				currentSsid = currentSsid.replace("\"", "");
			}

			list = database.selector(DeviceInfo.class).where("deviceSsid", "=", currentSsid)
					.and("hasDelete", "=", DeviceInfo.HASDELETEFALSE).findAll();

		} catch (DbException e) {
			e.printStackTrace();

		}
		return list;
	}

	public List<DeviceInfo> findDevicesByUser(String mUsername) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		try {
            // Null and empty usernames both select devices stored with an empty username. If the
            // query fails, the initial empty list is returned.
            if (TextUtils.isEmpty(mUsername)) {
                list = database.selector(DeviceInfo.class).where("username", "=", "").and("hasDelete", "=", DeviceInfo.HASDELETEFALSE).findAll();
            } else {
                list = database.selector(DeviceInfo.class).where("username", "=", mUsername).and("hasDelete", "=", DeviceInfo.HASDELETEFALSE).findAll();
            }
        } catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public HeadPhotoInfo findHeadPhotoInfo() {
		HeadPhotoInfo headPhotoInfo = null;
		try {

			headPhotoInfo = database.findFirst(HeadPhotoInfo.class);

		} catch (DbException e) {
			e.printStackTrace();

		}
		return headPhotoInfo;
	}

	public LaunchInfo findLaunchInfo() {
		LaunchInfo launchInfo = null;
		try {
			launchInfo = database.findFirst(LaunchInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return launchInfo;
	}

	/**
	 * Each row overwrites the same object, so the last row wins. An empty table gives a fresh
	 * UserInfo with nothing set, and a query failure gives null.
	 */
	public UserInfo loadUserInfo() {
		UserInfo userInfo = new UserInfo();

		try {
			Cursor cursor = database.execQuery("select * from USERINFO");
			while (cursor.moveToNext()) {
				userInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));

				userInfo.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));

				userInfo.setUseEmail(cursor.getString(cursor.getColumnIndex("useEmail")));

				userInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));

				userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));

				userInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));

				userInfo.setmName(cursor.getString(cursor.getColumnIndex("mName")));

				userInfo.setUnique(cursor.getString(cursor.getColumnIndex("uniqueInfo")));

				userInfo.setSessionID(cursor.getString(cursor.getColumnIndex("sessionID")));

				userInfo.setSeesionTime(cursor.getString(cursor.getColumnIndex("seesionTime")));

				userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));

				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));

				userInfo.setType(cursor.getString(cursor.getColumnIndex("type")));

				userInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
			}
		} catch (DbException e) {
			userInfo = null;
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Never returns null: a failed query or a null result becomes an empty list.
	 */
	public List<FilterInfo> findAllFilters() {
		List<FilterInfo> list = null;
		try {
			list = database.findAll(FilterInfo.class);

		} catch (DbException e) {
			e.printStackTrace();

		}
		if(list == null){
			list = new ArrayList<FilterInfo>();
		}
		return list;
	}

	/**
	 * Clears every device row, hidden ones included, then saves the given list.
	 */
	public boolean replaceDevices(List<DeviceInfo> deviceInfos) {
		try {
			database.delete(DeviceInfo.class);
			database.save(deviceInfos);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps at most one head photo row by deleting all rows before saving. If the save fails, the
	 * old row is already gone and false is returned.
	 */
	public boolean saveHeadPhotoInfo(HeadPhotoInfo headPhotoInfo) {
		boolean isSuccess = true;
		try {
			database.delete(HeadPhotoInfo.class);
			database.save(headPhotoInfo);
		} catch (DbException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Does the same single-row replace as saveHeadPhotoInfo, for the user row that loadUserInfo
	 * reads back.
	 */
	public boolean saveUserInfo(UserInfo userInfo) {
		boolean isSuccess = true;
		try {
			database.delete(UserInfo.class);
			database.save(userInfo);
		} catch (DbException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * saveOrUpdate keys on mRule, so two filters with the same rule collapse into one row. Returns
	 * true only when every write succeeds; a failure midway leaves the earlier filters saved. An
	 * empty list simply empties the table.
	 */
	public boolean saveFilters(List<FilterInfo> list) {
		boolean isSuccess = false;
		try {
			database.delete(FilterInfo.class);
			for (int i = 0; i < list.size(); i++) {
				database.saveOrUpdate(list.get(i));
			}
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Copies every DEVICEINFO row into memory, drops the table, and writes the rows back through
	 * the current DeviceInfo mapping, filling the newer columns with fixed values. It reads
	 * through the db passed in, since during an upgrade the static handle may not be assigned yet.
	 */
	public void migrateDeviceTable(DbManager db) {
		try {
			Cursor cursor = db.execQuery("select * from DEVICEINFO");
			List<DeviceInfo> benfenList = new ArrayList<DeviceInfo>();
			while (cursor.moveToNext()) {

				DeviceInfo currentInfo = new DeviceInfo();
				currentInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
				currentInfo.setDevicePWD(cursor.getString(cursor.getColumnIndex("devicePWD")));
				currentInfo.setDeviceSSID(cursor.getString(cursor.getColumnIndex("deviceSsid")));
				currentInfo.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
				currentInfo.setHasDelete(cursor.getInt(cursor.getColumnIndex("hasDelete")));
				currentInfo.setHasSYNC(cursor.getInt(cursor.getColumnIndex("hasSYNC")));
				currentInfo.setSEC(cursor.getInt(cursor.getColumnIndex("deviceSEC")));
				currentInfo.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				// Migrated rows get 0 and empty strings here rather than DeviceInfo's field
				// defaults, so their product type is 0, not -1.
				currentInfo.setmProductType(0);
				currentInfo.setmFWVersion("");
				currentInfo.setmProductModelName("");

				benfenList.add(currentInfo);
			}
			// All rows are held in benfenList before the drop. An exception during write-back ends
			// the loop, so only the rows saved up to that point remain.
			db.dropTable(DeviceInfo.class);
			for (int i = 0; i < benfenList.size(); i++) {
				db.saveOrUpdate(benfenList.get(i));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives every device with an empty username, hidden ones included, the given user's name,
	 * writing only the username column. Returns true even when no such device exists; a failure
	 * partway leaves the earlier devices updated.
	 */
	public boolean updateUsername(UserInfo userInfo) {

		boolean isSuccess = false;
		try {

			List<DeviceInfo> deviceInfos = database.selector(DeviceInfo.class)
					.where("username", "=", "").findAll();
			if(deviceInfos != null && deviceInfos.size() > 0){
				// 先更新了内存里面 device的username
				for (int i = 0; i < deviceInfos.size(); i++) {
					DeviceInfo deviceInfo = deviceInfos.get(i);
					deviceInfo.setUserName(userInfo.getUsername());
				}

				for (int i = 0; i < deviceInfos.size(); i++) {
					DeviceInfo deviceInfo = deviceInfos.get(i);
					database.update(deviceInfo,"username");
				}
			}
			isSuccess = true;

		} catch (DbException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

}
