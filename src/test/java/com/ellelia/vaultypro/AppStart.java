/*
 * The launch activity is resolved through the package manager, so the output follows whatever the
 * manifest declares rather than a fixed class. setup() and an idle main looper let create, start,
 * resume and posted work finish before anything is printed.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the tests): starts the activity that the manifest's MAIN/LAUNCHER filter
 * names, as a launcher does, and prints the texts its first screen shows.
 */
public class AppStart extends VaultTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		// Takes the first match. If the manifest declares no launcher activity, get(0) throws
		// IndexOutOfBoundsException.
		String name = launchers.get(0).activityInfo.name;
		launch.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
		// Runs work posted to the main thread during start-up, so views filled in by that work
		// appear in the printout.
		ShadowLooper.idleMainLooper();
		System.out.println("Started " + name + " (" + app.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView());
		// Drains every intent the activity started, in order, until getNextStartedActivity returns
		// null.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
			System.out.println("It opens " + next.getComponent().getClassName() + " on top");
	}

	private static void print(View view) {
		// A hidden view is skipped along with all of its children, so only what is on screen is
		// printed.
		if (!view.isShown())
			return;
		// Text views with empty text are left out, which keeps blank labels from printing empty
		// lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
