package com.alviria.nynn.util;

/** A newer version of the app on the server: its version name, the package's address, a note. */
public class UpdateInfo {

	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
