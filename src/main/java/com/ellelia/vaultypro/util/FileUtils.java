/*
 * Static file helpers: name lookups and folder creation, bitmap decoding with downsampling, stream
 * copying, text read and write, free-space and mount-point checks, and a cache folder with 24-hour
 * expiry. The methods share no state. createCachedFile calls clearExpireCachedFiles on its folder
 * before writing, and checkStorageWriteAccess writes through writeFile. Many methods catch their
 * own exceptions and return null or false, so callers test the result.
 */
package com.ellelia.vaultypro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {

	public static boolean isFileInDir(File dir, String filename) {
		boolean exist = true;
		try {
			// Names match exactly and case-sensitively; when dir is not a readable folder,
			// listFiles gives null and the result is false.
			File[] fileList = dir.listFiles();

			exist = false;

			if (fileList != null) {
				for (File temp : fileList) {
					if (filename.equals(temp.getName())) {
						exist = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return exist;
	}

	public static boolean createFolders(String path) {
		if (path == null || path.length() == 0) {
			return true;
		}

		boolean success = false;
		// Only the part before the last slash is created, so "/a/b/c.jpg" yields the folder "/a/b"
		// and never a folder named c.jpg. A path with no slash returns true without touching the
		// disk.
		int split_index = path.lastIndexOf("/");

		if (split_index < 0) {
			return true;
		}

		path = path.substring(0, split_index);
		File dirs = new File(path);
		if (!dirs.exists()) {
			success = dirs.mkdirs();
		} else {
			success = true;
		}

		return success;
	}
	
	
	
	public static boolean isExistFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}

		int split_index = path.lastIndexOf("/");

		// A path with no slash, such as a bare relative name, returns false even if that file
		// exists in the working folder.
		if (split_index < 0) {
			return false;
		}

		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static File openOrCreateFile(String folder, String filename) {
		File file = null;
		try {
			File dirs = new File(folder);
			// filename is resolved on its own, not inside folder, so it must be a full path;
			// folder is only created. Returns null when createNewFile throws, for example when the
			// file's parent folder is missing.
			file = new File(filename);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return file;
	}

	/**
	 * This method will return the scaled bitmap image file.
	 * 
	 * @param f
	 * @param scale_w
	 * @param scale_h
	 * 
	 * @return
	 */
	public static Bitmap decodeFile(File f, int scale_w, int scale_h) {
        // 解析成缩略图
        try {
            // Both sizes at or below zero means a full-size decode. Otherwise scale_w sets the
            // sample size, or scale_h when scale_w is at or below zero.
            if(scale_w<=0&&scale_h<=0){
                return decodeFile(f);
            }
            BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inJustDecodeBounds=true;
            // The first pass reads only the dimensions into outWidth and outHeight; the second
            // decodes pixels. For a 4000-pixel-wide image and scale_w 1000, inSampleSize is 4.
            BitmapFactory.decodeFile(f.getAbsolutePath(),opts);
            opts.inJustDecodeBounds=false;
            opts.inSampleSize = scale_w > 0 ? opts.outWidth / scale_w : opts.outHeight / scale_h;
            // A target larger than the image gives 0 from the division, raised to 1, the smallest
            // valid sample size.
            if (opts.inSampleSize < 1)
                opts.inSampleSize = 1;
            return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * 
	 * @param source
	 * @param src_scale_w
	 * @param src_scale_h
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap source, float src_scale_w, float src_scale_h){
		// source is recycled in every path, unless createBitmap returns source itself, so callers
		// must not use it afterwards.
		try {
			int w = source.getWidth();
			int h = source.getHeight();
			
			Matrix matrix = new Matrix(); 
			matrix.setScale(src_scale_w, src_scale_h, 0, 0);
			
			// Scales about the origin with filtering: a 200 by 100 source with factors 0.5 and 0.5
			// yields 100 by 50. createBitmap can hand back the source itself when the matrix is
			// identity.
			Bitmap scaled = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
			if (scaled == source) {
				source = null;
			}
			return scaled;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (source != null) {
				source.recycle();
				source = null;
			}
		}
		
		return null;
	}
	
	
	/**
	 * This method will return the scaled bitmap image file.
	 * 
	 * @param filePath
	 * @param scale_w
	 * @param scale_h
	 * 
	 * @return
	 */
	public static Bitmap decodeFile(String filePath, int scale_w, int scale_h) {
        // 解析成缩略图
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // scale_w and scale_h are not read; the sample size comes only from the longer side.
            // This preset outWidth is overwritten by the bounds pass.
            options.outWidth = 100;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            int oriImageSize = 0;
            // The longer side is divided by 20, rounded up to the next ten, then divided by 10,
            // about one step per 200 pixels: 4000 gives 200, kept, then 20; 1030 gives 51, raised
            // to 61, then 6. The decoder may round the result down to a power of two.
            if (options.outWidth > options.outHeight) {
                oriImageSize = options.outWidth / 20;
            } else {
                oriImageSize = options.outHeight / 20;
            }
            if (oriImageSize % 10 != 0){
                oriImageSize += 10;
            }
            oriImageSize = oriImageSize / 10;
            // A side under 20 pixels gives 0 above, so the floor of 1 applies; 100 pixels gives 5,
            // raised to 15, then 1.
            options.inSampleSize = oriImageSize > 0 ? oriImageSize : 1;
            return BitmapFactory.decodeFile(filePath, options);
        }catch (OutOfMemoryError e){
        }
		// Reached only after an OutOfMemoryError, which is swallowed with no log.
		return null;
	}
	
    public static Bitmap decodeFile(File f){
        try{
            // Decodes at full size with no sampling; a missing file or an out-of-memory error
            // gives null.
            return BitmapFactory.decodeStream(new FileInputStream(f));
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        return null;
    }
	
	static public void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, then flushes and closes both streams,
		// so after a successful call neither stream can be used again.
		byte[] buffer = new byte[1024];
		int len;
		while (true) {
			len = is.read(buffer, 0, 1024);
			if (len == -1)
				break;
			os.write(buffer, 0, len);
		}
		os.flush();
		is.close();
		os.close();
	}
	
	/**
	 * @category renameFile
	 * @param dir
	 * @param from_file
	 * @param to_file
	 */
	public static void renameFile (String dir,String from_file,String to_file){
		File f = new File(dir,from_file);
		File t = new File(dir,to_file);
		if (f.exists()){
			// If the target name is taken, the source gets the target name with the current time
			// in milliseconds appended, so no existing file is overwritten; renameTo's result is
			// not checked.
			if (t.exists()){
				f.renameTo(new File(dir, to_file+String.valueOf(System.currentTimeMillis())));
			}else {
				f.renameTo(t);	
			}
		}
		// Logged after the attempt: from_exist false means the source moved, and to_exist is true
		// both after a plain rename and when the target already existed.
		LogManager.definedLog("renameFile from_exist="+f.exists()+" to_exist="+t.exists());
	}
	
	/**
	 * @category read file content
	 * @param file
	 * @return
	 */
	public static String readFile(File file) {

		StringBuffer sb = new StringBuffer();
		try {
			final InputStreamReader inputReader = new InputStreamReader(
					new FileInputStream(file), "UTF-8");
			BufferedReader buffreader = new BufferedReader(inputReader);
			String line;
			while (true) {
				line = buffreader.readLine();
				if (line == null) {
					break;
				}
				// readLine drops line endings and nothing is added between lines, so a file
				// holding "a", a newline and "b" reads back as "ab".
				sb.append(line);
			}
			buffreader.close();
			inputReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Also reached for a missing file, since FileNotFoundException is an IOException.
			return null;
		}

		return sb.toString();
	}
	

	
	/**
	 * @throws IOException 
	 * @category write file
	 * 
	 */
	public static void writeFile(String content, File file) throws IOException{
		// FileWriter replaces any existing content and encodes with the platform default charset.
		FileWriter fileWriter = new FileWriter(file);
		BufferedWriter bufferFileWriter = new BufferedWriter(fileWriter);
		bufferFileWriter.write(content);
		bufferFileWriter.close();
		fileWriter.close();
	}
	
	/**
	 * @return 外部存储卡剩余空间，单位Byte
	 */
	public static long getSDCardFreeSpace() {
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs sf = new StatFs(path);
		long avail = sf.getAvailableBlocks();
		sf.getBlockCount();
		// avail is a long, so the product is computed in long: 1,000,000 blocks of 4096 bytes
		// gives 4,096,000,000, beyond int range.
		return avail * sf.getBlockSize();
	}
	
	/**
	 * @category isSecondaryExternalStorageFile
	 * @param path file path
	 * @return is the secondary external storage file.
	 */
	public static boolean isSecondaryExternalStorageFile(String path)
	{
		// Lower-casing makes the prefix match case-insensitive, so /Storage/SDCard1/x matches
		// /storage/sdcard1; the path is not resolved first.
		path = path.toLowerCase();
		String[] files = new String[] { "/storage/sdcard1", "/storage/sdcard2", "/storage/extsdcard",
										"/storage/sdcard0/external_sdcard", "/mnt/extsdcard", 
										"/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1",
										"/removable/microsd", "/mnt/emmc", "/storage/external_sd",
										"/storage/ext_sd", "/storage/removable/sdcard1",
										"/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4"};
		for (int i = 0; i < files.length; i++) {
			if (path.startsWith(files[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @category isFirstExternalStorageFile
	 * @param path file path
	 * @return is the file on the primary external storage, the one Environment names.
	 */
	public static boolean isFirstExternalStorageFile(String path)
	{
		// Links such as /sdcard or /mnt/sdcard are resolved before the prefix match. A secondary
		// card mounted inside the primary folder still counts as secondary.
		try {
			String first = Environment.getExternalStorageDirectory().getCanonicalPath();
			String file = new File(path).getCanonicalPath();
			// Comparing against first plus a slash keeps a sibling such as /storage/emulated/01
			// from matching /storage/emulated/0. A path that cannot be made canonical yields
			// false.
			return (file.equals(first) || file.startsWith(first + "/"))
					&& !isSecondaryExternalStorageFile(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return the first len bytes of the file as lower-case hex, or null when it cannot be read.
	 */
	public static String getFileHexString(File file, int len) {
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[len];
			// A single read may return fewer than len bytes even for a longer file, and returns -1
			// for an empty one, which Math.max turns into a zero-length copy.
			int count = fis.read(bytes, 0, len);
			fis.close();
			// A file shorter than len gives the hex of what it has; an empty one gives null.
			return CommonUtils.bytesToHexString(Arrays.copyOf(bytes, Math.max(count, 0)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * @param path storage path folder.
     * @return is write successful or fail.
     */
    public static boolean checkStorageWriteAccess(String path) {
        File folder = new File(path);
        File file = new File(folder, "dump");
        try {
            // Any leftover dump file is removed first so the create and write run fresh; true
            // means no step threw, whatever the delete calls returned.
            if (file.exists()) file.delete();
            if (!file.exists()) {
                file.createNewFile();
                writeFile("test", file);
            }
            file.delete();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                if (file.exists()) file.delete();
            }
            catch (Exception e1) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static File createCachedFile(Context context, String name, InputStream is) throws IOException {
        try {
            // The file goes under the external cache folder, and mkdir creates only one missing
            // level. Expired files are cleared before the new file is written. is is closed after
            // the copy, and any exception, an IOException included, is caught and gives null.
            File file = new File(context.getExternalCacheDir() + File.separator + name);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdir();
            }

            if (file.exists()) {
                file.delete();
            }

            clearExpireCachedFiles(context, dir);
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            final byte buffer[] = new byte[1024];
            int length = 0;
            // The loop ends when read returns 0 or -1.
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            is.close();
            fos.close();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void clearExpireCachedFiles(Context context, File folder) {
        try {
            long currentTimeInMillis = System.currentTimeMillis();
            if(folder == null || !folder.exists()) return;
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for(int i = 0; i < files.length; i++) {
                    File oldCacheFile = files[i];
                    // 1000*60*60*24 is 86,400,000 ms; only regular files whose last-modified time
                    // is older than that are deleted, and subfolders are left alone.
                    if (oldCacheFile.exists() && oldCacheFile.isFile()) {
                        //expires time - 24hours
                        if (currentTimeInMillis - oldCacheFile.lastModified() > 1000 * 60 * 60 * 24) {
                            oldCacheFile.delete();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
