package com.ellelia.vaultypro.util.permissionUtil;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to a callback. The activities do not
 * forward onRequestPermissionsResult, so each request goes through a headless fragment added to
 * the activity, which receives the result itself. Android answers one request at a time, so
 * requests wait in a queue. Permissions already granted are not asked again; below API 23 all
 * are granted at install.
 */
public class PermissionUtil {
	private static final String TAG_FRAGMENT = "PermissionUtil";
	private static final String KEY_PERMISSIONS = "permissions";
	private static PermissionUtil instance;

	private LinkedList<Request> mWaiting = new LinkedList<Request>();
	private Request mCurrent;
	private PermissionFragment mFragment;

	private static class Request {
		Activity activity;
		String[] permissions;
		PermissionOriginResultCallBack callBack;
	}

	public static synchronized PermissionUtil getInstance() {
		if (instance == null) {
			instance = new PermissionUtil();
		}
		return instance;
	}

	public void request(Activity activity, String[] permissions, final PermissionResultCallBack callBack) {
		request(activity, permissions, new PermissionOriginResultCallBack() {
			@Override
			public void onResult(List<PermissionInfo> grantedList, List<PermissionInfo> rationalList, List<PermissionInfo> deniedList) {
				if (rationalList.isEmpty() && deniedList.isEmpty()) {
					callBack.onPermissionGranted();
					return;
				}
				if (!grantedList.isEmpty()) {
					callBack.onPermissionGranted(toNames(grantedList));
				}
				if (!rationalList.isEmpty()) {
					callBack.onRationalShow(toNames(rationalList));
				}
				if (!deniedList.isEmpty()) {
					callBack.onPermissionDenied(toNames(deniedList));
				}
			}
		});
	}

	public void request(Activity activity, String[] permissions, PermissionOriginResultCallBack callBack) {
		Request request = new Request();
		request.activity = activity;
		request.permissions = permissions;
		request.callBack = callBack;
		mWaiting.add(request);
		if (mCurrent == null) {
			next();
		}
	}

	/**
	 * Starts the first waiting request whose activity is still alive. A request with nothing left
	 * to ask is answered at once.
	 */
	private void next() {
		while ((mCurrent = mWaiting.poll()) != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				finishCurrent();
				return;
			}
			Activity activity = mCurrent.activity;
			if (activity.isFinishing() || activity.isDestroyed()) {
				continue;
			}
			ArrayList<String> toAsk = new ArrayList<String>();
			for (String permission : mCurrent.permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					toAsk.add(permission);
				}
			}
			if (toAsk.isEmpty()) {
				finishCurrent();
				return;
			}
			Bundle args = new Bundle();
			args.putStringArray(KEY_PERMISSIONS, toAsk.toArray(new String[toAsk.size()]));
			mFragment = new PermissionFragment();
			mFragment.setArguments(args);
			activity.getFragmentManager().beginTransaction().add(mFragment, TAG_FRAGMENT).commitAllowingStateLoss();
			return;
		}
	}

	/**
	 * Sorts the permissions of the current request into granted, rational and denied, reports
	 * them and moves on to the next request, unless the callback has already started one.
	 */
	private void finishCurrent() {
		Request request = mCurrent;
		mCurrent = null;
		mFragment = null;
		List<PermissionInfo> grantedList = new ArrayList<PermissionInfo>();
		List<PermissionInfo> rationalList = new ArrayList<PermissionInfo>();
		List<PermissionInfo> deniedList = new ArrayList<PermissionInfo>();
		for (String permission : request.permissions) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| request.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				grantedList.add(new PermissionInfo(permission));
			} else if (request.activity.shouldShowRequestPermissionRationale(permission)) {
				rationalList.add(new PermissionInfo(permission));
			} else {
				deniedList.add(new PermissionInfo(permission));
			}
		}
		request.callBack.onResult(grantedList, rationalList, deniedList);
		if (mCurrent == null) {
			next();
		}
	}

	private void onFragmentResult(PermissionFragment fragment) {
		if (fragment == mFragment) {
			finishCurrent();
		}
	}

	/**
	 * The activity went away before the user answered: the request is dropped.
	 */
	private void onFragmentDestroy(PermissionFragment fragment) {
		if (fragment == mFragment) {
			mCurrent = null;
			mFragment = null;
			next();
		}
	}

	private static String[] toNames(List<PermissionInfo> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getName();
		}
		return names;
	}

	/**
	 * Asks for the permissions in its arguments once it is attached, and removes itself when the
	 * answer comes.
	 */
	public static class PermissionFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), 1);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			PermissionUtil.getInstance().onFragmentResult(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			PermissionUtil.getInstance().onFragmentDestroy(this);
		}
	}
}
