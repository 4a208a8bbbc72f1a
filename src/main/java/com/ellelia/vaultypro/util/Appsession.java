/*
 * Keeps two static lists of Activity objects, a managed list and a home list, so code can finish
 * groups of screens at once. Adding skips duplicates. Finishing does not remove entries, so the
 * managed list shrinks only through removeActivityFromManager or clearAllActivity, and the home
 * list never shrinks. All state is static, so the singleton from getInstance shares it with every
 * static call.
 */
package com.ellelia.vaultypro.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to control all activities
 * 
 */
public class Appsession {

	private static Appsession instance;
	private static List<Activity> activityManagerList = new ArrayList<Activity>();
	private static List<Activity> activityHomeList = new ArrayList<Activity>();

	public static synchronized Appsession getInstance() {
		if (instance == null) {
			instance = new Appsession();
		}
		return instance;
	}

	public static void addActivityToManager(Activity activity) {
		if (!activityManagerList.contains(activity)) {
			activityManagerList.add(activity);
		}
	}

	public static void removeActivityFromManager(Activity activity) {
		if (activityManagerList.contains(activity)) {
			activityManagerList.remove(activity);
		}
	}

	public static int size() {
		if (activityManagerList != null) {
			return activityManagerList.size();
		} else {
			return 0;
		}
	}

	public static Activity getAcitivity() {
		// Returns the oldest activity still in the managed list; throws IndexOutOfBoundsException
		// when the list is empty, so check size() first.
		return activityManagerList.get(0);
	}
	
	public static void clearAllActivity() {
		activityManagerList.clear();
	}

	/**
	 * clearOtherActivity
	 * 
	 * @category clear other activities,but not include ${activity}
	 */
	public static void clearOtherActivity(Activity activity) {
		for (Activity eachActivity : activityManagerList) {
			if (eachActivity != null && eachActivity != activity) {
				eachActivity.finish();
			}
		}
	}
	/**
	 * clearHomeActivity
	 * 
	 * @category clear  activities in HomeList
	 */
	public static void clearHomeActivity() {
		for (Activity eachActivity : activityHomeList) {
			if (eachActivity != null) {
				eachActivity.finish();
			}
		}
	}
	
	public static void addActivityToHome(Activity activity) {
		if (!activityHomeList.contains(activity)) {
			activityHomeList.add(activity);
		}
	}
}
