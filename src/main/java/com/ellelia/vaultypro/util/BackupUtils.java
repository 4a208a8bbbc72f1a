/*
 * Copies the app's private media into a backup directory tree and brings such a tree back into
 * private storage. Export walks the cached private folder list, refreshing it from the database
 * when it is empty, and writes one subdirectory per folder holding each media file under its
 * vaulty name. Import reads each subdirectory of the same backup path, classifies each file as
 * image or video by extension, and hands it to importMedia, which builds a thumbnail, moves the
 * file under a fresh name and records it in both databases. deleteBackup removes the tree
 * afterwards.
 */
package com.ellelia.vaultypro.util;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class BackupUtils {

    /**
     * Receives the number of files to process and a counter that starts at 1 and rises by one per
     * file; both export and import call it just before handling each file.
     */
    public static interface OnProgressListener {
        public void onProgress(int total, int current);
    }

    /**
     * Returns false as soon as any step throws, leaving files already copied in place, and true
     * otherwise, including when there are no private folders at all.
     */
    public static boolean exportVaulty(SQLiteDatabase db, OnProgressListener callback) {
        int count = 0;
        int total = 0;
        try {
            total = 0;
            List<Folder> data = DataSet.getPrivateFoldList();
            if (data == null || data.size() == 0) {
                // nothing cached yet, search the private files again
                DataSet.searchPrivateFiles(db);
                data = DataSet.getPrivateFoldList();
            }
            if (data != null) {
                // Total is summed over all folders up front so progress is reported against the
                // full count; with folders of 3 and 5 media the listener sees total 8 and current
                // 1 through 8.
                for (Folder f : data) {
                    total += f.medias.size();
                }
                for (int i = 0; i < data.size(); i++) {
                    Folder f = data.get(i);
                    // mkdir creates only the last level, so if the backup path itself is missing
                    // the subdirectory is not made and the first copy into it throws, making
                    // export return false.
                    String path = CommonConstants.VAULTYPRO_BACKUP_PATH + File.separator + f.name;
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    LogManager.definedLog(String.format("ExportVaulty backup file[%s] ...", f.path));
                    List<Media> files = f.medias;
                    for (Media m:files) {
                        // FileOutputStream truncates any existing file of the same name, so a
                        // repeated export overwrites earlier copies.
                        File dest = new File(path, m.getVaultyName());
                        if(callback!=null) {
                            count++;
                            callback.onProgress(total, count);
                        }
                        FileUtils.CopyStream(new FileInputStream(m.getFilePath()), new FileOutputStream(dest), 2);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.definedLog("Fail to export Vaulty backup!");
            LogManager.definedLog(LogManager.getTrace(ex));
            return false;
        }
        return true;
    }

    /**
     * Returns true without doing anything when the backup directory is absent, and false on the
     * first file that fails to import or on any exception; files handled before a failure stay
     * imported.
     */
    public static boolean importVaulty(Activity mActivity, SQLiteDatabase db, SQLiteDatabase filedb, DataBaseHelper dbHelper, OnProgressListener callback) {
        int total = 0;
        int count = 0;
        try {
            File folder = new File(CommonConstants.VAULTYPRO_BACKUP_PATH);
            if (!folder.exists() || !folder.isDirectory()) {
                return true;
            }

            // The dirty flag is set before any file is moved, so it is set even if the import
            // stops partway.
            DataSet.setPrivateFoldListDirty(true);
            File[] files = folder.listFiles();
            // list returns null for plain files, which the null check skips, so total counts only
            // entries inside subdirectories.
            for (File f : files) {
                String[] list = f.list();
                if (list != null) {
                    total += list.length;
                }
            }

            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (!f.exists() || !f.isDirectory()) {
                    continue;
                }
                File[] list = f.listFiles();
                for (File c : list) {
                    if(callback!=null) {
                        count++;
                        callback.onProgress(total,count);
                    }
                    Media m = new Media();
                    m.setPath(c.getAbsolutePath());
                    // The extension is matched case-insensitively against the image and video
                    // lists; a file whose extension is in neither falls back to image, so it goes
                    // to the image directory and gets a bitmap thumbnail attempt.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(c.getAbsolutePath());
                    if (contains(CommonUtils.imgs, extension)) {
                        m.setMimeType("image");
                    } else if (contains(CommonUtils.vedios, extension)) {
                        m.setMimeType("video");
                    } else {
                        m.setMimeType("image");
                    }
                    if (!importMedia(mActivity, db, filedb, dbHelper, m)) {
                        return false;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.definedLog("Fail to import Vaulty backup!");
            LogManager.definedLog(LogManager.getTrace(ex));
            return false;
        }
        return true;
    }

    /**
     * Linear, case-insensitive membership test that returns false for an empty groups array.
     */
    private static boolean contains(String[] groups, String ext) {
        boolean res = false;
        for (String s : groups) {
            if (ext.equalsIgnoreCase(s)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Picks the image or video root, builds a thumbnail, chooses an unused name, then moves the
     * file and inserts the media into both databases. Returns false only when the move fails twice
     * or the move or insert throws; a thumbnail failure shows a toast and the import goes on
     * without one.
     */
    private static boolean importMedia(Activity mActivity, SQLiteDatabase db, SQLiteDatabase filedb, DataBaseHelper dbHelper, Media media) {
        String root;
        if ("image".equals(media.getMimeType())) {
            root = CommonConstants.VAULTYPRO_IMAGE_PATH;
        } else {

            root = CommonConstants.VAULTYPRO_VIDEO_PATH;
        }
        File saveFile = new File(root);
        if (!saveFile.exists()) {
            // mkdirs also creates missing parents, unlike the mkdir used for backup subfolders.
            saveFile.mkdirs();
        }

        Bitmap saveBitmap = null;
        try {
            if ("image".equals(media.getMimeType())) {
                saveBitmap = FileUtils.decodeFile(media.getPath(), ThumbnailUtils.ThumbnailWidth, ThumbnailUtils.ThumbnailWidth,0);
            } else {
                // A backup file has a path only, no media provider id.
                saveBitmap = android.media.ThumbnailUtils.createVideoThumbnail(media.getPath(), android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
            Toast.makeText(mActivity.getApplicationContext(), R.string.wrong_url, Toast.LENGTH_SHORT).show();
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(media.getPath());
        // When getExtensionCode returns no code, the prefix is empty and the name is just the
        // timestamp.
        String code = extension != null ? CommonUtils.getExtensionCode(extension) : null;
        if (code == null)
            code = "";
        // The name is the extension code followed by the current time in milliseconds, or the
        // next millisecond free in root. For example, code "A" at 1234567890123 gives "A1234567890123".
        long time = System.currentTimeMillis();
        while (new File(root, code + time).exists())
            time++;
        String name = code + String.valueOf(time);
        // The vault path is the root plus the name with no extension; it is set before the move so
        // the log and the retry below read it.
        media.setVaultyPath(root + "/" + name);

        if (saveBitmap != null) {
            // The thumbnail is saved under the same name as the vault file.
            ThumbnailUtils.saveVaultyImageThumbnail(saveBitmap, name, true, true);
        }

        try {
            LogManager.definedLog(String.format("Import vaulty save image[%s] to private.....", media.getVaultyPath()));
            File newVaultyFile = new File(media.getVaultyPath());
            // A failure of the first move is only logged; the existence check below decides
            // whether to retry.
            try {
                FileUtils.moveFile(new File(media.getPath()), newVaultyFile, 1);
            } catch (Exception ex) {
                LogManager.definedLog("Import File Operation failed first time, error:");
                LogManager.definedLog(LogManager.getTrace(ex));
            }

            if (!newVaultyFile.exists()) {
                LogManager.definedLog("Import File Operation failed first time, trying again.....");
                // The retry appends "0" to the name, so A1234567890123 becomes A12345678901230; an
                // exception from this second move goes to the outer catch and returns false.
                media.setVaultyPath(media.getVaultyPath() + "0");
                newVaultyFile = new File(media.getVaultyPath());
                FileUtils.moveFile(new File(media.getPath()), newVaultyFile, 1);

                if (!newVaultyFile.exists()) {
                    LogManager.definedLog("Import File Operation failed second time, mark this operation as failed.");
                    return false;
                }
            }
            // The media is marked encrypted only once the file is confirmed at its vault path, and
            // the same object is inserted into the main database and then the file database.
            media.setEncrypted(true);
            DBUtil.insertMediaToDB(CommonUtils.getDB(dbHelper, db, mActivity.getApplicationContext()), media);
            DBUtil.insertMediaToDB(CommonUtils.getFileDB(dbHelper, filedb), media);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.definedLog(LogManager.getTrace(e));
            return false;
        }

        return true;
    }

    /**
     * Returns the result of deleting the backup root itself, which is false when the root is
     * missing or anything inside it could not be removed.
     */
    public static boolean deleteBackup() {
        File folder = new File(CommonConstants.VAULTYPRO_BACKUP_PATH);
        // File.delete removes only an empty directory, so the folder subdirectories of the export
        // and their files go first.
        File[] dirs = folder.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
                dir.delete();
            }
        }
        return folder.delete();
    }
}
