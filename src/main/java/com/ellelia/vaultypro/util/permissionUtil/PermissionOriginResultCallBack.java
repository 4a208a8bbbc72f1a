package com.ellelia.vaultypro.util.permissionUtil;

import java.util.List;

/**
 * The result of PermissionUtil.request as three lists: granted, refused with a rationale to show,
 * and refused for good. Every requested permission is in exactly one list.
 */
public interface PermissionOriginResultCallBack {
	void onResult(List<PermissionInfo> grantedList, List<PermissionInfo> rationalList, List<PermissionInfo> deniedList);
}
