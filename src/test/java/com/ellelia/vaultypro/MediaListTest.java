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
		System.out.println("DBG 1 " + System.currentTimeMillis());
		mediaStore.add(false, dir + "/b.jpg", new GregorianCalendar(2021, 0, 1).getTimeInMillis());
		System.out.println("DBG 2 " + System.currentTimeMillis());
		mediaStore.add(false, dir + "/c.jpg", new GregorianCalendar(2020, 0, 1).getTimeInMillis());
		System.out.println("DBG 3 " + System.currentTimeMillis());
		mediaStore.add(true, dir + "/a.mp4", new GregorianCalendar(2019, 0, 1).getTimeInMillis());
		System.out.println("DBG 4 " + System.currentTimeMillis());
		mediaStore.add(false, SD + "/Pictures/other.jpg", 0L);
		System.out.println("DBG 5 " + System.currentTimeMillis());
		Session.current_public_media_dir_path = dir;
		System.out.println("DBG 6 " + System.currentTimeMillis());

		final MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
		System.out.println("DBG 7 " + System.currentTimeMillis());
		final ListView rows = (ListView) list.findViewById(R.id.lv_medias);
		System.out.println("DBG 8 " + System.currentTimeMillis());
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3));
		System.out.println("DBG 9 " + System.currentTimeMillis());
		assertEquals(Arrays.asList("a.mp4", "b.jpg", "c.jpg"), names(rows));
		System.out.println("DBG 10 " + System.currentTimeMillis());

		list.findViewById(R.id.btn_sort).performClick();
		System.out.println("DBG 11 " + System.currentTimeMillis());
		list.window.getContentView().findViewById(R.id.sort_by_date).performClick();
		System.out.println("DBG 12 " + System.currentTimeMillis());
		assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.mp4"), names(rows)); // newest first
		list.findViewById(R.id.btn_sort).performClick();
		System.out.println("DBG 13 " + System.currentTimeMillis());
		list.window.getContentView().findViewById(R.id.sort_by_name).performClick();
		System.out.println("DBG 14 " + System.currentTimeMillis());
		assertEquals(Arrays.asList("a.mp4", "b.jpg", "c.jpg"), names(rows));
		System.out.println("DBG 15 " + System.currentTimeMillis());

		list.findViewById(R.id.btn_selectall).performClick();
		System.out.println("DBG 16 " + System.currentTimeMillis());
		assertEquals(Arrays.asList(0, 1, 2), list.getChoosenItems());
		System.out.println("DBG 17 " + System.currentTimeMillis());
		list.findViewById(R.id.btn_selectall).performClick();
		System.out.println("DBG 18 " + System.currentTimeMillis());
		assertTrue(list.getChoosenItems().isEmpty());
		System.out.println("DBG 19 " + System.currentTimeMillis());

		list.findViewById(R.id.btn_grid).performClick();
		System.out.println("DBG 20 " + System.currentTimeMillis());
		assertTrue(list.isFinishing());
		System.out.println("DBG 21 " + System.currentTimeMillis());
		assertNotNull(nextStarted(MediaGridActivity.class));
		System.out.println("DBG 22 " + System.currentTimeMillis());
		final MediaGridActivity grid = Robolectric.buildActivity(MediaGridActivity.class).setup().get();
		System.out.println("DBG 23 " + System.currentTimeMillis());
		final GridView cells = (GridView) grid.findViewById(R.id.gv_medias);
		System.out.println("DBG 24 " + System.currentTimeMillis());
		assertTrue(waitFor(() -> cells.getAdapter().getCount() == 3));
		System.out.println("DBG 25 " + System.currentTimeMillis());
		grid.findViewById(R.id.btn_selectall_grid).performClick();
		System.out.println("DBG 26 " + System.currentTimeMillis());
		assertNull(grid.getChoosenItems()); // no choose mode: nothing to select
		grid.findViewById(R.id.cb_can_choose).performClick();
		System.out.println("DBG 27 " + System.currentTimeMillis());
		grid.findViewById(R.id.btn_selectall_grid).performClick();
		System.out.println("DBG 28 " + System.currentTimeMillis());
		assertEquals(Arrays.asList(0, 1, 2), grid.getChoosenItems());
		System.out.println("DBG 29 " + System.currentTimeMillis());
		grid.findViewById(R.id.btn_selectall_grid).performClick();
		System.out.println("DBG 30 " + System.currentTimeMillis());
		assertTrue(grid.getChoosenItems().isEmpty());
		System.out.println("DBG 31 " + System.currentTimeMillis());

		grid.findViewById(R.id.btn_list).performClick();
		System.out.println("DBG 32 " + System.currentTimeMillis());
		assertTrue(grid.isFinishing());
		System.out.println("DBG 33 " + System.currentTimeMillis());
		assertNotNull(nextStarted(MediaListActivity.class));
		System.out.println("DBG 34 " + System.currentTimeMillis());
	}

	private static java.util.List<String> names(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		System.out.println("DBG 35 " + System.currentTimeMillis());
		String[] names = new String[adapter.getCount()];
		System.out.println("DBG 36 " + System.currentTimeMillis());
		for (int i = 0; i < names.length; i++)
			names[i] = new File(((Media) adapter.getItem(i)).getPath()).getName();
		System.out.println("DBG 37 " + System.currentTimeMillis());
		return Arrays.asList(names);
//		System.out.println("DBG 38 " + System.currentTimeMillis());
	}
}
