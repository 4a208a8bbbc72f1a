/*
 * Builds and caches two static in-memory lists of media grouped by folder. The public list comes
 * from the device's MediaStore images and videos. The private list comes from rows of a "resource"
 * table in an SQLite database. Each list is rebuilt only while its dirty flag is true; each search
 * clears its flag after rebuilding, so callers set the flag through the setters to force the next
 * search to re-read. migrateMedias copies rows from an old database into a new one, and
 * scanUnlistedMedias removes rows whose files are gone and adds rows under a lost-and-found path
 * for vault files that no row lists.
 */
package com.ellelia.vaultypro.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.FormatUtils;
import com.ellelia.vaultypro.util.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataSet {
	/**
	 * Folders filled by searchPublicFiles, in order of first appearance; each holds the Media
	 * whose path has that folder as its parent.
	 */
	private static List<Folder> mPublicFoldList = new ArrayList<Folder>();
	private static List<Folder> mPrivateFoldList = new ArrayList<Folder>();

	/**
	 * Both flags start true, so the first search call on each list does a full read.
	 */
	private static boolean isPublicFoldListDirty = true;
	private static boolean isPrivateFoldListDirty = true;

	/**
	 * Returns at once unless the public flag is dirty; otherwise it clears the list and appends
	 * images, then videos, each queried newest DATE_TAKEN first. Within a folder, images therefore
	 * come before videos. Example: "/sdcard/DCIM/Camera/a.jpg" goes to folder path
	 * "/sdcard/DCIM/Camera", named "Camera".
	 */
	public static void searchPublicFiles(ContentResolver cr) {

		if (!isPublicFoldListDirty) {
			return;
		}

		getPublicFoldList().clear();

		String[] columns = new String[] { MediaStore.MediaColumns.DATA,

		MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Images.Media.DATE_TAKEN };

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " desc");

		// A null or empty cursor is only closed and adds nothing for this media type.
		if (cursor != null && cursor.getCount() > 0) {
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Log.i("publicmedia", cursor.getString(0) + " " + cursor.getString(1) + " "
						+ cursor.getString(2) + " " + cursor.getString(3));
				try {
					// index >= 1 needs a slash past position 0, so a path with no slash, or only a
					// leading one like "/a.jpg", is skipped.
					int index = cursor.getString(0).lastIndexOf("/");

					if (index >= 1) {
						String folderPath = cursor.getString(0).substring(0, index);

						// The folder lookup ignores case, so paths differing only in case share
						// one Folder.
						Folder folder = getPublicFolder(folderPath);
						if (folder == null) {
							folder = new Folder();
							folder.path = folderPath;
							folder.name = folderPath.substring(folderPath.lastIndexOf("/") + 1);
							folder.medias = new ArrayList<Media>();
							getPublicFoldList().add(folder);

						}

						Media media = new Media();
						media.setPath(cursor.getString(0));
						// The content URI is the collection URI with the row's _ID appended as a
						// path segment.
						media.setUri(Uri.withAppendedPath(contentUri, cursor.getString(1)));
						try {
							// Column 3 is parsed as milliseconds; a null or non-numeric value
							// throws and falls back to the current time.
							media.setDate(FormatUtils.millisToDateString(Long.parseLong(cursor
									.getString(3))));
						} catch (Exception e) {
							media.setDate(FormatUtils.millisToDateString(System.currentTimeMillis()));

						}
						media.setMimeType("image");

						folder.medias.add(media);

					}

				} catch (Exception e) {
					// A failing row, such as one with a null DATA path, is logged and skipped, and
					// the loop goes on to the next row.
					e.printStackTrace();
					LogManager.definedLog(LogManager.getTrace(e));
				}
				cursor.moveToNext();
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		columns = new String[] { MediaStore.MediaColumns.DATA,

		MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Images.Media.DATE_TAKEN };

		cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " desc");

		if (cursor != null && cursor.getCount() > 0) {
			Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Log.i("publicmedia", cursor.getString(0) + " " + cursor.getString(1) + " "
						+ cursor.getString(2) + " " + cursor.getString(3));
				try {
					int index = cursor.getString(0).lastIndexOf("/");

					if (index >= 1) {
						String folderPath = cursor.getString(0).substring(0, index);

						Folder folder = getPublicFolder(folderPath);
						if (folder == null) {
							folder = new Folder();
							folder.path = folderPath;
							folder.name = folderPath.substring(folderPath.lastIndexOf("/") + 1);
							folder.medias = new ArrayList<Media>();
							getPublicFoldList().add(folder);

						}

						Media media = new Media();
						media.setPath(cursor.getString(0));
						media.setUri(Uri.withAppendedPath(contentUri, cursor.getString(1)));
						try {
							media.setDate(FormatUtils.millisToDateString(Long.parseLong(cursor
									.getString(3))));
						} catch (Exception e) {
							media.setDate(FormatUtils.millisToDateString(System.currentTimeMillis()));

						}
						// Videos join the folders created in the image pass when their parent path
						// matches.
						media.setMimeType("video");

						folder.medias.add(media);

					}

				} catch (Exception e) {
					e.printStackTrace();
					LogManager.definedLog(LogManager.getTrace(e));
				}
				cursor.moveToNext();
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		// The flag is cleared only after both passes, so an exception escaping before here leaves
		// it dirty and the next call retries.
		isPublicFoldListDirty = false;

		LogManager.definedLog("Total Public Medias = " + getMediaAmount(getPublicFoldList()));

	}

	/**
	 * Groups rows of "resource" by the parent of original_media_path, in table order with no sort.
	 * Each Media keeps the vault path, date text and mime type exactly as stored.
	 */
	public static void searchPrivateFiles(final SQLiteDatabase db) {

		if (!isPrivateFoldListDirty) {
			return;
		}

		getPrivateFoldList().clear();

		Cursor c = db.query("resource", new String[] {
				"original_media_path", "vaulty_media_path",
				"vaulty_media_date", "media_mime_type" }, null, null,
				null, null, null);

		Log.i("searchPrivateFiles", "" + c.getCount());

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String path = c.getString(0);

				// Uses the same index >= 1 rule as the public search, but with no per-row catch,
				// so a row with a null path throws out of the method and leaves the flag dirty.
				int index = path.lastIndexOf("/");

				if (index >= 1) {
					String folderPath = path.substring(0, index);

					Folder folder = getPrivateFolder(folderPath);
					if (folder == null) {
						folder = new Folder();
						folder.path = folderPath;
						folder.name = folderPath.substring(folderPath.lastIndexOf("/") + 1);
						folder.medias = new ArrayList<Media>();
						getPrivateFoldList().add(folder);
					}

					Media media = new Media();
					media.setPath(path);
					media.setVaultyPath(c.getString(1));
					Log.i("pathaabbbssttttt", c.getString(1));
					media.setDate(c.getString(2));
					media.setMimeType(c.getString(3));

					folder.medias.add(media);

				}
				c.moveToNext();
			}

		}

		if (c != null) {
			c.close();
		}

		isPrivateFoldListDirty = false;

		LogManager.definedLog("Total Private Medias = " + getMediaAmount(getPrivateFoldList()));

	}

	/**
	 * Adds up medias sizes, skipping null folders and null lists; an empty list gives 0.
	 */
	public static int getMediaAmount(List<Folder> folders) {
		int result = 0;
		for (Folder folder : folders) {
			if (folder != null && folder.medias != null) {
				result += folder.medias.size();
			}
		}

		return result;

	}

	/**
	 * Copies the media records of the old database whose files exist under the new path into the new
	 * database, and removes records of missing files from the old database.
	 */
	public static int migrateMedias(SQLiteDatabase dbManager, SQLiteDatabase oldDbManager,
			String oldMediasPath, String newMediasPath) {

		// Any null argument returns 0 and touches neither database.
		if (dbManager == null || oldDbManager == null || oldMediasPath == null || newMediasPath == null) {
			return 0;
		}

		int result = 0, lost = 0;

		Cursor c = oldDbManager.query("resource", new String[] {
				"vaulty_media_path",
				"original_media_path",
				"vaulty_media_date",
				"media_mime_type",
		}, null, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String vaultyPath = c.getString(0);
				// Every literal occurrence of oldMediasPath is replaced, e.g. "/old/v/x.dat" with
				// "/old/v" → "/new/v" gives "/new/v/x.dat".
				String newVaultyPath = vaultyPath.replace(oldMediasPath, newMediasPath);
				String originalPath = c.getString(1);
				String vaultyDate = c.getString(2);
				String vaultyType = c.getString(3);

				// If the file is missing at the new location, the row is deleted from the old
				// database by its old path and counted as lost. Otherwise it is inserted only when
				// the lookup in the new database returns zero or less.
				if (!new File(newVaultyPath).exists()) {
					DBUtil.deleteMediaFromDB(oldDbManager, vaultyPath);
					lost++;
				} else if (DBUtil.selectMediaByVaultyPath(newVaultyPath, dbManager) <= 0) {
					Media media = new Media();
					media.setVaultyPath(newVaultyPath);
					media.setPath(originalPath);
					media.setDate(vaultyDate);
					media.setMimeType(vaultyType);

					result++;
					DBUtil.insertMediaToDB(dbManager, media);
				}
				c.moveToNext();
			}
			c.close();
		} else if (c != null) {
			c.close();
		}

		// The return value counts only inserted rows; lost rows are reported separately through
		// the tracking event and the log.
		if (lost > 0) {
			MyApp.getInstance().sendTrackEvent("progress_statistic", "back_progress", "Migrating Files Lost");
			LogManager.definedLog(lost + " files lost after migration!");
		}

		return result;
	}

	/**
	 * Scan unlisted medias
	 * 
	 * Add new scanned medias to lost and found
	 * 
	 * remove lost medias
	 */
	public static int scanUnlistedMedias(SQLiteDatabase dbManager) {
		// Returns how many lost-and-found rows were inserted. The check against existing rows
		// differs by branch: a non-empty table uses a name map, while an empty table is checked
		// against the private list.
		int result = 0, lost = 0;

		Cursor c = dbManager.query("resource", new String[] {
				"vaulty_media_path",
		}, null, null, null, null, null);

		// Rows whose files are missing are deleted and counted as lost. Surviving files are keyed
		// by bare file name, so a file in either vault folder with a listed name counts as listed.
		if (c != null && c.getCount() > 0) {
			HashMap<String, Boolean> listedMap = new HashMap<String, Boolean>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String vaultyPath = c.getString(0);
				File file = new File(vaultyPath);
				if (!file.exists()) {
					DBUtil.deleteMediaFromDB(dbManager, vaultyPath);
					lost++;
				} else {
					listedMap.put(file.getName(), true);
				}

				c.moveToNext();
			}
			c.close();

			// The folder is created if absent so listFiles has a directory to read.
			File folder = new File(CommonConstants.VAULTYPRO_IMAGE_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			File[] files = folder.listFiles();
			for (File file : files) {
				if (file.isDirectory() || listedMap.containsKey(file.getName())) {
					continue;
				}

				Media media = new Media();
				// Example: vault file "abc.dat" gets the path LOST_AND_FOUND_PATH + "/abc.jpg",
				// with the current time as its date.
				String originalName = getOriginalMediaName(file.getName(), "image");
				media.setPath(CommonConstants.LOST_AND_FOUND_PATH + "/" + originalName);
				media.setDate(FormatUtils.millisToDateString(System.currentTimeMillis()));
				media.setVaultyPath(CommonConstants.VAULTYPRO_IMAGE_PATH + "/" + file.getName());
				media.setMimeType("image");

				result++;
				DBUtil.insertMediaToDB(dbManager, media);

			}

			folder = new File(CommonConstants.VAULTYPRO_VIDEO_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			files = folder.listFiles();
			for (File file : files) {
				if (file.isDirectory() || listedMap.containsKey(file.getName())) {
					continue;
				}

				Media media = new Media();
				String originalName = getOriginalMediaName(file.getName(), "video");
				media.setPath(CommonConstants.LOST_AND_FOUND_PATH + "/" + originalName);
				media.setDate(FormatUtils.millisToDateString(System.currentTimeMillis()));
				media.setVaultyPath(CommonConstants.VAULTYPRO_VIDEO_PATH + "/" + file.getName());
				media.setMimeType("video");

				result++;
				DBUtil.insertMediaToDB(dbManager, media);

			}

		} else {
			// When the table is empty or unreadable, the private list from searchPrivateFiles is
			// checked instead. That call returns early when the flag is clean, so the cached list
			// is used.
			if (c != null) {
				c.close();
			}
			searchPrivateFiles(dbManager);
			File folder = new File(CommonConstants.VAULTYPRO_IMAGE_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			File[] files = folder.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					continue;
				}

				boolean notFound = true;
				outloop: for (Folder f : mPrivateFoldList) {
					for (Media m : f.medias) {
						// This is a substring test that stops at the first match, so "a.dat" also
						// matches a vault path ending in "ba.dat".
						if (m.getVaultyPath().contains(file.getName())) {
							notFound = false;
							break outloop;
						}
					}
				}

				if (notFound) {
					Media media = new Media();
					String originalName = getOriginalMediaName(file.getName(), "image");
					media.setPath(CommonConstants.LOST_AND_FOUND_PATH + "/" + originalName);
					media.setDate(FormatUtils.millisToDateString(System.currentTimeMillis()));
					media.setVaultyPath(CommonConstants.VAULTYPRO_IMAGE_PATH + "/" + file.getName());
					media.setMimeType("image");

					result++;
					DBUtil.insertMediaToDB(dbManager, media);
				}
			}

			folder = new File(CommonConstants.VAULTYPRO_VIDEO_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			files = folder.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					continue;
				}

				boolean notFound = true;
				outloop: for (Folder f : mPrivateFoldList) {
					for (Media m : f.medias) {
						if (m.getVaultyPath().contains(file.getName())) {
							notFound = false;
							break outloop;
						}
					}
				}

				if (notFound) {
					Media media = new Media();
					String originalName = getOriginalMediaName(file.getName(), "video");
					media.setPath(CommonConstants.LOST_AND_FOUND_PATH + "/" + originalName);
					media.setDate(FormatUtils.millisToDateString(System.currentTimeMillis()));
					media.setVaultyPath(CommonConstants.VAULTYPRO_VIDEO_PATH + "/" + file.getName());
					media.setMimeType("video");

					result++;
					DBUtil.insertMediaToDB(dbManager, media);
				}
			}
		}

		// The lost count comes only from the non-empty-table branch and is reported the same way
		// as in migrateMedias.
		if (lost > 0) {
			MyApp.getInstance().sendTrackEvent("progress_statistic", "back_progress", "Scaning Files Lost");
			LogManager.definedLog(lost + " files lost after migration!");
		}

		return result;

	}

	/**
	 * Keeps the name up to its first dot and adds ".jpg" for "image" (any case), otherwise ".mp4".
	 * For example, "abc.enc.dat" becomes "abc.jpg". A name with no dot makes substring throw.
	 */
	public static String getOriginalMediaName(String vaultyName, String type) {
		if ("image".equalsIgnoreCase(type)) {
			return vaultyName.substring(0, vaultyName.indexOf("."))
					+ ".jpg";
		} else {
			return vaultyName.substring(0, vaultyName.indexOf("."))
					+ ".mp4";
		}
	}

	/**
	 * Returns the first folder whose path matches ignoring case, or null; it never triggers a
	 * search.
	 */
	public static Folder getPublicFolder(String folderPath) {
		for (Folder folder : getPublicFoldList()) {
			if (folder.path.equalsIgnoreCase(folderPath)) {
				return folder;
			}
		}

		return null;
	}

	public static Folder getPrivateFolder(String folderPath) {
		for (Folder folder : getPrivateFoldList()) {
			if (folder.path.equalsIgnoreCase(folderPath)) {
				return folder;
			}
		}

		return null;
	}

	public DataSet() {

	}

	/**
	 * The list is recreated if the field is null, so callers never get null.
	 */
	public static List<Folder> getPublicFoldList() {
		if (mPublicFoldList == null) {
			mPublicFoldList = new ArrayList<Folder>();
		}
		return mPublicFoldList;
	}

	public static List<Folder> getPrivateFoldList() {
		if (mPrivateFoldList == null) {
			mPrivateFoldList = new ArrayList<Folder>();
		}
		return mPrivateFoldList;
	}

	/**
	 * Same sum as getMediaAmount on the public list, but a null Folder entry would throw here.
	 */
	public static int getPublicMediasNumber() {
		int result = 0;
		for (Folder folder : getPublicFoldList()) {
			if (folder.medias != null) {
				result += folder.medias.size();
			}
		}

		return result;
	}

	public static int getPrivateMediasNumber() {
		int result = 0;
		for (Folder folder : getPrivateFoldList()) {
			if (folder.medias != null) {
				result += folder.medias.size();
			}
		}

		return result;
	}

	public static boolean isPublicFoldListDirty() {
		return isPublicFoldListDirty;
	}

	/**
	 * Setting true makes the next searchPublicFiles rebuild; setting false keeps the cached list
	 * even after media changes.
	 */
	public static void setPublicFoldListDirty(boolean isPublicFoldListDirty) {
		DataSet.isPublicFoldListDirty = isPublicFoldListDirty;
	}

	public static boolean isPrivateFoldListDirty() {
		return isPrivateFoldListDirty;
	}

	/**
	 * Setting true makes the next searchPrivateFiles rebuild from the database; scanUnlistedMedias
	 * relies on this when its table is empty.
	 */
	public static void setPrivateFoldListDirty(boolean isPrivateFoldListDirty) {
		DataSet.isPrivateFoldListDirty = isPrivateFoldListDirty;
	}

}
