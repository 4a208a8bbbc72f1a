/*
 * Stands in for the device's media provider. add builds a row from the MediaStore columns and
 * passes it to insert, which tags it with an increasing id and with its kind taken from the URI.
 * query and delete both select rows through matching: a URI without an id selects every row of its
 * kind, and a URI with an id selects only that row. The public rows list lets tests check what the
 * app removed.
 */
package com.ellelia.vaultypro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The "media" provider that a device has: rows of images and videos the tests put in, queried and deleted by URI. */
public class TestMediaStore extends ContentProvider {
	public final List<ContentValues> rows = new ArrayList<ContentValues>();
	private long nextId = 1;

	public static TestMediaStore install() {
		return Robolectric.setupContentProvider(TestMediaStore.class, "media");
	}

	/** Adds a row for a file at path; returns its content URI. */
	public Uri add(boolean video, String path, long dateTaken) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, path);
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		v.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		// DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so 1000L becomes 1.
		v.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000);
		return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static String kind(Uri uri) {
		// Segment 1 is video for video URIs and images for image URIs; insert stores it as the
		// row's kind.
		return uri.getPathSegments().get(1);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> found = matching(uri);
		if (projection == null)
			projection = found.isEmpty() ? new String[] { MediaStore.MediaColumns._ID } : found.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : found) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	private List<ContentValues> matching(Uri uri) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			// Collection URIs have three path segments; an appended id makes four, and then only
			// the row whose _ID string equals the last segment matches.
			if (row.getAsString("kind").equals(kind(uri))
					&& (uri.getPathSegments().size() < 4 || row.getAsString(MediaStore.MediaColumns._ID).equals(uri.getLastPathSegment())))
				found.add(row);
		}
		return found;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = nextId++;
		// Ids are stored as strings, since matching compares them with the URI's last segment as
		// strings.
		row.put(MediaStore.MediaColumns._ID, String.valueOf(id));
		row.put("kind", kind(uri));
		rows.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<ContentValues> found = matching(uri);
		rows.removeAll(found);
		return found.size();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
