/*
 * Checks that the first home-screen launch starts help for the folder list page. The help text
 * then steps through four strings before the screen finishes. Later launches start no help.
 */
package com.ellelia.vaultypro;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpActivityTest extends VaultTestCase {

	@Test
	public void firstLoadOpensHelpWhosePagesContinueToTheEnd() {
		Robolectric.buildActivity(FoldListActivity.class).setup();
		Intent open = nextStarted(HelpActivity.class);
		assertEquals("fold_list_page", open.getStringExtra("page"));

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
		TextView text = (TextView) help.findViewById(R.id.help_textview);
		Button next = (Button) help.findViewById(R.id.help_continue);
		// Expected text after each click: the button reads continue on the first three pages and
		// ok on the last, whose click finishes the screen.
		int[] pages = { R.string.help_1, R.string.help_2, R.string.help_3, R.string.help_5 };
		for (int i = 0; i < pages.length; i++) {
			assertEquals(help.getString(pages[i]), text.getText().toString());
			assertEquals(help.getString(i < 3 ? R.string.setting_help_continue : R.string.setting_help_ok), next.getText().toString());
			assertFalse(help.isFinishing());
			next.performClick();
		}
		assertTrue(help.isFinishing());
	}

	@Test
	public void laterLoadsOpenNoHelp() {
		Robolectric.buildActivity(FoldListActivity.class).setup();
		nextStarted(HelpActivity.class);
		// The second launch in the same test starts no help, so the first-load state persists
		// between launches.
		Robolectric.buildActivity(FoldListActivity.class).setup();
		assertNull(nextStarted(HelpActivity.class));
	}
}
