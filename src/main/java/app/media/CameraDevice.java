package app.media;

/**
 * A camera product as the upgrade service describes it: name, download URL and version.
 */
public class CameraDevice {

	/**
	 * All fields stay null until set. Nothing checks their form.
	 */
	private String name;
	private String url;
	private String version;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}
}
