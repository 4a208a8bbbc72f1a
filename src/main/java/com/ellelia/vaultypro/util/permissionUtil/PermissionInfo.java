package com.ellelia.vaultypro.util.permissionUtil;

/**
 * One permission of a request result, by its full name, e.g.
 * "android.permission.WRITE_EXTERNAL_STORAGE".
 */
public class PermissionInfo {
	private String name;

	public PermissionInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
