/*
 * Holds the signed-in account as a row of the USERINFO table through xUtils annotations. Each
 * field is one column named in its @Column, and the int id is the primary key.
 */
package app.media;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The signed-in account, kept in one row of the USERINFO table.
 */
@Table(name = "USERINFO")
public class UserInfo {

	/**
	 * isId makes this the key the database layer finds and replaces the row by.
	 */
	@Column(isId = true, name = "id")
	private int id;

	@Column(name = "address")
	private String address;

	@Column(name = "fullName")
	private String fullName;

	@Column(name = "useEmail")
	private String useEmail;

	@Column(name = "phoneNumber")
	private String phoneNumber;

	@Column(name = "username")
	private String username;

	@Column(name = "password")
	private String password;

	@Column(name = "mName")
	private String mName;

	/**
	 * The field is named unique but its column is uniqueInfo, so queries by column must use
	 * uniqueInfo.
	 */
	@Column(name = "uniqueInfo")
	private String unique;

	@Column(name = "sessionID")
	private String sessionID;

	/**
	 * The column name is spelled as the field is; renaming it would no longer match rows already
	 * stored under this name.
	 */
	@Column(name = "seesionTime")
	private String seesionTime;

	@Column(name = "nickname")
	private String nickname;

	@Column(name = "uid")
	private String uid;

	@Column(name = "type")
	private String type;

	@Column(name = "iconUrl")
	private String iconUrl;

	/**
	 * Only username, sessionID, type and iconUrl have getters; the other values are written here
	 * and reach the table through the annotated fields.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setUseEmail(String useEmail) {
		this.useEmail = useEmail;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSeesionTime(String seesionTime) {
		this.seesionTime = seesionTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
