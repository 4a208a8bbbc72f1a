package com.ellelia.vaultypro.util.permissionUtil;

/**
 * The result of PermissionUtil.request by outcome. When every permission is granted only
 * onPermissionGranted() is called; otherwise each non-empty group is reported by its own method.
 */
public interface PermissionResultCallBack {
	/**
	 * Every requested permission is granted.
	 */
	void onPermissionGranted();

	/**
	 * The permissions granted when some others were not.
	 */
	void onPermissionGranted(String... permissions);

	/**
	 * Refused for good: the system no longer asks the user for them.
	 */
	void onPermissionDenied(String... permissions);

	/**
	 * Refused, and the system advises explaining why they are needed before asking again.
	 */
	void onRationalShow(String... permissions);
}
