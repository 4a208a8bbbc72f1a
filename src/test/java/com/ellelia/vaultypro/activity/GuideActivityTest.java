/*
 * Checks the first-run guide screen: the continue button walks its five pages and finishes the
 * screen on the last, and skip finishes it at once.
 */
package com.ellelia.vaultypro.activity;

import android.widget.Button;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

public class GuideActivityTest extends VaultTestCase {

	private GuideActivity guide() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Runs the work the screen posted while starting before the tests read its pages.
		ShadowLooper.idleMainLooper();
		return guide;
	}

	@Test
	public void continueWalksThePagesAndFinishesOnTheLast() {
		GuideActivity guide = guide();
		Button next = (Button) guide.findViewById(R.id.guide_continue);
		assertEquals(5, guide.mPager.getAdapter().getCount());
		assertEquals(5, guide.mIndicator.getChildCount());
		TextView title = (TextView) guide.mPager.getChildAt(0).findViewById(R.id.guide_title);
		assertEquals(guide.getString(R.string.guide_title_1), title.getText().toString());

		// Four clicks move from page 0 to page 4, the last, where the button turns into OK.
		for (int page = 1; page < 5; page++) {
			next.performClick();
			assertEquals(page, guide.mPager.getCurrentItem());
		}
		assertEquals(guide.getString(R.string.ok), next.getText().toString());
		assertFalse(guide.isFinishing());
		next.performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void skipFinishesOnTheFirstPage() {
		GuideActivity guide = guide();
		assertEquals(guide.getString(R.string.guide_continue), ((Button) guide.findViewById(R.id.guide_continue)).getText().toString());
		guide.findViewById(R.id.guide_skip).performClick();
		// Skip finishes on page 0 while the button still reads continue.
		assertTrue(guide.isFinishing());
	}
}
