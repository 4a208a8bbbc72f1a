/*
 * Produces screen-sized bitmaps of image media for display. Private images are decoded from their
 * vault path once and then cached as PNG files in a snapshot folder of the app cache, keyed by
 * vault name; other images are decoded from their original path on each call.
 */
package com.ellelia.vaultypro.util;

import android.graphics.Bitmap;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.model.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapshotUtils {
	
	/**
	 * These sizes are read from Session once, when the class is first loaded, so later changes to
	 * the screen values do not reach them.
	 */
	public static int SnapshotHeight = Session.screen_height;
	public static int SnapshotWidth = Session.screen_width;
    public static String SnapshotFolder = "snapshot";

	public static File getSnapshotCache(){
		File cache = new File(MyApp.getInstance().getCacheDir(), SnapshotFolder);
		if(!cache.exists()){
			cache.mkdir();
		}
		return cache;
	}
	
	/**
	 * Returns null for any non-image media and whenever decoding fails; a failed decode is not
	 * cached, so the next call tries again.
	 */
	public static Bitmap getSnapshot(Media m){
		Bitmap snapshot = null;
		if("image".equals(m.getMimeType())){
			if(m.getIsPrivate()){
				File snapshotCache = getSnapshotCache();
				File target = new File(snapshotCache, m.getVaultyName());
				if(target.exists()){
					snapshot = FileUtils.decodeFile(target, SnapshotWidth, SnapshotHeight,false, m.getOrientation());
				}else{
					snapshot = FileUtils.decodeFile(new File(m.getVaultyPath()), SnapshotWidth, SnapshotHeight,true, m.getOrientation());
                    if (snapshot != null) {
                        saveBitmap(snapshot, target.getAbsolutePath());
                    }
				}
			}else{
				snapshot = FileUtils.decodeFile(new File(m.getPath()), SnapshotWidth, SnapshotHeight,false,0);
			}
		}
		return snapshot;
	}

    /**
     * PNG is lossless, so the quality value 90 has no effect; returns false for a null bitmap or
     * an IO error.
     */
    public static boolean saveBitmap(Bitmap bmp, String destFilePath) {
        boolean re = false;
        if (bmp == null) {
            return re;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(destFilePath));
            re = bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            if (out != null) {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            re = false;
        } catch (IOException e) {
            e.printStackTrace();
            re = false;
        }
        return re;
    }

}
