package com.ellelia.vaultypro.model;

import android.net.Uri;

/**
 * A photo or video taken with the system camera: its file name, file path and MediaStore uri.
 */
public class Capture {
	private String name;
	private String path;
	private Uri uri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
