package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Stack;

public class MyApp extends Application {

	private static MyApp instance;
	// GA
	private static EasyTracker mTracker;
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	// the preferences hold their listeners weakly, so the app keeps this one
	private OnSharedPreferenceChangeListener trackingListener;

	private Stack<Activity> activities = new Stack<Activity>();
	// screens now resumed; none means the app is in the background
	private int resumedCount = 0;

	public static MyApp getInstance() {
		if (instance == null)
			instance = new MyApp();
		return instance;
	}

	@Override
	public void onCreate() {
		try {
			// Loads AsyncTask on the main thread first, so its static handler binds to the main
			// looper.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
		super.onCreate();
		initializeGa();
		// instance is only assigned after analytics setup has finished.
		instance = this;
	}

	/**
	 * Enables or disables the given activity component.
	 * 
	 * @param context
	 *            The context.
	 * @param activity
	 *            The activity to be enabled or disabled.
	 * @param enabled
	 *            Whether the activity is enabled.
	 */
	public static void setActivityEnabled(Context context,
			Class<? extends Activity> activity, boolean enabled) {
		PackageManager packageManager = context.getPackageManager();

		int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED; // android:enabled="true"
																	// android:enabled="false"
		ComponentName componentName = new ComponentName(context, activity);

		// DONT_KILL_APP keeps the process alive after the component state changes.
		packageManager.setComponentEnabledSetting(componentName, state,
				PackageManager.DONT_KILL_APP);
	}

	/* Google analytics tracking */
	private void initializeGa() {
		mTracker = EasyTracker.getInstance(getBaseContext());
		// Setup a preference change listener (below).
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(
						trackingListener = new OnSharedPreferenceChangeListener() {
							@Override
							public void onSharedPreferenceChanged(
									SharedPreferences sharedPreferences,
									String key) {
								// Only the tracking key changes the opt-out. A missing value reads
								// as false, which leaves tracking on.
								if (key.equals(TRACKING_PREF_KEY)) {
									GoogleAnalytics.getInstance(
											getApplicationContext())
											.setAppOptOut(
													sharedPreferences
															.getBoolean(key,
																	false));
								}
							}
						});
	}

	public static EasyTracker getGaTracker() {
		return mTracker;
	}

	public void sendTrackEvent(String category, String action, String label) {
		// mTracker is static and is only set once onCreate has run initializeGa. The event value
		// is left null.
		mTracker.send(MapBuilder.createEvent(category, action, label, null)
				.build());
	}

	public void addActivity(Activity act) {
		// Only activities registered here are finished by exit().
		activities.push(act);
	}

	public void removeActivity(Activity act) {
		activities.remove(act);
	}

	/* Google analytics: one screen view, named by the caller */
	public void resumeScreen(String screenName) {
		mTracker.send(MapBuilder.createAppView()
				.set(Fields.SCREEN_NAME, screenName).build());
	}

	public void resumeActivity() {
		resumedCount++;
	}

	public void pauseActivity() {
		if (resumedCount > 0)
			resumedCount--;
	}

	public boolean isAppInForeground() {
		return resumedCount > 0;
	}

	// finish all the activities and end the process
	public void exit() {
		// Pops from the top, so the most recently added activity finishes first.
		while (!activities.empty()) {
			if (activities.size() <= 0) {
				break;
			}
			Activity act = activities.pop();
			act.finish();
		}
		activities.removeAllElements();
		System.exit(0);
		Process.killProcess(Process.myPid());
	}

}
