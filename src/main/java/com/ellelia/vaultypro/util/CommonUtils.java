/*
 * Moves media between the public gallery and the app's private vault folders, and keeps two SQLite
 * databases in step with the vault files: the app database and a backup database file under the
 * vault path. hideMedia copies a gallery file to a timestamped vault path, checks that the copy
 * has the original's length, records it in both databases and may delete the original.
 * restoreOriginalMedia copies it back out, then removes both records, the vault file and its
 * thumbnail. updatePrivateMediaToDBs reconciles both databases with the files actually present,
 * while getFullImage, rotateMedia and fixMistakeEncryption read, rewrite or re-encrypt vault
 * files. saveSharedMedia, hideMedia and restoreOriginalMedia first mark DataSet's public and
 * private folder lists dirty so they are rebuilt; smaller helpers handle question strings, hex
 * conversion and file writes.
 */
package com.ellelia.vaultypro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.data.MediaEntity;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.encrypt.EncryptFileInputStream;
import com.ellelia.vaultypro.util.encrypt.FileEncryptUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Has only static members, and its one field is a constant table, so all shared state lives
 * elsewhere: DataSet's folder lists and dirty flags, Session fields, and the database handles
 * callers pass in.
 */
public class CommonUtils {

	/**
	 * 由文件的Uri获取媒体bean，供系统分享功能使用
	 * 
	 * @param activity
	 * @param sharedUri
	 * @return media
	 */
	public static Media saveSharedMedia(Activity activity, Uri sharedUri) {
		// Both folder lists are flagged before anything can fail, so they are rebuilt even when
		// this method returns null.
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		Media media = new Media();
		try {
			String type = activity.getContentResolver().getType(sharedUri);
			// A Uri whose provider reports no MIME type cannot be classified, so nothing is built
			// for it.
			if (type == null) {
				return null;
			}
			String[] projection;
			Cursor cursor;
			String mimeType;
			// Any type not starting with "image" is treated as video; both branches ask for the
			// same two columns, the file path and the capture time in milliseconds.
			if (type.startsWith("image")) {
				mimeType = "image";
				projection = new String[] { "_data",
						"datetaken" };
			} else {
				mimeType = "video";
				projection = new String[] { "_data",
						"datetaken" };
			}
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			cursor = activity.managedQuery(sharedUri, projection, null, null,
					null);
			// On an empty cursor the reads below throw; the catch logs the Uri and the method
			// returns null.
			cursor.moveToFirst();
			media.setPath(cursor.getString(0));
			media.setDate(FormatUtils.millisToDateString(cursor.getLong(1)));
			media.setUri(sharedUri);
			media.setMimeType(mimeType);
			return media;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
			LogManager.definedLog("CommonUtils.saveSharedMedia uri:"
					+ sharedUri);
		}
		return null;
	}

	/**
	 * 隐藏操作
	 * 
	 * @param activity
	 * @param db
	 * @param fileDB
	 * @param media
	 * @param helper
	 * @param deleteOriginalMedia
	 * @return null 隐藏成功，media名称 隐藏失败
	 */
	public static String hideMedia(Activity activity,
			SQLiteDatabase db, SQLiteDatabase fileDB,
			Media media, DataBaseHelper helper ,boolean deleteOriginalMedia) {
		// Flagged up front, so the lists are rebuilt whether or not the hide succeeds.
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		String targetFolder;
		// Every type other than "image" goes to the video folder, matching the split in
		// saveSharedMedia.
		if ("image".equals(media.getMimeType())) {
			targetFolder = CommonConstants.VAULTYPRO_IMAGE_PATH;
		} else {
			targetFolder = CommonConstants.VAULTYPRO_VIDEO_PATH;
		}
		File file = new File(targetFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Keeps only the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
		String fileName = media.getPath().substring(
				media.getPath().lastIndexOf("/") + 1);
		String returnStatus = null;
		Bitmap thumb = null;
		try {
			// Images are decoded from their path at about 60x60. Videos are looked up by the
			// MediaStore id in the Uri's last segment, e.g. ".../video/media/42" gives 42. A
			// non-numeric segment throws; the toast is shown and the hide goes on without a
			// thumbnail.
			if ("image".equals(media.getMimeType())) {
				thumb = FileUtils.decodeFile(media.getPath(), 60, 60);
			} else {
				thumb = ThumbnailUtils.createVideoThumbnailById(Integer
						.parseInt(media
								.getUri()
								.toString()
								.substring(
										media.getUri().toString()
												.lastIndexOf("/") + 1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
			Toast.makeText(activity.getApplicationContext(),
					R.string.wrong_url, Toast.LENGTH_SHORT).show();
		}
		// The vault name is the original name plus "--" and the current millis, e.g.
		// "a.jpg--12345", so repeated hides of files with the same name do not collide.
		String vaultyName = fileName + "--" + System.currentTimeMillis();
		media.setVaultyPath(targetFolder + "/" + vaultyName);
		// The thumbnail is stored under the vault name, which is how getFullImage and
		// restoreOriginalMedia find it later from the vault path alone.
		if (thumb != null) {
			ThumbnailUtils.saveVaultyImageThumbnail(thumb, vaultyName);
		}
		try {
			LogManager.definedLog("LockImageTask save image to private.....");
			File vaultyFile = new File(media.getVaultyPath());
			// Exceptions from the first copy are only logged; success is judged by whether the
			// vault file exists afterwards.
			try {
				FileUtils.CopyStream(new FileInputStream(new File(media
						.getPath())), new FileOutputStream(vaultyFile));
			} catch (Exception ex) {
				LogManager
						.definedLog("Hide File Operate failed first time, error:");
				LogManager.definedLog(LogManager.getTrace(ex));
			}

			// The retry appends "0" to the vault path, e.g. "a.jpg--12345" becomes
			// "a.jpg--123450". An exception from this second copy reaches the outer catch, which
			// also returns the file name.
			if (!vaultyFile.exists()) {
				LogManager
						.definedLog("Hide File Operate failed first time, trying again.....");
				media.setVaultyPath(media.getVaultyPath() + "0");
				vaultyFile = new File(media.getVaultyPath());
				FileUtils.CopyStream(
						new FileInputStream(new File(media.getPath())),
						new FileOutputStream(vaultyFile));
				if (!vaultyFile.exists()) {
					LogManager
							.definedLog("Hide File Operate failed second time, mark this operation as failed.");
					returnStatus = media.getPath().substring(
							media.getPath().lastIndexOf("/") + 1);
					return returnStatus;
				}
			}

			LogManager.definedLog("LockImageTask verifyConsistency");
			// verifyConsistency only compares existence and length, so a copy of the right size
			// passes even if its bytes differ.
			if (!verifyConsistency(vaultyFile, new File(media.getPath()))) {
				LogManager
						.definedLog("Hide File Operate failed on verification, mark this operation as failed.");
				returnStatus = media.getPath().substring(
						media.getPath().lastIndexOf("/") + 1);
				return returnStatus;
			}
			// Records go to the main database first, then to the backup. Either handle is reopened
			// when the caller's is null or closed.
			db = getDB(helper , db, activity.getApplicationContext());
			DBUtil.insertMediaToDB(db, media);
			fileDB = getFileDB(helper , fileDB);
			DBUtil.insertMediaToDB(fileDB, media);

			LogManager.definedLog("LockImageTask delete gallery image....."
					+ media.getUri());
			// The original is removed from the content provider and from disk only after the copy
			// is verified and both inserts have run.
			if (deleteOriginalMedia) {
				activity.getContentResolver().delete(media.getUri(), null, null);
				File originalFile = new File(media.getPath());
				if(originalFile.exists()){
					originalFile.delete();
				}
			}

		} catch (Exception e) {
			// Any other failure is reported the same way as a failed copy: by returning the
			// original file name instead of null.
			returnStatus = media.getPath()
					.substring(media.getPath().lastIndexOf("/") + 1);
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
		// Null means success; a non-null value is the name of the file that could not be hidden.
		return returnStatus;
	}

	/**
	 * 获取资料库数据库
	 * 
	 * @return
	 */
	private static SQLiteDatabase getDB(DataBaseHelper openHelper , SQLiteDatabase db, Context context) {
		// Returns the caller's handle when it is open; otherwise it opens a writable database
		// through a new DataBaseHelper. The caller must use the returned handle, because the
		// parameter is only a local copy.
		if (db == null || !db.isOpen()) {
			DataBaseHelper helper = new DataBaseHelper(
					context,
					DataBaseHelper.DATABASE_NAME,
					null,
					DataBaseHelper.DATABASE_VERSION);
			db = helper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * 获取备份资料库
	 * 
	 * @return
	 */
	private static SQLiteDatabase getFileDB(DataBaseHelper openHelper , SQLiteDatabase db) {
		// When the given handle is null or closed, this opens or creates the backup database file
		// in the vault folder and runs FileDataBaseHelper.Create on it. If that fails, the failure
		// is logged and the unusable handle passed in is returned.
		if (db == null || !db.isOpen()) {
			try {
				File file = FileUtils.openOrCreateFile(
						CommonConstants.VAULTYPRO_PATH,
						CommonConstants.VAULTYPRO_PATH + "/"
								+ "vaultypro_BackupDataBase.db");
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				FileDataBaseHelper.Create(db);
				return db;
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}

		}
		return db;
	}

	/**
	 * 由媒体bean组装对象 供移动 复制公共库数据使用
	 * 
	 * @param db
	 * @param fileDB
	 * @param media
	 * @param dstFold
	 * @return
	 */
	public static boolean copyMedia(SQLiteDatabase db, SQLiteDatabase fileDB,
			Media media, Folder dstFold) {
		// The vault file is duplicated first; rows are written to both databases only when
		// convertNewMedia set both paths to non-empty values.
		try {
			LogManager.definedLog("======copy media start======");
			Media rebuild = convertNewMedia(media, dstFold);

			LogManager.definedLog("convertNewMedia VaultyPath:"
					+ rebuild.getVaultyPath() + " ,path:" + rebuild.getPath());
			if (rebuild.getPath() != null && rebuild.getVaultyPath() != null
					&& !"".equals(rebuild.getPath())
					&& !"".equals(rebuild.getVaultyPath())) {
				DBUtil.insertMediaToDB(db, rebuild);
				DBUtil.insertMediaToDB(fileDB, rebuild);
			}
			LogManager.definedLog("======copy media end======");
			// convertNewMedia leaves the vault path unset when the file copy failed
			return rebuild.getVaultyPath() != null;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
		return false;
	}

	/**
	 * Builds a copy of the media for dstFold and physically duplicates its vault file in the same
	 * vault folder. Example: vault "/v/img/a.jpg--100", path "/x/a.jpg", copy at millis 200 gives
	 * vault "/v/img/a.jpg--200" and path dstFold.path + "/a.jpg". The setters run only after the
	 * copy, so on failure the returned media has no date, type or paths.
	 */
	private static Media convertNewMedia(Media media, Folder dstFold) {
		Media newMedia = new Media();

		try {
			String vaultyPath = media.getVaultyPath();
			LogManager.definedLog("Ready to convert vaultyPath: " + vaultyPath);
			String vaultyFoldPath = vaultyPath.substring(0,
					vaultyPath.lastIndexOf("/") + 1);
			String path = media.getPath();
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			String vaultNextPath = vaultyFoldPath + fileName + "--"
					+ System.currentTimeMillis();
			LogManager.definedLog("Copy File source and target: " + vaultyPath
					+ ", " + vaultNextPath);
			FileUtils.CopyStream(new FileInputStream(vaultyPath),
					new FileOutputStream(vaultNextPath));
			newMedia.setDate(media.getDate());
			newMedia.setMimeType(media.getMimeType());

			newMedia.setPath(dstFold.path + "/" + fileName);
			newMedia.setVaultyPath(vaultNextPath);
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
		return newMedia;
	}

	/**
	 * 由媒体bean组装对象 供移动 移动公共库数据使用
	 * 
	 * @param db
	 * @param fileDB
	 * @param media
	 * @param dstFold
	 * @return
	 */
	public static boolean moveMedia(SQLiteDatabase db, SQLiteDatabase fileDB,
			Media media, Folder dstFold) {
		// A move only rewrites the recorded original path to point into dstFold; the vault file
		// stays where it is.
		try {
			String path = media.getPath();

			LogManager.definedLog("Ready to move path: " + path);
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			// The caller's media object is changed in place, so it carries the new path even if
			// the database updates below throw.
			media.setPath(dstFold.path + "/" + fileName);
			LogManager.definedLog("Handler Path: " + media.getPath());
			if (media.getPath() != null && media.getVaultyPath() != null
					&& !"".equals(media.getPath())
					&& !"".equals(media.getVaultyPath())) {
				DBUtil.updateMediaToDb(db, media);
				DBUtil.updateMediaToDb(fileDB, media);
			}
			// Returns true even when the path check skipped the updates; false only comes from an
			// exception.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
		return false;
	}

	/**
	 * 检查备份及还原文件完整性
	 * 
	 * @param toCheckFile
	 * @param originalfile
	 * @return
	 */
	public static boolean verifyConsistency(File toCheckFile,
			File originalfile) {
		// True only when both files exist and have equal lengths; the content is not compared, so
		// two empty files also match.
		boolean result = false;
		if (toCheckFile.exists() && originalfile.exists()) {
			if (toCheckFile.length() == originalfile.length()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 查询已加密的资料 清理不存在资料
	 * 
	 * @param db
	 * @return
	 */
	public static HashMap<String, Integer> findExistingMedias(SQLiteDatabase db) {
		// Maps the vault file name, not its full path, to the row's _id. Files in different
		// folders with the same name therefore share a key, and the later row wins.
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		Cursor cursor = null;
		try {
			cursor = db.query("resource",
					new String[] { "_id",
							"vaulty_media_path" }, null, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int id = cursor.getInt(0);
						String vpath = cursor.getString(1);
						File file = new File(vpath);
						// Rows whose vault file is gone are deleted while iterating, so the map
						// and the table end up listing only files that exist.
						if (!file.exists()) {
							DBUtil.deleteMediaFromDB(db, vpath);
						} else {
							ids.put(file.getName(), id);
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			// On an error the map built so far is returned.
			LogManager.definedLog(LogManager.getTrace(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	/**
	 * 查找一个文件夹下文件并更新db数据
	 * 
	 * @param db
	 * @param fileDB
	 * @param listDB_Vpath
	 * @param listFile
	 * @param protectedFolder
	 * @param media_mime_type
	 */
	private static void updatePrivateMediaToDBsSpecific(SQLiteDatabase db,
			SQLiteDatabase fileDB, HashMap<String, Integer> listDB_Vpath,
			HashMap<String, Integer> listFile, String protectedFolder,
			String media_mime_type) {
		// For each plain file in the folder, its name is looked up in the key sets of both
		// databases, and the file is handled by whether it appears in neither, in one, or in both.
		try {
			File file = new File(protectedFolder);
			if (!file.exists()) {
				file.mkdirs();
			}
			// listFiles returns null when the folder cannot be listed; the resulting exception is
			// caught below and the folder is skipped.
			for (File tfile : file.listFiles()) {
				if (!tfile.isDirectory()) {
					Media media = null;
					boolean isInLISTfile = listFile.containsKey(tfile.getName());
					boolean isInDb = listDB_Vpath.containsKey(tfile.getName());
					// A file unknown to both databases is recorded as new in both. Its original
					// path goes under LOST_AND_FOUND_PATH with a name from
					// DataSet.getOriginalMediaName, and it is dated now.
					if (isInLISTfile == false && isInDb == false) {
						media = new Media();
						media.setPath(CommonConstants.LOST_AND_FOUND_PATH
								+ "/"
								+ DataSet.getOriginalMediaName(tfile.getName(),
										media_mime_type));
						media.setDate(FormatUtils
								.millisToDateString(System.currentTimeMillis()));
						media.setVaultyPath(protectedFolder + "/"
								+ tfile.getName());
						media.setMimeType(media_mime_type);
						DBUtil.insertMediaToDB(db, media);
						DBUtil.insertMediaToDB(fileDB, media);
					} else if ((isInLISTfile == true && isInDb == false)
							|| (isInLISTfile == false && isInDb == true)) {

						// When only one database knows the file, its row is read from that
						// database and inserted into the other. A failure here is logged and the
						// loop moves on to the next file.
						SQLiteDatabase havedb = isInLISTfile ? fileDB : db;
						SQLiteDatabase updatedb = isInLISTfile ? db : fileDB;
						HashMap<String, Integer> listid = isInLISTfile ? listFile
								: listDB_Vpath;
						try {
							MediaEntity mEntry = DBUtil.getMediaEntityFromDb(
									havedb, listid.get(tfile.getName()));
							if (mEntry != null) {
								DBUtil.insertMediaEntityToDB(updatedb, mEntry);
							}
						} catch (Exception e) {
							LogManager.definedLog(LogManager.getTrace(e));
						}

					} else if (isInLISTfile == true && isInDb == true) {
						// When both know the file and the entities differ, the backup row is
						// overwritten with the main database's entity; the main database is the
						// source of truth.
						MediaEntity fileEntity = DBUtil.getMediaEntityFromDb(
								fileDB, listFile.get(tfile.getName()));
						MediaEntity mEntry = DBUtil.getMediaEntityFromDb(db,
								listDB_Vpath.get(tfile.getName()));
						if (fileEntity.equals(mEntry) == false) {
							DBUtil.updateDBbyMediaEntity(fileDB,
									listFile.get(tfile.getName()), mEntry);
						}
					}
				}
			}
		} catch (Exception e) {
			LogManager.definedLog(LogManager.getTrace(e));
		}
	}

	/**
	 * 更新数据库资料
	 * 
	 * @param fileDB
	 * @param db
	 */
	public static void updatePrivateMediaToDBs(SQLiteDatabase fileDB,
			SQLiteDatabase db) {
		// 同步两个数据库与隐私文件夹中的文件
		db.beginTransaction();
		// Both databases run in their own transactions so that deleting stale rows and repairing
		// records are each committed as a unit.
		fileDB.beginTransaction();
		// Each call also deletes rows whose vault file is missing, inside the open transactions.
		HashMap<String, Integer> listDB_Vpath = findExistingMedias(db);
		HashMap<String, Integer> listFile = findExistingMedias(fileDB);
		// Images and videos are checked against the same two maps, because those maps were built
		// from every row regardless of type.
		updatePrivateMediaToDBsSpecific(db, fileDB, listDB_Vpath, listFile,
				CommonConstants.VAULTYPRO_IMAGE_PATH,
				"image");
		updatePrivateMediaToDBsSpecific(db, fileDB, listDB_Vpath, listFile,
				CommonConstants.VAULTYPRO_VIDEO_PATH,
				"video");
		// Both transactions are always marked successful, since the helpers catch their own
		// exceptions. fileDB is ended first, the reverse of the order they began.
		fileDB.setTransactionSuccessful();
		db.setTransactionSuccessful();
		fileDB.endTransaction();
		db.endTransaction();
	}

	/**
	 * Copies a vault file back to its recorded original path. Returns null on success or the
	 * restored file name on failure. Database rows and the vault file are removed only after the
	 * copy passes verification.
	 */
	public static String restoreOriginalMedia(Context context,
			SQLiteDatabase db, SQLiteDatabase fileDB, Media media,
			DataBaseHelper helper) {
		String ret = null;
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		try {
			LogManager.definedLog("UnlockImageTask moving media.....");

			// If the original folder cannot be recreated, the file goes to DCIM on the sdcard path
			// under its own name.
			if (FileUtils.createFolders(media.getPath()) == false) {
				File mediaFile = new File(media.getPath());
				media.setPath(CommonConstants.sdcard_path
						+ "/DCIM/"
						+ mediaFile.getName());
			}
			/**
			 * 当文件存在时，重命名
			 */
			if (FileUtils.isExistFile(media.getPath())) {
				// An existing file is not overwritten; the new name gets the millis prefixed, e.g.
				// "/d/a.jpg" becomes "/d/12345--a.jpg".
				String path = media.getPath();
				int indexofLastLink = path.lastIndexOf("/") + 1;
				String filename = path.substring(indexofLastLink);
				filename = System.currentTimeMillis() + "--" + filename;
				path = path.substring(0, indexofLastLink) + filename;
				media.setPath(path);
			}
			File originalFile = new File(media.getPath());

			try {
				// If getFullImage has already produced a decrypted copy, that copy is restored
				// instead of the vault file.
				if (media.isDecrypted()) {
					FileUtils.CopyStream(new FileInputStream(new File(media
							.getDecryptedPath())),
							new FileOutputStream(originalFile));
				} else {
					FileUtils.CopyStream(new FileInputStream(new File(media
							.getVaultyPath())),
							new FileOutputStream(originalFile));
				}
			} catch (Exception ex) {
				LogManager
						.definedLog("Restore File Operate failed first time, error:");
				LogManager.definedLog(LogManager.getTrace(ex));
				LogManager
						.definedLog("For debug, we print out name of files:");
			}

			// The retry prefixes the name with "PS", e.g. "/d/a.jpg" becomes "/d/PSa.jpg", and
			// always copies from the vault file.
			if (!originalFile.exists()) {
				LogManager
						.definedLog("Restore File Operate failed first time, trying again.....");
				File modifiedFileName = new File(media.getPath());
				media.setPath(modifiedFileName.getParent() + "/PS"
						+ modifiedFileName.getName());
				originalFile = new File(media.getPath());
				FileUtils.CopyStream(
						new FileInputStream(new File(media.getVaultyPath())),
						new FileOutputStream(originalFile));
				if (!originalFile.exists()) {
					LogManager
							.definedLog("Restore File Operate failed second time, mark this operation as failed.");
					ret = media.getPath().substring(
							media.getPath().lastIndexOf("/") + 1);
					return ret;
				}
			}

			LogManager.definedLog("UnlockImageTask verifyConsistency");
			// The restored file must have the vault file's length; otherwise the vault file and
			// records are kept.
			if (verifyConsistency(originalFile, new File(media.getVaultyPath())) == false) {
				LogManager
						.definedLog("Restore File Operate failed on verification, mark this operation as failed.");
				ret = media.getPath().substring(
						media.getPath().lastIndexOf("/") + 1);
				return ret;
			}

			// Remove file record from DB
			LogManager.definedLog("UnlockImageTask removing record from db .....");
			// Records are removed from the main database, then from the backup, both keyed by
			// vault path.
			db = getDB(helper, db, context);
			DBUtil.deleteMediaFromDB(db, media.getVaultyPath());
			fileDB = getFileDB(helper , fileDB);
			DBUtil.deleteMediaFromDB(fileDB, media.getVaultyPath());

		} catch (IOException ex) {
			LogManager.definedLog("UnlockImageTask " + ex.getMessage());
			LogManager.definedLog("UnlockImageTask Original path: "
					+ media.getPath());
			LogManager.definedLog("UnlockImageTask path: "
					+ media.getVaultyPath());
			ret = media.getPath()
					.substring(media.getPath().lastIndexOf("/") + 1);
			LogManager.definedLog(LogManager.getTrace(ex));
			return ret;
		}
		// Remove Vaulty encoded copy
		File f = new File(media.getVaultyPath());
		LogManager
				.definedLog("CommonUtils restoreOriginalMedia delete hidden file:"
						+ media.getVaultyPath());
		if (f.exists()) {
			f.delete();
		}

		// substring from the last "/" keeps the slash, so this is the thumbnail folder plus "/"
		// plus the vault name, as saved by hideMedia.
		f = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH
				+ media.getVaultyPath().substring(
						media.getVaultyPath().lastIndexOf("/")));
		if (f.exists()) {
			f.delete();
		}

		return null;
	}

	/**
	 * Rescans public files on every call, then returns the media of the folder named by
	 * Session.current_public_media_dir_path.
	 */
	public static List<Media> getPublicImages(ContentResolver resolver) {
		List<Media> medias;
		DataSet.searchPublicFiles(resolver);
		Folder folder = DataSet
				.getPublicFolder(Session.current_public_media_dir_path);
		// An unknown folder gives a fresh empty list; otherwise the folder's own list object is
		// returned, so sorting or editing it changes the folder.
		if (folder == null) {
			medias = new ArrayList<Media>();
		} else {
			medias = folder.medias;
		}
		return medias;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param resources
	 * @param activity
	 * @param media
	 * @param width
	 * @param height
	 * @return Bitmap
	 */
	public static Bitmap getFullImage(Resources resources, Activity activity,
			Media media, int width, int height) {
		// The branches are chosen by whether the media has a vault path, then by image or video,
		// then for videos by isDecrypted. width and height only size image decodes; video
		// thumbnails come out at the micro size or at 160x160.
		Bitmap bitmap = null;
		String path = media.getPath();
		String vaultyPath = media.getVaultyPath();
		if (vaultyPath != null && vaultyPath.length() > 0) {
			Log.i("getFullImage", "111111");
			if ("image".equals(media
					.getMimeType())) {
				// Normal path: the vault image is decoded scaled to the requested size.
				bitmap = FileUtils.decodeFile(new File(vaultyPath), width,
						height);
				// Fallback: the whole file is read into memory, converted to hex (two characters
				// per byte), and its first 20 hex digits (10 bytes) are replaced by a fixed prefix
				// before decoding. An empty file makes bytesToHexString return null; the exception
				// is printed and null is returned.
				if (bitmap == null) {
					try {
						FileInputStream fis = new FileInputStream(new File(
								vaultyPath));
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						while (true) {
							int len = fis.read(buffer);
							if (len > 0) {
								outStream.write(buffer, 0, len);
							} else {
								break;
							}
						}
						fis.close();
						String image = CommonUtils.bytesToHexString(outStream
								.toByteArray());
						image = "Ffd8ffe000104a464946" + image.substring(20);
						byte[] picBytes = CommonUtils.HexToByte(image);

						return BitmapFactory.decodeByteArray(picBytes, 0,
								picBytes.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return bitmap;
				}
			} else {

				// For a vault video flagged as decrypted, a playable copy is rebuilt in the cache
				// and a thumbnail is taken from it.
				if (media.isDecrypted()) {
					// try create thumbnail with decrypted bytes
					Log.i("getFullImage", "aaaaaaaa");
					try {
						FileInputStream fis = new FileInputStream(new File(
								media.getVaultyPath()));
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						while (true) {
							int len = fis.read(buffer);
							if (len > 0) {
								outStream.write(buffer, 0, len);
							} else {
								break;
							}
						}
						fis.close();
						String hexString = CommonUtils.bytesToHexString(outStream
								.toByteArray());
						Log.i("crteVideoThumbnailById", media.getPath() + "   "
								+ media.getVaultyPath());
						// The first 10 bytes (20 hex digits) are XORed with a fixed 10-byte key
						// through BigInteger; "000000" is put in front of the result and the
						// untouched remainder is appended. BigInteger's hex form has no leading
						// zeros, so the length of the front part depends on the value.
						String front = hexString.substring(0, 20);
						String end = hexString.substring(20);
						BigInteger frontValue = new BigInteger(front, 16);
						String key = "e7e7e7e7e7e7e7e7e7e7";
						BigInteger keyValue = new BigInteger(key, 16);
						BigInteger restoredValue = frontValue.xor(keyValue);
						String restoredHex = restoredValue.toString(16).toUpperCase();
						restoredHex = "000000" + restoredHex + end;
						byte[] bytes = CommonUtils.HexToByte(restoredHex);
						// The decrypted copy stays in the app's own cache, named after the file it decrypts, so a rebuild replaces the earlier copy.
						String temp = MyApp.getInstance().getCacheDir()
								.getAbsolutePath() + "/test";
						File tempDir = new File(temp);
						if (!tempDir.exists()) {
							tempDir.mkdirs();
						}
						// Uri.encode turns every "/" of the vault path into "%2F", so the whole
						// path becomes one file name inside the cache folder.
						String videoPath = temp + "/"
								+ Uri.encode(vaultyPath) + ".mp4";
						Log.i("getFullImage", "videoPath:" + videoPath);
						File vaultyFile = new File(media.getVaultyPath());
						// Both lengths are only logged.
						long vaultyLength = vaultyFile.length();
						CommonUtils.writeBytesToFile(videoPath, bytes);
						File videoFile = new File(videoPath);
						long videoLength = videoFile.length();

						Log.i("getFullImage", vaultyLength + "   " + videoLength);

						// restoreOriginalMedia later copies from this decrypted path instead of
						// the vault file.
						media.setDecryptedPath(videoPath);
						media.setDecrypted(true);
						return android.media.ThumbnailUtils.createVideoThumbnail(videoPath,
								android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				} else {
					Log.i("getFullImage", "bbbbbbb");
					// Without the flag, a vault video shows the thumbnail stored under its vault
					// name, decoded at 160x160.
					bitmap = FileUtils.decodeFile(new File(
							CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH
									+ vaultyPath.substring(vaultyPath
											.lastIndexOf("/"))), 160, 160);
				}
			}

		} else {
			Log.i("getFullImage", "222222");
			if ("image".equals(media
					.getMimeType())) {
				// A public image is decoded from its gallery path, with the same header-replacing
				// fallback as the vault branch.
				bitmap = FileUtils.decodeFile(new File(path), width, height);
				if (bitmap == null) {
					try {
						FileInputStream fis = new FileInputStream(new File(path));
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						while (true) {
							int len = fis.read(buffer);
							if (len > 0) {
								outStream.write(buffer, 0, len);
							} else {
								break;
							}
						}
						fis.close();
						String image = CommonUtils.bytesToHexString(outStream
								.toByteArray());
						image = "Ffd8ffe000104a464946" + image.substring(20);
						byte[] picBytes = CommonUtils.HexToByte(image);
						return BitmapFactory.decodeByteArray(picBytes, 0,
								picBytes.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.i("getFullImage", "333333");
				// Same rebuild as the vault branch, but reading the gallery path and naming the
				// cache copy after it.
				if (media.isDecrypted()) {

					Log.i("getFullImage", "44444444");
					// try create thumbnail with decrypted bytes
					try {
						FileInputStream fis = new FileInputStream(new File(media.getPath()));
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						while (true) {
							int len = fis.read(buffer);
							if (len > 0) {
								outStream.write(buffer, 0, len);
							} else {
								break;
							}
						}
						fis.close();
						String hexString = CommonUtils.bytesToHexString(outStream
								.toByteArray());
						Log.i("getFullImage", media.getPath() + "   "
								+ media.getVaultyPath());
						String front = hexString.substring(0, 20);
						String end = hexString.substring(20);
						BigInteger frontValue = new BigInteger(front, 16);
						String key = "e7e7e7e7e7e7e7e7e7e7";
						BigInteger keyValue = new BigInteger(key, 16);
						BigInteger restoredValue = frontValue.xor(keyValue);
						String restoredHex = restoredValue.toString(16).toUpperCase();
						restoredHex = "000000" + restoredHex + end;
						byte[] bytes = CommonUtils.HexToByte(restoredHex);
						// The decrypted copy stays in the app's own cache, named after the file it decrypts, so a rebuild replaces the earlier copy.
						String temp = MyApp.getInstance().getCacheDir()
								.getAbsolutePath() + "/test";
						File tempDir = new File(temp);
						if (!tempDir.exists()) {
							tempDir.mkdirs();
						}

						String videoPath = temp + "/"
								+ Uri.encode(path) + ".mp4";
						CommonUtils.writeBytesToFile(videoPath, bytes);

						media.setDecryptedPath(videoPath);
						media.setDecrypted(true);
						return android.media.ThumbnailUtils.createVideoThumbnail(videoPath,
								android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				} else {
					Log.i("getFullImage", "55555555");
					// A public video's thumbnail is fetched by the MediaStore id in the Uri's last
					// segment; a non-numeric segment throws to the caller.
					Uri uri = media.getUri();
					String uriString = uri.toString();
					int id = Integer.parseInt(uriString.substring(uriString
							.lastIndexOf("/") + 1));
					return ThumbnailUtils.createVideoThumbnailById(id);
				}
			}
		}

		return bitmap;
	}

	/*
	 * 实时保存翻转后的图片
	 */
	public static Bitmap getSaveRotaeImage(Bitmap bitmap, Media media,
			Matrix matrix) {
		// Applies the matrix to the whole bitmap with filtering off.
		Bitmap rotaeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		if (rotaeBitmap == null) {
			return null;
		}

		String filePath = media.getFilePath();
		String vaultyPath = media.getVaultyPath();
		String thumbPath = null;
		final String filepathTemp;
		boolean deleteThumb = false;
		// Vault image: overwrite the vault file and delete its cached thumbnail. Vault video:
		// overwrite only the stored thumbnail, which the reassignment of vaultyPath points to.
		// Public image: overwrite the file itself. Public video: nothing is written.
		if (vaultyPath != null && vaultyPath.length() > 0) {
			if ("image".equals(media
					.getMimeType())) {
				deleteThumb = true;
				thumbPath = CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH
						+ vaultyPath.substring(vaultyPath.lastIndexOf("/"));
			} else {
				vaultyPath = CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH
						+ vaultyPath.substring(vaultyPath.lastIndexOf("/"));
			}
			filepathTemp = vaultyPath;
		} else {
			if ("image".equals(media
					.getMimeType())) {
				filepathTemp = filePath;
			} else {
				filepathTemp = null;
			}
		}

		if (filepathTemp == null) {
			return rotaeBitmap;
		}

		final String thumbPathTemp = thumbPath;
		final boolean deleteThumbTemp = deleteThumb;
		final Bitmap rotatedBitmap = rotaeBitmap;
		// The write runs on a background thread and the same bitmap is returned at once; recycling
		// it before the thread has compressed it would make the write fail.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File file = new File(filepathTemp);
					// A target that no longer exists is not recreated. The content is written as
					// PNG; the quality argument does not affect PNG.
					if (file.exists()) {
						FileOutputStream fos = new FileOutputStream(file);
						rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								fos);
						fos.close();
						if (deleteThumbTemp) {
							try {
								File f = new File(thumbPathTemp);
								if (f.exists()) {
									f.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return rotaeBitmap;
	}

	/**
	 * Saves the media turned 90 degrees to the right, the turn of the detail screen's rotate
	 * button, through getSaveRotaeImage. A vault file recorded in db as encrypted is read through
	 * the XOR and written back plain, so its record is cleared. Public media pass no databases.
	 */
	public static void rotateMedia(Context context, SQLiteDatabase db,
			SQLiteDatabase fileDB, Media media) {
		String path = media.getFilePath();
		// Only vault media can be encrypted, since public media are passed without databases.
		boolean encrypted = db != null && DBUtil.isMediaEncrypted(db, path);
		Bitmap bitmap = null;
		try {
			// Encrypted files are read through EncryptFileInputStream so the decoder sees plain
			// bytes.
			bitmap = encrypted ? BitmapFactory
					.decodeStream(new EncryptFileInputStream(path)) : FileUtils
					.decodeFile(new File(path));
		} catch (FileNotFoundException e) {
			LogManager.definedLog(LogManager.getTrace(e));
		}
		// A missing or undecodable file leaves both file and record unchanged.
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// getSaveRotaeImage returns its own rotated bitmap, so the source bitmap can be recycled
		// right away.
		getSaveRotaeImage(bitmap, media, matrix);
		recycleBitmap(bitmap);
		if (encrypted) {
			// The record is cleared as soon as the background write has started, not after it has
			// finished.
			DBUtil.updateMediaEncrypted(db, path, false);
		}
	}

	// Leading bytes of the image and video formats a vault holds, in hex. MP4, 3GP and MOV files
	// instead carry "ftyp" at offset 4.
	private static final String[] MEDIA_HEADERS = { "ffd8ff", "89504e47",
			"47494638", "424d", "52494646", "1a45dfa3" };

	private static boolean isMediaHeader(byte[] head) {
		// Hex offset 8 is byte offset 4, because each byte becomes two hex digits.
		String hex = bytesToHexString(head);
		if (hex.startsWith("66747970", 8)) {
			return true;
		}
		for (String header : MEDIA_HEADERS) {
			if (hex.startsWith(header)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Brings each vault file of DataSet's private folders in line with its encrypted record in db.
	 * A file is encrypted when its first bytes read as a media header only after the XOR of
	 * FileEncryptUtils, and plain when they read so as they are; files that read neither way or
	 * both ways are left alone. A file whose state differs from its record is toggled. Callers
	 * search the private files first. Returns how many files were toggled.
	 */
	public static int fixMistakeEncryption(Context context, SQLiteDatabase db) {
		int count = 0;
		// Uses DataSet's cached private list, which is why the private files must be searched
		// first.
		for (Folder folder : DataSet.getPrivateFoldList()) {
			if (folder.medias == null) {
				continue;
			}
			for (Media media : folder.medias) {
				String path = media.getVaultyPath();
				// SimpleEncryptFile leaves files of Encrypt_Len bytes or less alone.
				if (new File(path).length() <= FileEncryptUtils.Encrypt_Len) {
					continue;
				}
				try {
					byte[] head = new byte[FileEncryptUtils.Encrypt_Len];
					FileInputStream fis = new FileInputStream(path);
					fis.read(head);
					fis.close();
					// The XOR transform is its own inverse, so the same call tests whether the
					// header reads correctly once decrypted.
					boolean plain = isMediaHeader(head);
					boolean encrypted = isMediaHeader(FileEncryptUtils
							.SimpleEncryptBytes(head, head.length));
					// Example: a header that reads as media as is (plain true, encrypted false)
					// while the record says encrypted is a mismatch. The file is XORed in place to
					// match the record, and the record is left as it is.
					if (plain != encrypted
							&& encrypted != DBUtil.isMediaEncrypted(db, path)) {
						FileEncryptUtils.SimpleEncryptFile(path);
						count++;
					}
				} catch (IOException e) {
					LogManager.definedLog(LogManager.getTrace(e));
				}
			}
		}
		return count;
	}

	/**
	 * 将已保存的用户信息插入数据库中
	 * 
	 * @param db
	 */
	public static void insertUserInfoToDataBase(SQLiteDatabase db) {
		// Restores the rows that writeDataBaseToFile saved, using the same separators.
		File folder = new File(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH);
		if (folder.exists()) {
			File file = new File(folder,
					CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME);
			if (file.exists()) {
				String str = FileUtils.readFile(file);
				// e.g. "p#V#v#V#d1#V#d2#V#image&V&p2#V#..." splits into records, each with five
				// fields passed in column order.
				str = str.trim();
				if (str != null && !"".equals(str)) {
					// 同一记录的各个字段同"#V#"分割，不同记录的"&V&"分隔
					String contents = str;
					String itemS[] = contents.split("&V&");
					db.beginTransaction();
					// A record with fewer than five fields throws out of the loop. The rows
					// already inserted are still committed, because the commit follows the catch.
					try {
						for (String item : itemS) {
							String params[] = item.split("#V#");
							DBUtil.insertMediaToDB(db, params[0], params[1],
									params[2], params[3], params[4]);
						}
					} catch (Exception e) {
						LogManager.definedLog(LogManager.getTrace(e));
					}
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 将设备中数据库信息写入文件
	 * 
	 * @param db
	 */
	public static void writeDataBaseToFile(SQLiteDatabase db) {
		File folder = new File(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME);
		StringBuffer contents = new StringBuffer();
		// The five columns are written in the order insertUserInfoToDataBase reads them back.
		Cursor cursor = db.query("resource", new String[] {
				"original_media_path", "vaulty_media_path",
				"original_media_date", "vaulty_media_date",
				"media_mime_type" }, null, null, null, null, null);

		// 同一记录的各个字段同"#V#"分割，不同记录的"&V&"分隔
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each field is followed by "#V#"; the last "#V#" (3 characters) is then cut and
				// "&V&" appended. A row (p, v, d1, d2, image) becomes
				// "p#V#v#V#d1#V#d2#V#image&V&". A null field is written as the text "null".
				contents.append(cursor.getString(0) + "#V#");
				contents.append(cursor.getString(1) + "#V#");
				contents.append(cursor.getString(2) + "#V#");
				contents.append(cursor.getString(3) + "#V#");
				contents.append(cursor.getString(4) + "#V#");
				if (contents.length() > 0) {
					contents.replace(contents.length() - 3, contents.length(), "");
					contents.append("&V&");
				}
				cursor.moveToNext();
			}
			// Cuts the trailing "&V&", so records are separated but not terminated.
			if (contents.length() > 0) {
				contents.replace(contents.length() - 3, contents.length(), "");
			}
		}
		cursor.close();
		try {
			// An empty table writes an empty string, which insertUserInfoToDataBase skips.
			FileUtils.writeFile(contents.toString().trim(), file);
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
	}

	/**
	 * 回收图片，防止oom
	 * 
	 * @param bitmap
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Recycling twice is avoided by the isRecycled check; null is ignored.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * True when none of the app's screens is resumed, so the app has gone to the background.
	 */
	public static boolean isApplicationSentToBackground(Context context) {
		return !MyApp.getInstance().isAppInForeground();
	}

	/**
	 * check sdcard
	 * 
	 * @param context
	 */
	public static void checkSDCardAlive(Context context) {
		// When external storage is not mounted, access is revoked in Session and the app is asked
		// to quit, since vault files live on that storage.
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Session.isUserAccessible = false;
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT)
					.show();
			CommonUtils.closeThisApps(context);
		}
	}

	/**
	 * 关闭当前app
	 * 
	 * @param context
	 */
	public static void closeThisApps(Context context) {
		// Only broadcasts the quit action; closing is left to the receivers registered for it.
		Intent intent = new Intent();
		intent.setAction(CommonConstants.ACTION_QUIT_APP);
		context.sendBroadcast(intent);
	}

	/**
	 * 把问题、答案拼成一个字符串 问题和答案分隔，用"@@"分隔
	 * 
	 * @param str
	 *            字符串，应为"问题@@答案"类型或为空
	 * @param question
	 *            当前问题
	 * @param answer
	 *            当前问题的答案
	 * @return 最终的字符串
	 */
	public static String FormatQuestionAndAnswer(String str, String question,
			String answer) {

		String strResult = str;
		// Null or empty input gives "question@@answer". Input without "@@" is returned unchanged.
		if ((strResult != null) && (!"".equals(strResult))) {
			if (strResult.indexOf("@@") != -1) {
				// 当前问题是否在字符串里
				String temp[] = strResult.split("@@");
				// Only the part before the first "@@" is the stored question.
				if (temp[0].equals(question)) {
					// 答案改变了
					strResult = strResult.replaceAll("@@(.*)",
							Matcher.quoteReplacement("@@" + answer));
				} else {
					strResult = question + "@@" + answer;
				}
			}
		} else {
			strResult = question + "@@" + answer;
		}

		return strResult;
	}

	/**
	 * 取出问题和答案
	 * 
	 * @param strR
	 * @return
	 */
	public static HashMap<String, String> convertFormatQuestionAndAnswer(
			String strR) {

		HashMap<String, String> map = new HashMap<String, String>();
		// Example: "Pet@@cat" gives {Pet=cat}; with "a@@b@@c" only {a=b} is kept.
		if (strR.indexOf("@@") != -1) {
			// 当前问题是否在字符串里
			String temp[] = strR.split("@@");
			map.put(temp[0], temp[1]);
		}

		return map;
	}

	public static List<String> replaceCurQuestion(String question,
			List<String> questionList) {

		// Returns a new list with every entry equal to question first, then the rest in their old
		// order. Example: ["A","B","C"] with "B" gives ["B","A","C"]; duplicates are kept.
		List<String> list = new ArrayList<String>();
		for (String item : questionList) {
			if (item.equals(question)) {
				list.add(item);
			}
		}

		for (String item : questionList) {
			if (!item.equals(question)) {
				list.add(item);
			}
		}
		return list;
	}

	public static Media getMediaImage(String vaultyPath, String originalPath) {
		Media media = new Media();
		// Dated today in yyyy-MM-dd using the default locale and time zone.
		media.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		media.setMimeType("image");
		media.setVaultyPath(vaultyPath);
		media.setPath(originalPath);

		return media;
	}

	public static Media getMediaVideo(String vaultyPath, String originalPath) {
		Media media = new Media();
		// Same as getMediaImage, but typed as video.
		media.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		media.setMimeType("video");
		media.setVaultyPath(vaultyPath);
		media.setPath(originalPath);

		return media;
	}

	public static boolean checkStorageAccess(SQLiteDatabase db, String path) {
		// A path that is not an existing directory is reduced to its parent, e.g. "/sdcard/a.jpg"
		// gives "/sdcard". The write check is cached per directory in the database.
		String dir = path;
		File f = new File(path);
		if (f.isDirectory() == false) {
			dir = f.getParent();
		}

		int defaultStatus = DBUtil.getStorageAccess(db, dir);
		// A negative stored value means unknown: the directory is probed once and 1 or 0 is
		// stored, so later calls skip the probe.
		if (defaultStatus < 0) {
			boolean canAccess = FileUtils.checkStorageWriteAccess(dir);
			DBUtil.setStorageAccess(db, dir, canAccess ? 1 : 0);
			return canAccess;
		}
		return defaultStatus > 0 ? true : false;
	}

	public static void sortMediaList(List<Media> medias, int sortBy) {
		// Sorts in place and ignores null. Every sortBy other than by name sorts by date.
		if (medias != null) {
			if (sortBy == Session.MEDIA_ORDER_BY_NAME) {
				Collections.sort(medias, new MediaNameComparator());
			} else {
				Collections.sort(medias, new MediaDateComparator());
			}
		}
	}

	// 字节数组转换为16进制字符串
	public static String bytesToHexString(byte[] bArray) {
		// Gives lowercase hex with two digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff". Null
		// or empty input gives null rather than an empty string.
		if (bArray != null && bArray.length > 0) {

			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < bArray.length; i++) {
				// Masking with 0xFF stops sign extension, so (byte)-1 becomes "ff" rather than
				// "ffffffff".
				String sTemp = Integer.toHexString(0xFF & bArray[i]);
				if (sTemp.length() < 2)
					sb.append(0);
				sb.append(sTemp);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * The inverse of bytesToHexString; Character.digit accepts either case. "0AFF" gives {0x0A,
	 * (byte)0xFF}. An odd length makes the last charAt(i + 1) throw.
	 */
	public static byte[] HexToByte(String hexString) {
		int len = hexString.length();
		byte[] result = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
			result[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
					.digit(hexString.charAt(i + 1), 16));
		}
		return result;
	}

	public static void writeFile(String fileName, byte[] data) {

		FileOutputStream fos;
		ByteBuffer bb;
		try {
			// Replaces the file's content. force(true) pushes the data to storage before the
			// channel closes. Errors are only printed, not reported to the caller.
			fos = new FileOutputStream(fileName);
			bb = ByteBuffer.wrap(data);
			FileChannel channel = fos.getChannel();
			channel.write(bb);
			channel.force(true);
			channel.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeBytesToFile(String filename, byte[] bytes)
			throws IOException {
		// Overwrites the file, copying the array in 1 KB chunks; an IOException reaches the
		// caller.
		OutputStream output = new FileOutputStream(filename);
		InputStream input = new ByteArrayInputStream(bytes);
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = input.read(buf)) != -1) {
			output.write(buf, 0, len);
		}
		input.close();
		output.close();

	}
}
