package app.media;

import java.util.Date;

/**
 * One comment on a Facebook live video: its Graph id, the author's id and name, the time it was
 * made and its text. The live screens write it under several setter names; MessageListAdapter reads
 * it. Two comments are the same when their Graph ids are, so repeated polls do not add one twice.
 */
public class Comment {

	private String id;
	private String message;
	private Date time;
	private String name;
	private String userId;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getText() {
		return message;
	}

	/**
	 * setCreatedTime, setCreateTime and setTime all write the same field.
	 */
	public void setCreatedTime(Date time) {
		this.time = time;
	}

	public void setCreateTime(Date time) {
		this.time = time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * setUserName, setFromName and setName all write the same field.
	 */
	public void setUserName(String name) {
		this.name = name;
	}

	public void setFromName(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthorName() {
		return name;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * setUserId and setFromId write the same field.
	 */
	public void setFromId(String userId) {
		this.userId = userId;
	}

	public String getProfileId() {
		return userId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Comment)) return false;
		// A comment without an id equals only itself, even against another comment without an id.
		return id != null && id.equals(((Comment) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: without an id the hash is 0.
		return id == null ? 0 : id.hashCode();
	}
}
