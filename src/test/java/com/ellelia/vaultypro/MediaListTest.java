/*
 * Runs the media list screen under Robolectric against a fake media store. It fills the store with
 * three files in one camera folder and one file in another folder, and points Session at the
 * camera folder. It then checks that the list shows only that folder, that the sort popup reorders
 * by date and by name, and that select-all toggles. It then switches to the grid, repeats
 * select-all once choose mode is on, and switches back. The test reads and writes static Session
 * state and uses the VaultTestCase helpers mediaStore, waitFor and nextStarted.
 */
package com.ellelia.vaultypro;

import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MediaListTest extends VaultTestCase {

	@Test
	public void folderMediaSortSelectAllAndSwitchBetweenListAndGrid() throws Exception {
		String dir = SD + "/DCIM/Camera";
		// The three dates are 2021 for b, 2020 for c and 2019 for a. So newest-first order is b,
		// c, a, while name order is a, b, c, and a date sort and a name sort give different lists.
		mediaStore.add(false, dir + "/b.jpg", new GregorianCalendar(2021, 0, 1).getTimeInMillis());
		mediaStore.add(false, dir + "/c.jpg", new GregorianCalendar(2020, 0, 1).getTimeInMillis());
		mediaStore.add(true, dir + "/a.mp4", new GregorianCalendar(2019, 0, 1).getTimeInMillis());
		// This file lies outside the session folder, so the expected row count is 3, not 4.
		mediaStore.add(false, SD + "/Pictures/other.jpg", 0L);
		Session.current_public_media_dir_path = dir;

		final MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.lv_medias);
		// Rows load asynchronously, so the count is polled until the three folder files appear.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3));
		assertEquals(Arrays.asList("a.mp4", "b.jpg", "c.jpg"), names(rows));

		list.findViewById(R.id.btn_sort).performClick();
		// The sort choices are in a popup window reached through the activity's window field, not
		// in the activity layout.
		list.window.getContentView().findViewById(R.id.sort_by_date).performClick();
		assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.mp4"), names(rows)); // newest first
		list.findViewById(R.id.btn_sort).performClick();
		list.window.getContentView().findViewById(R.id.sort_by_name).performClick();
		assertEquals(Arrays.asList("a.mp4", "b.jpg", "c.jpg"), names(rows));

		list.findViewById(R.id.btn_selectall).performClick();
		// Selected items are reported as adapter positions, so all three rows give 0, 1, 2; a
		// second click on the same button clears the selection.
		assertEquals(Arrays.asList(0, 1, 2), list.getChoosenItems());
		list.findViewById(R.id.btn_selectall).performClick();
		assertTrue(list.getChoosenItems().isEmpty());

		list.findViewById(R.id.btn_grid).performClick();
		// Switching to the grid finishes the list. Robolectric does not launch the started
		// activity, so the grid is built by hand next.
		assertTrue(list.isFinishing());
		assertNotNull(nextStarted(MediaGridActivity.class));
		final MediaGridActivity grid = Robolectric.buildActivity(MediaGridActivity.class).setup().get();
		final GridView cells = (GridView) grid.findViewById(R.id.gv_medias);
		assertTrue(waitFor(() -> cells.getAdapter().getCount() == 3));
		grid.findViewById(R.id.btn_selectall_grid).performClick();
		assertNull(grid.getChoosenItems()); // no choose mode: nothing to select
		// Ticking cb_can_choose turns on choose mode, after which select-all works as it does in
		// the list.
		grid.findViewById(R.id.cb_can_choose).performClick();
		grid.findViewById(R.id.btn_selectall_grid).performClick();
		assertEquals(Arrays.asList(0, 1, 2), grid.getChoosenItems());
		grid.findViewById(R.id.btn_selectall_grid).performClick();
		assertTrue(grid.getChoosenItems().isEmpty());

		grid.findViewById(R.id.btn_list).performClick();
		assertTrue(grid.isFinishing());
		assertNotNull(nextStarted(MediaListActivity.class));
	}

	/**
	 * Reads file names in adapter order, so the result reflects the current sort. Every adapter
	 * item must be a Media for the cast to succeed.
	 */
	private static java.util.List<String> names(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = new File(((Media) adapter.getItem(i)).getPath()).getName();
		return Arrays.asList(names);
	}
}
