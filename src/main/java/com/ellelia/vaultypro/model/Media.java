package com.ellelia.vaultypro.model;

import android.net.Uri;

import java.io.File;

/**
 * One image or video. path is the original (public) path; vaultyPath is the vault file and is
 * null or empty for public media, which carry their MediaStore uri instead. mimeType is "image"
 * or "video".
 */
public class Media {
	private String path;
	private String vaultyPath;
	private String date;
	private String mimeType;
	private Uri uri;
	private boolean decrypted;
	private String decryptedPath;
	private boolean encrypted;
	private int orientation;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVaultyPath() {
		return vaultyPath;
	}

	public void setVaultyPath(String vaultyPath) {
		this.vaultyPath = vaultyPath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public boolean isDecrypted() {
		return decrypted;
	}

	public void setDecrypted(boolean decrypted) {
		this.decrypted = decrypted;
	}

	public String getDecryptedPath() {
		return decryptedPath;
	}

	public void setDecryptedPath(String decryptedPath) {
		this.decryptedPath = decryptedPath;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Private media are those with a vault file.
	 */
	public boolean getIsPrivate() {
		return vaultyPath != null && vaultyPath.length() > 0;
	}

	/**
	 * The file that holds the bytes: the vault file for private media, the original path
	 * otherwise.
	 */
	public String getFilePath() {
		return getIsPrivate() ? vaultyPath : path;
	}

	/**
	 * The last segment of the vault path.
	 */
	public String getVaultyName() {
		return new File(vaultyPath).getName();
	}
}
